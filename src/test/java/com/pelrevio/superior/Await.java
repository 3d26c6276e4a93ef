package com.pelrevio.superior;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/** Waits for work on okhttp's, AsyncTask's or Glide's threads, running the main looper meanwhile. */
public class Await {

    public static void until(Callable<Boolean> done) throws Exception {
        // Polls every 20 ms and fails after 10 s; idling the main looper on each pass lets
        // callbacks posted to it run before the next check.
        for (long end = System.currentTimeMillis() + 10000; !done.call(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
