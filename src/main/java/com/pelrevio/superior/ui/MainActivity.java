/*
 * Shows the shop's web pages in a WebView that starts at BASE_IP plus app.htm, and keeps the
 * native title, back arrow, share icon and error text in step with each page load. Two
 * JSNoUIChanged bridges, named Payment and SocialShare, let page scripts call into the app.
 * setShare, syncCookie and parsePay are the public methods that act on the share data, the cookie
 * store and payment. A payment result arrives through EventBus as an InforefushPay event and can
 * redirect the page to an order view. The back key steps through web history on inner pages;
 * elsewhere it takes two presses within two seconds to exit.
 */
package com.pelrevio.superior.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.jakewharton.rxbinding.view.RxView;
import com.pelrevio.superior.Constant;
import com.pelrevio.superior.R;
import com.pelrevio.superior.bean.InforefushPay;
import com.pelrevio.superior.bean.WebShare;
import com.pelrevio.superior.config.IpConfig;
import com.pelrevio.superior.interfaceabstract.JSNoUIChanged;
import com.pelrevio.superior.pay.PayListener;
import com.pelrevio.superior.pay.PayUtils;
import com.pelrevio.superior.service.DemoPushService;
import com.pelrevio.superior.service.GTService;
import com.pelrevio.superior.tool.SPUtils;
import com.pelrevio.superior.view.pop.SharePopNew;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observer;

@SuppressWarnings("all")
public class MainActivity extends AppCompatActivity {

    private WebView webview;
    private ImageView ivFanHui;
    private ImageView iv_share;
    private LinearLayout llTitle;
    private TextView tvError;
    private TextView tvTitle;
    /**
     * Only decides which log tag the cookie check in onPageFinished uses, one for the first
     * finished page and another for later pages.
     */
    private boolean isfirst = true;
    /**
     * True on inner pages, where back should step through web history instead of leaving.
     */
    private boolean isGoBack;
    /**
     * Cleared at every page start, set by a load error, and read when the page finishes to show or
     * hide tvError.
     */
    private boolean isError = false;
    /**
     * Time of the last back press that showed the exit toast. Starting at 0 makes the first press
     * always fall outside the two-second window.
     */
    private long firstTime = 0;//第一次按的时间
    /**
     * Share data passed in through setShare and read when the share icon is tapped.
     */
    private WebShare webShare;
    private SharePopNew pop;
    /**
     * The handler is created while the activity is built on the main thread, so handleMessage runs
     * there whichever thread sends the message. Any message shows the share icon.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (iv_share != null)
                iv_share.setVisibility(View.VISIBLE);
        }
    };

    //支付回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(InforefushPay inforefushPay) {
        // NOTO_URL holds a saved query string. Concatenating with "" turns a null into "null", so
        // contains never throws.
        String url = SPUtils.getString(this, Constant.NOTO_URL, "");
        if (("" + url).contains("orderdetail")) {
            // location.replace swaps out the current history entry, so back does not return to the
            // page shown before payment. A saved value of pageName=orderdetail&id=7 loads
            // .../wechat/page.htm?pageName=orderdetail&id=7.
            final String jsFunction = "window.location.replace('" + IpConfig.BASE_IP + "/pelrevio/superior/wechat/page.htm?" + url + "');";
            // Posting runs the script through the WebView's message queue. evaluateJavascript
            // needs API 19, hence the annotation, and its result is only logged.
            webview.post(new Runnable() {
                @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                @Override
                public void run() {
                    webview.evaluateJavascript(jsFunction, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            Log.e("aaaaaa", s);
                        }
                    });
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_main);
        // Pairs with the unregister in onDestroy; without this registration the payment Event
        // method is never called.
        EventBus.getDefault().register(this);
        //开启带push功能的service
        PushManager.getInstance().initialize(this.getApplicationContext(), DemoPushService.class);
        // 注册自定义的IntentService
        PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), GTService.class);
        webview = (WebView) findViewById(R.id.webview);
        ivFanHui = (ImageView) findViewById(R.id.iv_fanhui);
        iv_share = (ImageView) findViewById(R.id.iv_share);
        llTitle = (LinearLayout) findViewById(R.id.ll_title);
        tvError = (TextView) findViewById(R.id.tvError);
        tvTitle = (TextView) findViewById(R.id.tv_title);

        RxView.clicks(llTitle).throttleFirst(600, TimeUnit.MILLISECONDS)
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Object o) {

                    }
                });
        tvError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the error text reloads the current page, and onPageStarted then clears
                // isError.
                webview.reload();
            }
        });
        WebSettings wset = webview.getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mixed-content settings exist from API 21; compatibility mode lets an https page load
            // some http resources.
            wset.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        wset.setJavaScriptEnabled(true);
        wset.setDomStorageEnabled(true);
        wset.setLoadWithOverviewMode(true);
        wset.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        wset.setAppCacheEnabled(true);// 开启 Application Caches 功能
        wset.setDomStorageEnabled(true);
        // The marker is appended directly to the default agent string with no space, so page
        // scripts that test for it must match it as a substring.
        wset.setUserAgentString(wset.getUserAgentString() + "Pelrevio/Superior");
        // Adds two separate bridge instances to the same WebView, reachable from page scripts as
        // window.Payment and window.SocialShare.
        webview.addJavascriptInterface(new JSNoUIChanged(this, webview), "Payment");
        webview.addJavascriptInterface(new JSNoUIChanged(this, webview), "SocialShare");
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Only the flag is set here; the error text is shown when onPageFinished runs.
                isError = true;
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("======", "webview:" + url);
                // Any URL containing tel: opens the dialer with the number filled in; ACTION_DIAL
                // does not place the call itself.
                if (url.contains("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    Uri data = Uri.parse(url);
                    intent.setData(data);
                    startActivity(intent);
                    return true;
                }
                // 只在应用内打开本站页面，别的网站交给浏览器，够不着支付和分享接口
                Uri uri = Uri.parse(url);
                // A link stays in the WebView only when its host equals the host of BASE_IP or of
                // BASE_IPS. Everything else, including URLs with no host such as mailto:, goes to
                // an external app through ACTION_VIEW.
                if (!Uri.parse(IpConfig.BASE_IP).getHost().equals(uri.getHost()) && !Uri.parse(IpConfig.BASE_IPS).getHost().equals(uri.getHost())) {
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    return true;
                }
                // Returning the default result lets the WebView load the page itself.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onPageFinished(WebView view, String url) {
                String title = view.getTitle();
                Log.e("webviewPageFinished:", url);
                Log.e("webviewPageFinished:", title);
                // At this point the flag reflects any onReceivedError since the matching
                // onPageStarted.
                if (isError) {
                    tvError.setVisibility(View.VISIBLE);
                } else {
                    tvError.setVisibility(View.GONE);
                }
                tvTitle.setText(title);
                CookieManager cookieManager = CookieManager.getInstance();
                // Only whether a cookie exists for the page URL is logged.
                String cookie = cookieManager.getCookie(url);
                // 只记录是否存在 cookie，不输出其内容
                if (isfirst) {
                    isfirst = false;
                    Log.e("session:", "" + (cookie != null));
                } else {
                    Log.e("session1:", "" + (cookie != null));
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                isError = false;
                // The share icon stays hidden on each new page until setShare sends its message
                // again.
                iv_share.setVisibility(View.INVISIBLE);
                Log.e("webviewPageStarted:", url);
                Log.e("YYYY", "" + url);
                // Top-level pages are recognised by these pageName values, the start URL or any
                // index.htm. They hide the back arrow and turn isGoBack off, so the back key falls
                // through to the exit logic; every other page shows the arrow.
                if (url.contains("pageName=brandStory") || url.contains("pageName=shoppingCart") ||
                        url.contains("pageName=mine") || url.contains("pageName=index") ||
                        (IpConfig.BASE_IP + "/pelrevio/superior/wechat/app.htm").equals(url) ||
                        url.contains("index.htm")) {
                    isGoBack = false;
                    ivFanHui.setVisibility(View.INVISIBLE);
                } else {
                    ivFanHui.setVisibility(View.VISIBLE);
                    isGoBack = true;

                }
                super.onPageStarted(view, url, favicon);
            }

        });
        // The client is set before this first load, so the start page already goes through the
        // callbacks above.
        webview.loadUrl(IpConfig.BASE_IP + "/pelrevio/superior/wechat/app.htm");
        ivFanHui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On a top-level page, or with no history, the arrow closes the activity instead
                // of going back.
                if (webview.canGoBack() && isGoBack) {
                    webview.goBack();    // goBack()表示返回webView的上一页面
                } else {
                    finish();    //结束退出程序
                }
            }
        });
        iv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a new popup from the last data given to setShare and replaces pop with
                // it. In this class the icon is made visible only through the message setShare
                // sends.
                pop = new SharePopNew(MainActivity.this,
                        webShare.getShareTitle(),
                        webShare.getShareContent(),
                        webShare.getShareUrl(),
                        webShare.getImageUrl());
                pop.showAtWindowBotm(webview);
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.e("webonKeyDown:", "---" + isGoBack);
        // Only key-down events are handled here; other events and keys go to the default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {//按键按下

            // On an inner page with history, steps back one page and consumes the key.
            if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack() && isGoBack) {
                webview.goBack();    // goBack()表示返回webView的上一页面
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                // Two presses within 2000 ms exit. A press at time t shows the toast and stores t;
                // a press at t+1500 finishes the activity and ends the process; a press at t+2500
                // shows the toast again and starts a new window.
                if ((System.currentTimeMillis() - firstTime) > 2000) {
                    Toast.makeText(MainActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                    firstTime = System.currentTimeMillis();
                } else {
                    finish();
                    System.exit(0);
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Removes every stored cookie, for all sites, and then sets the single cookie given for url;
     * the logs show hasCookies before and after the set.
     */
    public void syncCookie(String url, String cookie) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        Log.e("======", "" + cookieManager.hasCookies());
        cookieManager.setCookie(url, cookie);
        Log.e("======", "" + cookieManager.hasCookies());
        // Before API 21, changes reach persistent storage through CookieSyncManager, so it is
        // created and synced here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(this).sync();
        }
    }

    /**
     * Starts a payment for orderid through PayUtils. Every listener callback is empty, so this
     * method does nothing with the outcome.
     */
    public void parsePay(final String orderid) {
        PayUtils payUtils = new PayUtils(this, new PayListener() {
            @Override
            public void paySuccess() {
            }

            @Override
            public void payCancel() {
            }

            @Override
            public void payFail() {
            }

            @Override
            public void payConfirm() {
            }
        });
        payUtils.pay(orderid);
    }

    /**
     * Builds fixed game share data and shows it in a share popup. The data is used only while pop
     * is still null; otherwise the existing popup is shown again with whatever content it was
     * built with.
     */
    private void showGameShare() {
        WebShare gameShare = new WebShare();
        gameShare.setImageUrl("https://cdn.shop.example/img/upload/system/resources/image/game/apple/images/pic300.png");
        gameShare.setShareContent("20\u79d2\u5185\u6765\u60a8\u80fd\u5403\u591a\u5c11\u5c0f\u82f9\u679c\uff1f\u7528\u6218\u7ee9\u5151\u6362\u751f\u9c9c\u597d\u793c\u79ef\u5206\uff01\u9080\u8bf7\u597d\u53cb\u53c2\u4e0e\u6e38\u620f\u8fd8\u52a0\u751f\u547d\u503c\uff01");
        gameShare.setShareTitle("\u6562\u6311\u6218\u5417\uff1f\u60a8\u662f\u6211\u7684\u5c0f\u82f9\u679c");
        gameShare.setShareUrl("http://app.shop.example/shop/play_game_of_id.htm?fromUserId=" + "32014" + "&playGameId=1");
        if (pop == null) {
            pop = new SharePopNew(this,
                    gameShare.getShareTitle(),
                    gameShare.getShareContent(),
                    gameShare.getShareUrl(),
                    gameShare.getImageUrl());
            pop.showAtWindowBotm(webview);
        } else {
            pop.showAtWindowBotm(webview);
        }
    }

    public void setShare(WebShare webShare) {
        // Any message makes the handler show the share icon; the what value 100 is not read.
        handler.sendEmptyMessage(100);
        this.webShare = webShare;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here means EventBus no longer holds or calls this destroyed activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
