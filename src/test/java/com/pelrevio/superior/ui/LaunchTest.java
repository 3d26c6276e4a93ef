/*
 * Covers start-up: the splash hands over to the intro screen after a fixed delay, and the intro
 * screen either shows a four-page guide or goes straight to MainActivity, depending on the stored
 * guide flag and version value. Results are read from started intents, finishing state, view
 * visibility and the drawable resources the shadows record.
 */
package com.pelrevio.superior.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.pelrevio.superior.Constant;
import com.pelrevio.superior.R;
import com.pelrevio.superior.tool.SPUtils;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import shop.ShopServer;

/** Launch and guide. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void splashOpensIntroAfterHalfASecond() throws Exception {
        // A running ShopServer answers the version check the splash sends, the same check
        // VersionDialogTest drives.
        ShopServer shop = new ShopServer().start();
        // The delay is measured from before the activity is built, so idling until 499 ms after
        // start must leave the splash in place, and one more millisecond must start IntroActivity
        // and finish the splash.
        long start = SystemClock.uptimeMillis();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(start + 499 - SystemClock.uptimeMillis()));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        shop.stop();
    }

    @Test
    public void firstStartShowsGuideThenSkipLeadsToMain() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        ViewPager vp = (ViewPager) intro.findViewById(R.id.vp);
        LinearLayout dots = (LinearLayout) intro.findViewById(R.id.ll_point);
        View enter = intro.findViewById(R.id.gointo_app_bt);
        assertEquals(4, vp.getAdapter().getCount());
        assertEquals(4, dots.getChildCount());
        // On each page only the last, index 3, shows the enter button, and the dot matching the
        // current page uses oval_333 while every other dot uses oval_ccc.
        for (int page = 0; page < 4; page++) {
            vp.setCurrentItem(page, false);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(page == 3 ? View.VISIBLE : View.GONE, enter.getVisibility());
            for (int i = 0; i < 4; i++) {
                int dot = shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId();
                assertEquals(i == page ? R.drawable.oval_333 : R.drawable.oval_ccc, dot);
            }
        }
        // The skip view leads to MainActivity and records that the guide has been seen.
        intro.findViewById(R.id.tv_climb).performClick();
        assertMainStarted(intro);
        assertTrue(SPUtils.getBoolean(intro, Constant.KEY_HAS_GUIDE, false));
    }

    @Test
    public void enterButtonAndSwipePastLastPageLeadToMain() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        ((ViewPager) intro.findViewById(R.id.vp)).setCurrentItem(3, false);
        intro.findViewById(R.id.gointo_app_bt).performClick();
        assertMainStarted(intro);

        // The previous step stored the guide as seen, so the flag is reset to make the next intro
        // screen show the guide again.
        SPUtils.saveBoolean(intro, Constant.KEY_HAS_GUIDE, false);
        IntroActivity swiped = Robolectric.buildActivity(IntroActivity.class).setup().get();
        ViewPager vp = (ViewPager) swiped.findViewById(R.id.vp);
        // The same swipe only turns the page on the first page, but on the last page it starts
        // MainActivity.
        swipe(vp);
        assertNull(shadowOf(swiped).getNextStartedActivity());
        vp.setCurrentItem(3, false);
        swipe(vp);
        assertMainStarted(swiped);
    }

    /**
     * A fast leftward drag: down at x 300, up at x 20 ten milliseconds later on the same row.
     */
    private static void swipe(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 20, 100, 0));
    }

    @Test
    public void laterStartSkipsGuideUntilVersionCodeGrows() {
        // With the guide seen and a stored version value of 1, the intro screen sets up no pager
        // and goes straight on; storing 0 counts as an older version, so the guide returns and the
        // screen stays open.
        SPUtils.saveBoolean(RuntimeEnvironment.getApplication(), Constant.KEY_HAS_GUIDE, true);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putFloat("VERSION_KEY", 1).commit();
        IntroActivity same = Robolectric.buildActivity(IntroActivity.class).setup().get();
        assertNull(same.findViewById(R.id.vp));
        assertMainStarted(same);

        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putFloat("VERSION_KEY", 0).commit();
        IntroActivity grown = Robolectric.buildActivity(IntroActivity.class).setup().get();
        assertEquals(4, ((ViewPager) grown.findViewById(R.id.vp)).getAdapter().getCount());
        assertFalse(grown.isFinishing());
    }

    /**
     * Expects the next started intent to target MainActivity and the intro screen to be finishing.
     */
    private static void assertMainStarted(IntroActivity intro) {
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }
}
