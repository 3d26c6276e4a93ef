/*
 * Value holder for the title, text, link and thumbnail URL that a web page passes when it shares.
 * JSNoUIChanged.share fills all four through the setters and hands the object to the activity.
 */
package com.pelrevio.superior.bean;

// 网页传过来的分享信息
public class WebShare {

    private String shareTitle;//标题
    private String shareContent;//内容
    private String shareUrl;//分享地址
    private String imageUrl;//小图片地址

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public String getShareContent() {
        return shareContent;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
