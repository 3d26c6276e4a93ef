/*
 * Drives the page's Payment JavaScript object in MainActivity against ShopServer, with WeChat
 * registered as installed. The shop's dispatch is wrapped so the last reply's JSON is kept in
 * answer, which lets the test compare the pay parameters WeChat receives with those the server
 * sent. One test follows an order from the POST all the way to WeChat's pay intent. The other
 * checks that an empty order id ends in the server's refusal toast and that no activity is
 * started.
 */
package com.pelrevio.superior.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelrevio.superior.Await;
import com.pelrevio.superior.Constant;
import com.pelrevio.superior.R;
import com.pelrevio.superior.WeChatInstalled;
import com.pelrevio.superior.interfaceabstract.JSNoUIChanged;
import com.pelrevio.superior.tool.SPUtils;
import com.pelrevio.superior.ui.MainActivity;

import java.net.URLDecoder;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import shop.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

    private ShopServer shop;
    private volatile JSONObject answer;
    private MainActivity activity;
    private JSNoUIChanged payment;

    @Before
    public void setUp() throws Exception {
        shop = new ShopServer() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                MockResponse response = super.dispatch(request);
                // answer is volatile because dispatch runs on the server's thread while the test
                // thread reads the field.
                if (response.getBody() != null) answer = JSON.parseObject(response.getBody().readUtf8());
                return response;
            }
        }.start();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without this package entry the WeChat SDK would not find the app or its pay entry, so no
        // intent would be started.
        WeChatInstalled.install(activity);
        // This is the object the page's scripts call under the name Payment.
        payment = (JSNoUIChanged) shadowOf((WebView) activity.findViewById(R.id.webview)).getJavascriptInterface("Payment");
    }

    @After
    public void tearDown() throws Exception {
        shop.stop();
    }

    /**
     * Waits for a toast or for a started activity, depending on which outcome the test expects.
     */
    private void await(final boolean toast) throws Exception {
        Await.until(new Callable<Boolean>() {
            public Boolean call() {
                return toast ? ShadowToast.getLatestToast() != null : shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
    }

    @Test
    public void payPostsOrderAndSendsShopsParamsToWeChat() throws Exception {
        payment.pay("7", "pageName=orderdetail&orderId=7");
        await(false);
        // The return-page parameter is stored as soon as pay is called.
        assertEquals("pageName=orderdetail&orderId=7", SPUtils.getString(activity, Constant.NOTO_URL, ""));
        shop.server.takeRequest(); // CONNECT
        RecordedRequest r = shop.server.takeRequest();
        // The :authority pseudo-header shows that the POST went over HTTP/2 to the shop's host.
        assertEquals("m.shop.example", r.getHeader(":authority"));
        assertEquals("/pelrevio/order_pay_for_superior.json", r.getPath());
        assertEquals("requestmodel={\"orderId\":\"7\"}", URLDecoder.decode(r.getBody().readUtf8(), "UTF-8"));
        Intent toWeChat = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        JSONObject params = answer.getJSONObject("payParams");
        for (String k : new String[]{"appid", "partnerid", "prepayid", "noncestr", "timestamp", "sign"}) {
            // The SDK puts each pay field into the intent as an extra whose key has the
            // _wxapi_payreq_ prefix, and each must equal the value the shop sent.
            assertEquals(k, params.getString(k), toWeChat.getStringExtra("_wxapi_payreq_" + k));
        }
    }

    @Test
    public void emptyOrderIdToastsShopsRefusalAndSendsNothing() throws Exception {
        payment.pay("", "pageName=orderdetail&orderId=");
        await(true);
        // The toast uses a custom layout, so its text is read from the tv_tips view.
        TextView tips = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_tips);
        assertEquals("订单号不能为空", tips.getText().toString());
        // No started activity shows that WeChat was never called after the failure flag.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
