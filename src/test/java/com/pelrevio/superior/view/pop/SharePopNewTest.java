/*
 * Tests sharing from a web page: the page's SocialShare JavaScript interface supplies title,
 * summary, link and thumbnail address, MainActivity shows a share icon, and each tap on it opens a
 * new SharePopNew popup. Popup items send the share to WeChat under one of two scenes, to QQ
 * through Tencent, or cancel, and the popup dims the window while open. Thumbnails are fetched
 * from ShopServer and shrunk by BitmapUtils to fit the 32 KB limit the tests check.
 */
package com.pelrevio.superior.view.pop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import com.pelrevio.superior.Await;
import com.pelrevio.superior.R;
import com.pelrevio.superior.WeChatInstalled;
import com.pelrevio.superior.interfaceabstract.JSNoUIChanged;
import com.pelrevio.superior.tool.BitmapUtils;
import com.pelrevio.superior.ui.MainActivity;
import com.tencent.tauth.Tencent;

import java.util.Random;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import shop.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class SharePopNewTest {

    /**
     * Upper bound in bytes for the WeChat thumbnail these tests accept.
     */
    private static final int MAX = 32 * 1024;
    private static final String IMG = "https://u.shopmobile.example/img/welcom_01.png";
    private ShopServer shop;
    private View icon;
    private WebView web;
    private ViewGroup root;

    @After
    public void tearDown() throws Exception {
        if (shop != null) shop.stop();
    }

    /**
     * While it shows, the popup adds a view with a translucent black ColorDrawable background to
     * the window root; this counts such views.
     */
    private int dimmed() {
        int n = 0;
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i).getBackground() instanceof ColorDrawable
                    && ((ColorDrawable) root.getChildAt(i).getBackground()).getColor() == 0x88000000) n++;
        }
        return n;
    }

    /**
     * Opens the popup from the share icon and checks it is a new instance, shown bottom centre,
     * with exactly one dimming view.
     */
    private SharePopNew open(SharePopNew last) {
        icon.performClick();
        SharePopNew pop = (SharePopNew) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotSame(last, pop);
        assertTrue(pop.isShowing());
        WindowManager.LayoutParams p = (WindowManager.LayoutParams) pop.getContentView().getRootView().getLayoutParams();
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, p.gravity);
        assertEquals(1, dimmed());
        return pop;
    }

    /**
     * Taps a popup item, drains the main looper, and checks that the popup and its dimming view
     * are gone.
     */
    private void tap(SharePopNew pop, int id) {
        pop.getContentView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(pop.isShowing());
        assertEquals(0, dimmed());
    }

    /** MainActivity whose page has asked to share, with the given thumbnail address. */
    private MainActivity page(String image) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        web = (WebView) activity.findViewById(R.id.webview);
        icon = activity.findViewById(R.id.iv_share);
        root = (ViewGroup) web.getRootView();
        ((JSNoUIChanged) shadowOf(web).getJavascriptInterface("SocialShare"))
                .share("Title", "Summary", "https://u.shopmobile.example/goods/7", image);
        // The share call posts its UI work, so the looper is drained before the icon is read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void pageSharesThroughPopupToWeChatQqAndCancel() throws Exception {
        shop = new ShopServer().start();
        MainActivity activity = page(IMG);
        assertEquals(View.VISIBLE, icon.getVisibility());

        // WeChat "installed": both taps start it once with the page, the first while the thumbnail loads
        WeChatInstalled.install(activity);
        SharePopNew pop = open(null);
        final SharePopNew loading = pop;
        tap(pop, R.id.rl_sharepop_1);
        // Waits for the thumbnail bytes, which load off the main thread.
        Await.until(new Callable<Boolean>() {
            public Boolean call() {
                return loading.mSharePhotoByte != null;
            }
        });
        byte[] thumb = pop.mSharePhotoByte;
        assertNotNull("thumbnail not loaded", thumb);
        // The stored thumbnail must be non-empty, within MAX and decodable.
        assertTrue(thumb.length > 0 && thumb.length <= MAX);
        assertNotNull(BitmapFactory.decodeByteArray(thumb, 0, thumb.length));
        shop.server.takeRequest(); // the CONNECT
        // The image request follows, with the path of IMG.
        assertEquals("/img/welcom_01.png", shop.server.takeRequest().getPath());

        // rl_sharepop_1 must give WeChat scene 0 and rl_sharepop_0 scene 1; the first item was
        // tapped above, so only later scenes tap here, and each pass expects exactly one intent
        // before reopening a fresh popup.
        int[] scenes = {R.id.rl_sharepop_1, R.id.rl_sharepop_0};
        for (int scene = 0; scene < scenes.length; scene++) {
            if (scene > 0) tap(pop, scenes[scene]);
            Intent toWeChat = shadowOf(activity).getNextStartedActivity();
            assertEquals("com.tencent.mm.plugin.base.stub.WXEntryActivity", toWeChat.getComponent().getClassName());
            assertEquals("Title", toWeChat.getStringExtra("_wxobject_title"));
            assertEquals("Summary", toWeChat.getStringExtra("_wxobject_description"));
            assertEquals("https://u.shopmobile.example/goods/7", toWeChat.getStringExtra("_wxwebpageobject_webpageUrl"));
            assertArrayEquals(thumb, toWeChat.getByteArrayExtra("_wxobject_thumbdata"));
            assertEquals(scene, toWeChat.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
            assertNull(shadowOf(activity).getNextStartedActivity());
            pop = open(pop);
        }
        // The QQ item passes the same fields, with the thumbnail as its address rather than bytes.
        tap(pop, R.id.rl_sharepop_2);
        Bundle qq = Tencent.getLastShareParams();
        assertEquals("Title", qq.getString("title"));
        assertEquals("https://u.shopmobile.example/goods/7", qq.getString("targetUrl"));
        assertEquals("Summary", qq.getString("summary"));
        assertEquals(IMG, qq.getString("imageUrl"));

        pop = open(pop);
        tap(pop, R.id.tv_cancle);

        // Starting another page hides the share icon again.
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://u.shopmobile.example/next.htm", null);
        assertEquals(View.INVISIBLE, icon.getVisibility());
    }

    @Test
    public void pageWithoutImageSharesOnlyOnTap() throws Exception {
        // No ShopServer is started, since no thumbnail address is given.
        MainActivity activity = page(null);
        WeChatInstalled.install(activity);
        SharePopNew pop = open(null);
        tap(pop, R.id.rl_sharepop_2);
        assertNull(Tencent.getLastShareParams().getString("imageUrl"));
        pop = open(pop);
        // Setting an empty thumbnail address sends nothing by itself, and the later WeChat tap
        // carries no thumbnail bytes.
        pop.setXiaoTuPianUrl("");
        assertNull(shadowOf(activity).getNextStartedActivity());
        tap(pop, R.id.rl_sharepop_0);
        Intent toWeChat = shadowOf(activity).getNextStartedActivity();
        assertNull(toWeChat.getByteArrayExtra("_wxobject_thumbdata"));
        assertEquals(1, toWeChat.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
    }

    @Test
    public void largeNoisyBitmapStillFitsWeChat() {
        // 2000 by 2000 opaque random pixels compress badly, so this checks the output still fits
        // MAX and decodes.
        int[] px = new int[2000 * 2000];
        Random r = new Random(1);
        for (int i = 0; i < px.length; i++) px[i] = 0xff000000 | r.nextInt();
        Bitmap big = Bitmap.createBitmap(px, 2000, 2000, Bitmap.Config.ARGB_8888);
        byte[] out = BitmapUtils.getWeiXinByte(big);
        assertTrue(out.length > 0 && out.length <= MAX);
        assertNotNull(BitmapFactory.decodeByteArray(out, 0, out.length));
    }
}
