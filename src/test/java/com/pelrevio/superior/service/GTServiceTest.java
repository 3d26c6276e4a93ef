/*
 * Checks that MainActivity starts DemoPushService and registers GTService, and that a pay-success
 * push sends the WebView to the order page saved under NOTO_URL. push works the way the SDK does:
 * it saves the page parameter, starts the registered intent service with the payload bytes, and
 * waits for the service to stop itself. It then idles the main looper so the posted event gets
 * handled.
 */
package com.pelrevio.superior.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.pelrevio.superior.Constant;
import com.pelrevio.superior.R;
import com.pelrevio.superior.tool.SPUtils;
import com.pelrevio.superior.ui.MainActivity;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class GTServiceTest {

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // the Getui stand-in is a singleton that outlives a test: start from a fresh one
        Field instance = PushManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the static field makes getInstance build a new PushManager, so registrations
        // from an earlier test cannot carry over.
        instance.set(null, null);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    // the SDK's way: start the registered intent service with the payload, wait for its worker
    private void push(String notoUrl, String payload) throws InterruptedException {
        SPUtils.saveString(activity, Constant.NOTO_URL, notoUrl);
        Intent intent = new Intent().putExtra(GTIntentService.EXTRA_PAYLOAD, payload.getBytes());
        Service service = Robolectric.buildService(PushManager.getInstance().getPushIntentService()
                .asSubclass(Service.class), intent).create().startCommand(0, 1).get();
        // Waits at most 500 rounds of 10 ms, about 5 s, for the worker to finish and stop the
        // service.
        for (int i = 0; i < 500 && !shadowOf(service).isStoppedBySelf(); i++) Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mainActivityStartsPushServiceAndRegistersGTService() {
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(DemoPushService.class.getName(), started.getComponent().getClassName());
        assertEquals(GTService.class, PushManager.getInstance().getPushIntentService());
    }

    @Test
    public void payCashPushSendsWebViewToKeptOrderPage() throws Exception {
        ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.webview));
        // A share flag is ignored. A pay push whose saved page is not an order detail also loads
        // nothing, so no script runs until the third push.
        push("pageName=orderdetail&orderId=7", "{\"flag\":\"share\",\"result\":\"success\"}");
        push("pageName=goods&id=3", "{\"flag\":\"payCash\",\"result\":\"success\"}");
        assertNull(web.getLastEvaluatedJavascript());
        push("pageName=orderdetail&orderId=7", "{\"flag\":\"payCash\",\"result\":\"success\"}");
        // The saved parameter string is appended after ? to the page address and loaded with
        // location.replace.
        assertEquals("window.location.replace('https://u.shopmobile.example/pelrevio/superior/wechat/page.htm"
                + "?pageName=orderdetail&orderId=7');", web.getLastEvaluatedJavascript());
    }
}
