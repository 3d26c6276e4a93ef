/*
 * Checks the helper layer under Robolectric: string formatting and conversion in StringUtils,
 * preference storage in SPUtils, configuration defaults, the version, density and
 * activity-registry helpers in Utils, and the request type GlideUtils picks. Each test calls the
 * static helpers directly and reads results from return values, Android shadows or a reflected
 * Glide field.
 */
package com.pelrevio.superior.tool;

import static com.pelrevio.superior.tool.StringUtils.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.GenericRequest;
import com.pelrevio.superior.MyApp;
import com.pelrevio.superior.R;
import com.pelrevio.superior.config.Config;

import java.lang.reflect.Field;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToolTest {

    @Test
    public void stringRules() {
        // The literal text "null" counts as blank, along with whitespace and null itself; a near
        // miss such as "nul" does not.
        assertTrue(isBlank("null") && isBlank(" ") && isBlank(null));
        assertFalse(isBlank("nul"));
        // 2.675 must give 2.68 and 1.5 gains a trailing zero, while keepZeroBits rounds halves to
        // the even neighbour: 2.5 to 2, 3.5 to 4.
        assertEquals("2.68", keepTwoBits(2.675));
        assertEquals("1.50", keepTwoBits(1.5));
        assertEquals("2", keepZeroBits(2.5));
        assertEquals("4", keepZeroBits(3.5));
        // Money always shows two places, and 0.125 drops to 0.12 rather than rounding up.
        assertEquals("3.00", showMoneyWithDesign("3"));
        assertEquals("0.12", showMoneyWithDesign("0.125"));
        assertEquals("A b!", fullWidthToHalfWidth("Ａ\u3000ｂ！"));
        assertEquals("Ａ\u3000ｂ！", halfWidthToFullWidth("A b!"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5("abc"));
        // Index 2 of a two-character string appends with no toast; index 3 is past the end, so the
        // text comes back unchanged and a toast in the custom tv_tips view reports it.
        assertEquals("abx", insertString("ab", "x", 2).toString());
        assertNull(ShadowToast.getLatestToast());
        assertEquals("ab", insertString("ab", "x", 3).toString());
        TextView tips = ShadowToast.getLatestToast().getView().findViewById(R.id.tv_tips);
        assertEquals("无法插入字符串,请检查!", tips.getText().toString());
        // The surrogate pair and the star symbol are dropped while the CJK character stays.
        assertEquals("a中b", emoji2Unicode("a\uD83D\uDE00中\u2605b"));
        // An 11-digit number starting 138 passes; a 128 prefix or only ten digits fails.
        assertTrue(isMobile("13812345678"));
        assertFalse(isMobile("12812345678") || isMobile("1381234567"));
        // Plain ASCII comes back untouched, while text with a non-ASCII character is form-encoded,
        // its space becoming a plus sign.
        assertEquals("a b&c", utf8Encode("a b&c"));
        assertEquals("%E4%B8%AD+a", utf8Encode("中 a"));
        // Only the dash-separated pattern parses; a slash-separated date yields null rather than
        // throwing.
        assertNull(toDate("2020/01/02 03:04:05"));
        assertNotNull(toDate("2020-01-02 03:04:05"));
    }

    /**
     * xhdpi fixes the density at 2, so dip2px(10) is 20 and dip2px(1.3f), 2.6 pixels, rounds to 3.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "xhdpi")
    public void prefsConfigAndUtils() {
        Context c = MyApp.getSingleInstance();
        assertEquals("", Config.getAppCookie());
        assertEquals(1, Config.getElement());
        assertEquals(0, Config.getDownloadProgress() + Config.getDownloadTime());
        assertTrue(SPUtils.getBoolean(c, "b", true));
        SPUtils.saveBoolean(c, "b", false);
        SPUtils.saveInt(c, "i", 5);
        SPUtils.saveString(c, "s", "v");
        assertFalse(SPUtils.getBoolean(c, "b", true));
        // Each clear call also wipes values of other types: clearBoolean drops the saved int and
        // string, clearInt the string, clearString the int.
        SPUtils.clearBoolean(c, "b", true);
        assertEquals(0, SPUtils.getInt(c, "i", 0));
        assertEquals("d", SPUtils.getString(c, "s", "d"));
        SPUtils.saveString(c, "s", "v");
        SPUtils.clearInt(c, "i", 0);
        assertEquals("d", SPUtils.getString(c, "s", "d"));
        SPUtils.saveInt(c, "i", 5);
        SPUtils.clearString(c, "s", "");
        assertEquals(0, SPUtils.getInt(c, "i", 0));

        assertEquals("1.00", Utils.getCommitVersion());
        // Only the first dot is kept, so "2.3.4" becomes "2.34" and a two-part version stays as it
        // is.
        assertEquals("2.34", Utils.getCommitCount("2.3.4"));
        assertEquals("2.3", Utils.getCommitCount("2.3"));
        assertEquals(20, Utils.dip2px(10));
        assertEquals(3, Utils.dip2px(1.3f));
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        Activity b = Robolectric.buildActivity(Activity.class).setup().get();
        // Activities are registered under string keys; finishing by key finishes that one and
        // removes only its key, and clerActivityList finishes the rest and empties the map.
        Utils.setActivityList("a", a);
        Utils.setActivityList("b", b);
        Utils.finishActivity("a");
        assertTrue(a.isFinishing());
        assertFalse(b.isFinishing());
        assertEquals(Collections.singleton("b"), Utils.activitySet.keySet());
        Utils.clerActivityList();
        assertTrue(b.isFinishing() && Utils.activitySet.isEmpty());
    }

    /**
     * Glide keeps its request in the view's tag, so the request's private transcodeClass field
     * shows whether the load was set up as a GIF or a plain drawable.
     */
    private static Object transcodeClass(ImageView view) throws Exception {
        Field f = GenericRequest.class.getDeclaredField("transcodeClass");
        f.setAccessible(true);
        return f.get(view.getTag());
    }

    @Test
    public void glideBlankUrlGifBranchAndPause() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView view = new ImageView(a);
        ColorDrawable old = new ColorDrawable(0xff00ff00);
        view.setImageDrawable(old);
        // A blank or null address starts no request: the old drawable stays and the tag remains
        // null.
        GlideUtils.LoadGlideCustom(a, " ", view);
        GlideUtils.LoadGlideCustom(a, null, view);
        assertSame(old, view.getDrawable());
        assertNull(view.getTag());
        GlideUtils.loadGifOrPicToImageVIew(a, "http://127.0.0.1:9/a.gif", view);
        assertEquals(GifDrawable.class, transcodeClass(view));
        // The extension match is case-sensitive, so ".GIF" loads as an ordinary drawable.
        GlideUtils.loadGifOrPicToImageVIew(a, "http://127.0.0.1:9/a.GIF", view);
        assertEquals(GlideDrawable.class, transcodeClass(view));
        shadowOf(Looper.getMainLooper()).idle();
        GlideUtils.pauseRequests(a);
        assertTrue(Glide.with(a).isPaused());
        GlideUtils.resumeRequests(a);
        assertFalse(Glide.with(a).isPaused());
    }
}
