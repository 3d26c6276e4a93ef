/*
 * Object exposed to page JavaScript for paying and sharing. Its methods run on the WebView's
 * JavaScript bridge thread, not the main thread. pay stores the return-page parameter and then
 * posts parsePay to the UI thread. share builds a WebShare and passes it straight to the activity.
 */
package com.pelrevio.superior.interfaceabstract;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.pelrevio.superior.Constant;
import com.pelrevio.superior.bean.WebShare;
import com.pelrevio.superior.tool.SPUtils;
import com.pelrevio.superior.ui.MainActivity;

/**
 * @description 给网页调用的js对象(支付, 分享)
 */
public class JSNoUIChanged {

    private MainActivity activity;

    public JSNoUIChanged(MainActivity activity, WebView webView) {
        this.activity = activity;
    }

    //网页调起支付, notoUrl 是支付后要打开的订单页参数
    @JavascriptInterface
    public void pay(final String orderId, String notoUrl) {
        // This is stored before payment starts so that the pay-result push can later send the
        // WebView to this order page.
        SPUtils.saveString(activity, Constant.NOTO_URL, notoUrl);
        // The bridge thread is not the main thread, so parsePay is posted onto the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.parsePay(orderId);
            }
        });
    }

    //网页传过来的分享信息
    @JavascriptInterface
    public void share(String title, String content, String url, String imageUrl) {
        WebShare webShare = new WebShare();
        webShare.setShareTitle(title);
        webShare.setShareContent(content);
        webShare.setShareUrl(url);
        webShare.setImageUrl(imageUrl);
        activity.setShare(webShare);
    }
}
