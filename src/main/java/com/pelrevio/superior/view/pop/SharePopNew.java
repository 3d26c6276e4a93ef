/*
 * A bottom popup with three share rows and a cancel button: the first two share a web page through
 * the WeChat SDK, to the timeline or to a chat, and the third shares it to QQ. setData stores
 * titles and URLs and starts loading the thumbnail with Glide as soon as its URL changes. A WeChat
 * tap made before the thumbnail bytes are ready is remembered in mIsClickWeiXin, and the share is
 * then sent from the load callback instead. Every click, including cancel, dismisses the popup,
 * and each dismiss reports clickCancel to the listener if one is set.
 */
package com.pelrevio.superior.view.pop;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.pelrevio.superior.MyApp;
import com.pelrevio.superior.R;
import com.pelrevio.superior.bean.WebShare;
import com.pelrevio.superior.config.ParamsConfig;
import com.pelrevio.superior.interfaceabstract.OnOkCancelClickListener;
import com.pelrevio.superior.tool.BitmapUtils;
import com.pelrevio.superior.tool.GlideUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class SharePopNew extends BasePopWindow implements View.OnClickListener {

    public static final int PENGYOUQUAN = 0;
    public static final int WEIXINHAOYOU = 1;
    public static final int QQHAOYOU = 2;

    private RelativeLayout[] mTV;
    private TextView tv_cancle;

    private IWXAPI api;
    private Tencent tencent;
    private String mZhuBiaoTi; // 主标题
    private String mFuBiaoTi; // 副标题
    private String mFenXiangUrl; // 网址url
    private String mXiaoTuPianUrl; // 小图片地址
    private String mWebViewUrl;//当前展示的webView地址
    private String mWebUrlId;//活动唯一标志符

    /**
     * Set when a Glide load starts and cleared when it fails or is cleared, so calls made during a
     * load do not start another.
     */
    private boolean mIsXiaoTuPianOK = false; // 网络小图片是否已开始加载
    private boolean mIsClickWeiXin = false; // 是否点击了微信，微信图片没加载完毕不能分享
    private boolean mIsFriendCircle = false; // 点击的是否朋友圈，图片加载完后按它分享
    public byte[] mSharePhotoByte; // 分享的缩略图数据
    private OnOkCancelClickListener<SharePopNew, Integer> mListener;

    /**
     * 分享类构造
     *
     * @param activity    环境
     * @param zhu_bt      主标题
     * @param fu_bt       副标题
     * @param fx_url      分享地址
     * @param xiaotup_url 小图片地址
     */
    public SharePopNew(Activity activity, String zhu_bt, String fu_bt, String fx_url, String xiaotup_url) {
        // All constructors size the popup to full width and content height; setData runs after the
        // super constructor has built the views.
        super(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setData(zhu_bt, fu_bt, fx_url, xiaotup_url);
    }
    public SharePopNew(Activity activity, String zhu_bt, String fu_bt, String fx_url, String xiaotup_url, String fx_url2, String id,
            OnOkCancelClickListener<SharePopNew, Integer> listener) {
        super(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setData(zhu_bt, fu_bt, fx_url, xiaotup_url, fx_url2, id, listener);
    }

    public SharePopNew(Activity activity, WebShare webShare) {
        super(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setData(webShare.getShareTitle(), webShare.getShareContent(), webShare.getShareUrl(), webShare.getImageUrl());
    }

    /**
     * Leaves all share data unset until setData is called.
     */
    public SharePopNew(Activity activity) {
        super(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected View initContentView() {

        api = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
        /** qq相关，方法：注册QQapp */
        tencent = Tencent.createInstance(ParamsConfig.QQ_APP_ID, MyApp.getSingleInstance());

        // The array order matches share rows 0 to 2 and the indexes used by setVisibles.
        mTV = new RelativeLayout[3];
        View share_view = LayoutInflater.from(mContext).inflate(R.layout.share_pop_new, null);
        mTV[0] = share_view.findViewById(R.id.rl_sharepop_0);
        mTV[1] = share_view.findViewById(R.id.rl_sharepop_1);
        mTV[2] = share_view.findViewById(R.id.rl_sharepop_2);
        tv_cancle = share_view.findViewById(R.id.tv_cancle);
        for (RelativeLayout layout : mTV) {
            layout.setOnClickListener(this);
        }
        tv_cancle.setOnClickListener(this);
        return share_view;
    }

    public void showAtWindowBotm(View parent) {
        try {
            // Any exception from showing is printed and swallowed.
            showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * visibles needs at least three entries, one per row; {true, false, true} hides only the
     * middle row.
     */
    public void setVisibles(boolean[] visibles) {
        for (int i = 0; i < mTV.length; i++) {
            mTV[i].setVisibility(visibles[i] ? View.VISIBLE : View.GONE);
        }
    }

    /** 设置分享信息 */
    public void setData(String zhu_bt, String fu_bt, String fx_url, String xiaotup_url) {
        /** xiaotup_url 小图片地址 */
        setXiaoTuPianUrl(xiaotup_url);
        this.mZhuBiaoTi = zhu_bt;
        this.mFuBiaoTi = fu_bt;
        this.mFenXiangUrl = fx_url;
    }
    /** 设置分享信息 */
    public void setData(String zhu_bt, String fu_bt, String fx_url, String xiaotup_url, String fx_url2, String id,
                        OnOkCancelClickListener<SharePopNew, Integer> listener1) {
        /** xiaotup_url 小图片地址 */
        setXiaoTuPianUrl(xiaotup_url);
        this.mZhuBiaoTi = zhu_bt;
        this.mFuBiaoTi = fu_bt;
        this.mFenXiangUrl = fx_url;
        this.mListener = listener1;
        this.mWebViewUrl = fx_url2;
        this.mWebUrlId = id;
    }
    /** 设置当前网页地址及活动id */
    public void setWebViewUrl(String fx_url2, String id) {
        this.mWebViewUrl = fx_url2;
        this.mWebUrlId = id;
    }

    public void setListener(OnOkCancelClickListener<SharePopNew, Integer> listener) {
        this.mListener = listener;
    }

    /** 设置小图片的地址 */
    public void setXiaoTuPianUrl(String xiaotuUrl) {
        // A load starts only when the URL differs from the stored one or none is stored yet, so
        // the same URL keeps the cached bytes; setting null over null stores null and loads
        // nothing, because initSharePhoto skips an empty URL.
        if (this.mXiaoTuPianUrl != null) {
            if (!this.mXiaoTuPianUrl.equals(xiaotuUrl)) {
                this.mXiaoTuPianUrl = xiaotuUrl;
                mIsXiaoTuPianOK = false;
                mSharePhotoByte = null;
                initSharePhoto(true);// 这里开始加载图片
            }
        } else {
            this.mXiaoTuPianUrl = xiaotuUrl;
            mIsXiaoTuPianOK = false;
            mSharePhotoByte = null;
            initSharePhoto(true);// 这里开始加载图片
        }
    }

    /**
     * 分享
     *
     * @param isFriendCircle 是否朋友圈
     */
    private void shareToWeix(boolean isFriendCircle) {
        // Stored so the Glide callback can repeat this share to the same scene.
        mIsFriendCircle = isFriendCircle;
        // Without the app installed nothing is sent, and mIsClickWeiXin stays as it was set.
        if (!api.isWXAppInstalled()) {
            return;
        }
        // 初始化WXWebpageObject, 填写网页的url
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = mFenXiangUrl;
        // 用WXWebpageObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = mZhuBiaoTi; // 标题
        msg.description = mFuBiaoTi; // 副标题
        // Without thumbnail bytes the message is sent bare only once isNeedXiaoTupianLoad is
        // false; otherwise initSharePhoto is asked to load, and if a load is already running that
        // call does nothing and the running load's callback shares instead.
        if (mSharePhotoByte==null||mSharePhotoByte.length<=0) {
            if(!isNeedXiaoTupianLoad) {
                msg.thumbData = mSharePhotoByte; // 图片
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = "webpage" + System.currentTimeMillis();// 唯一标识一个请求
                req.message = msg;
                req.scene = isFriendCircle ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
                api.sendReq(req);
                // Cleared after sending so that a later thumbnail load does not send the share
                // again.
                mIsClickWeiXin = false;
            }else {
                initSharePhoto(isFriendCircle);
            }
        }else {
            msg.thumbData = mSharePhotoByte; // 图片
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = "webpage" + System.currentTimeMillis();// 唯一标识一个请求
            req.message = msg;
            req.scene = isFriendCircle ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
            api.sendReq(req);
            mIsClickWeiXin = false;
        }
    }

    /** 分享到QQ */
    private void shareToQQ() {
        /** 分享文章*/
        Bundle params = new Bundle();
        params.putString("title", mZhuBiaoTi); // 标题
        params.putString("targetUrl", mFenXiangUrl); // 内容地址
        params.putString("summary", mFuBiaoTi); // 描述
        // Trimmed like the URL given to Glide; a null URL stays null.
        params.putString("imageUrl", mXiaoTuPianUrl == null ? null : mXiaoTuPianUrl.trim()); // 图片链接
        Log.i("---------", "onError: "+mZhuBiaoTi);
        Log.i("---------", "onError: "+mFenXiangUrl);
        Log.i("---------", "onError: "+mFuBiaoTi);
        Log.i("---------", "onError: "+mXiaoTuPianUrl);
        // The QQ listener callbacks are empty, so the share result is not reported.
        if (tencent != null) {
            tencent.shareToQQ(mActivity, params, new IUiListener() {
                @Override
                public void onComplete(Object o) {
                }

                @Override
                public void onError(UiError uiError) {
                }
                @Override
                public void onCancel() {
                }
            });
        }
    }

    /** 加载并初始化分享的图片(通过网址加载) */
    private void initSharePhoto(boolean isFriendCircle) {
        // Loads only with a non-empty URL, no load in progress and no bytes yet.
        if (!TextUtils.isEmpty(mXiaoTuPianUrl) && !mIsXiaoTuPianOK && (mSharePhotoByte == null || mSharePhotoByte.length == 0)) {
            mIsXiaoTuPianOK = true;
            GlideUtils.loadBitmapListener(mXiaoTuPianUrl.trim(), new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                    //在这里添加一些图片加载完成的操作
                    if (bitmap != null) {
                        // Bytes are stored only while the activity is alive; a pending WeChat tap
                        // is then completed with the stored scene, even after the popup has
                        // closed.
                        if (!mActivity.isFinishing()) {
                            mSharePhotoByte = BitmapUtils.getWeiXinByte(bitmap);
                            if (mIsClickWeiXin) { // 如果加载完图片后已经点了微信按钮了，就分享
                                shareToWeix(mIsFriendCircle);
                            }
                        }
                    }
                }
                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);
                    // Clearing the flag lets the next WeChat tap retry the load.
                    mIsXiaoTuPianOK = false;
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {
                    super.onLoadCleared(placeholder);
                    mIsXiaoTuPianOK = false;
                }
            });
        }else if(mIsClickWeiXin && TextUtils.isEmpty(mXiaoTuPianUrl) && !(mFenXiangUrl==null||"".equals(mFenXiangUrl))){//点了微信又不需要加载小图片时直接分享
            // With no thumbnail URL, a pending tap and a non-empty share URL, this switch makes
            // shareToWeix send without a thumbnail: with an empty image URL, tapping row 1 finds
            // no bytes and the flag still true, calls initSharePhoto, lands here, sets it false
            // and sends a chat share.
            isNeedXiaoTupianLoad = false;
            shareToWeix(isFriendCircle);
        }

    }
    /**
     * Starts true and is set false only in the branch above, after which nothing sets it back for
     * this popup.
     */
    boolean isNeedXiaoTupianLoad = true;

    @Override
    public void dismiss() {
        // Runs on every dismiss, including after share taps, so clickCancel does not by itself
        // mean the user cancelled.
        if (mListener != null) {
            mListener.clickCancel(this);
        }
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        if(v!=null) {
            // Clicks while the activity is finishing do nothing beyond dismissing.
            if (!mActivity.isFinishing()) {
                switch (v.getId()) {
                    case R.id.rl_sharepop_0:
                        mIsClickWeiXin = true;
                        shareToWeix(true);
                        break;
                    case R.id.rl_sharepop_1:
                        mIsClickWeiXin = true;
                        shareToWeix(false);
                        break;
                    case R.id.rl_sharepop_2:
                        // Cleared so that a thumbnail load finishing later does not also send a
                        // WeChat share.
                        mIsClickWeiXin = false;
                        shareToQQ();
                        break;
                    case R.id.tv_cancle:
                        break;
                }
            }
        }
        // Every click closes the popup, share or cancel; a pending WeChat share can still complete
        // later from the image callback.
        dismiss();
    }
}
