/*
 * Exercises MainActivity as a WebView shell: the page and settings it loads with, how the back
 * arrow, title and error view follow page events, how the back key and arrow move through history
 * or exit, which links leave the WebView, and cookie syncing. Page events come from calling the
 * activity's own WebViewClient directly, and the WebView shadow records loads, history moves and
 * reloads.
 */
package com.pelrevio.superior.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelrevio.superior.R;

import java.security.Permission;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String HOME = "https://u.shopmobile.example/pelrevio/superior/wechat/app.htm";
    private static final String INNER = "https://u.shopmobile.example/pelrevio/superior/wechat/page.htm?pageName=goods&id=3";
    private MainActivity activity;
    private WebView webView;
    private ShadowWebView web;
    private WebViewClient client;

    /**
     * The client is read from the shadow after setup, so each test drives the same callbacks the
     * activity registered.
     */
    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = (WebView) activity.findViewById(R.id.webview);
        web = shadowOf(webView);
        client = web.getWebViewClient();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private boolean back() {
        return activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void loadsWebAppWithJavaScriptDomStorageAndUserAgent() {
        assertEquals(HOME, web.getLastLoadedUrl());
        WebSettings settings = webView.getSettings();
        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(settings.getDomStorageEnabled());
        assertTrue(settings.getUserAgentString().endsWith("Pelrevio/Superior"));
    }

    @Test
    public void backArrowHidesOnHomePagesAndTitleFollowsPage() {
        String page = "https://u.shopmobile.example/pelrevio/superior/wechat/page.htm?pageName=";
        // Each address follows an inner page, which shows the arrow, so the check sees the arrow
        // hidden by that address and not left over from before.
        for (String url : new String[]{page + "index", page + "mine", page + "shoppingCart", page + "brandStory",
                "https://u.shopmobile.example/index.htm", HOME}) {
            client.onPageStarted(webView, INNER, null);
            client.onPageStarted(webView, url, null);
            assertEquals(url, View.INVISIBLE, visibility(R.id.iv_fanhui));
        }
        client.onPageStarted(webView, INNER, null);
        assertEquals(View.VISIBLE, visibility(R.id.iv_fanhui));
        web.pushEntryToHistory("Goods"); // ShadowWebView.getTitle() answers the last entry
        // The title is read from the WebView when the page finishes.
        client.onPageFinished(webView, INNER);
        assertEquals("Goods", ((android.widget.TextView) activity.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void arrowAndBackKeyGoBackOnInnerPage() {
        // With history available, both the on-screen arrow and the back key call goBack on an
        // inner page; the key reports the event handled and no exit prompt appears.
        web.setCanGoBack(true);
        client.onPageStarted(webView, INNER, null);
        activity.findViewById(R.id.iv_fanhui).performClick();
        assertEquals(1, web.getGoBackInvocations());
        assertTrue(back());
        assertEquals(2, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        assertEquals(null, ShadowToast.getLatestToast());
    }

    @Test
    public void backKeyOnHomePageAsksTwiceThenExits() {
        // Even with history available, the home page never goes back: the first press shows the
        // exit prompt, the second calls System.exit.
        web.setCanGoBack(true);
        client.onPageStarted(webView, HOME, null);
        assertTrue(back());
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        final int[] status = {-1};
        // This manager records the exit status and throws instead of letting the JVM exit, and
        // allows every other permission check so the rest of the run is unaffected; the finally
        // block removes it.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit");
            }
        });
        try {
            back();
            fail("no System.exit");
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(null);
        }
        // The activity finishes and asks for status 0.
        assertEquals(0, status[0]);
        assertTrue(activity.isFinishing());
        assertEquals(0, web.getGoBackInvocations());
    }

    @Test
    public void loadErrorShowsTvErrorTapReloadsCleanLoadHides() {
        // An error between start and finish shows the error view after finish; tapping it reloads,
        // and a later load with no error hides it, so the error state resets when a page starts.
        client.onPageStarted(webView, HOME, null);
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "no host", HOME);
        client.onPageFinished(webView, HOME);
        assertEquals(View.VISIBLE, visibility(R.id.tvError));
        activity.findViewById(R.id.tvError).performClick();
        assertEquals(1, web.getReloadInvocations());
        client.onPageStarted(webView, HOME, null);
        client.onPageFinished(webView, HOME);
        assertEquals(View.GONE, visibility(R.id.tvError));
    }

    @Test
    public void telAndForeignLinksOpenOutsideTheWebView() {
        // A tel: link returns true, opens the dialer and loads nothing into the WebView.
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:10086"));
        assertEquals(HOME, web.getLastLoadedUrl());
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
        // Links on the app's own host and the payment page on the other shop host stay inside the
        // WebView, while any other host opens in an outside browser.
        assertFalse(client.shouldOverrideUrlLoading(webView, INNER));
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://m.shop.example/pay.htm"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://other.example/page"));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://other.example/page", browser.getDataString());
        // No further intents, so the two links kept in the WebView launched nothing.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void syncCookieKeepsCookieForUrl() {
        // The cookie string is handed to the platform CookieManager for that address.
        activity.syncCookie(HOME, "JSESSIONID=abc123");
        assertTrue(CookieManager.getInstance().getCookie(HOME).contains("JSESSIONID=abc123"));
    }
}
