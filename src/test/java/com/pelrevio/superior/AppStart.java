/*
 * Robolectric run that starts the app's launcher activity against ShopServer and prints the
 * visible view tree of each screen. It waits for the splash screen's first two requests, and if a
 * version dialog shows, it prints the dialog and dismisses it through its cancel view. It then
 * follows the splash's next started activity, and the intro's climb button, to the following
 * screen. show builds and sets up each activity from its intent, and the print overloads walk the
 * views depth first.
 */
package com.pelrevio.superior;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import shop.ShopServer;

/**
 * Starts the app under Robolectric as the launcher would, with the shop stand-in, and prints what
 * each screen shows: mvn test -Dtest=AppStart (kept out of the default test run by its name).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        ShopServer shop = new ShopServer().start();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.pelrevio.superior");
        Activity splash = show(launch);
        // Polls up to 100 times every 30 ms, about 3 s, for two requests to reach the server. The
        // extra 300 ms lets their replies land before idling the main looper runs their callbacks.
        for (int i = 0; i < 100 && shop.server.getRequestCount() < 2; i++) {
            Thread.sleep(30);
        }
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog may not appear at all, so it is checked before it is printed and cancelled.
        if (dialog != null && dialog.isShowing()) {
            print("VersionDialog", dialog.getWindow().getDecorView());
            dialog.findViewById(R.id.tv_cancle).performClick();
        }
        // Advances the main looper's clock by 500 ms so that delayed tasks posted by the splash
        // run before its next started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Activity intro = show(shadowOf(splash).getNextStartedActivity());
        intro.findViewById(R.id.tv_climb).performClick();
        show(shadowOf(intro).getNextStartedActivity());
        shop.stop();
    }

    private static Activity show(Intent intent) throws Exception {
        // The intent's component names the activity class, so the class is loaded by name and
        // built the way the launcher would build it.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        print(type.getSimpleName(), activity.getWindow().getDecorView());
        return activity;
    }

    private static void print(String screen, View root) {
        System.out.println("== " + screen);
        print(root, "  ");
    }

    private static void print(View view, String indent) {
        // A view that is not visible is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String line = indent + view.getClass().getSimpleName();
        // Only app resource ids, whose top byte is 0x7f, are named, for example 0x7f0a0012. Ids
        // outside that range, such as 0x01020002, print without a name.
        if (view.getId() > 0 && view.getId() >>> 24 == 0x7f) {
            line += " #" + view.getResources().getResourceEntryName(view.getId());
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line += " \"" + ((TextView) view).getText() + "\"";
        }
        if (view instanceof WebView) {
            line += " url=" + shadowOf((WebView) view).getLastLoadedUrl();
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
