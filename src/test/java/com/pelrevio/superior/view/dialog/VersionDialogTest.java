/*
 * Tests the update flow the splash starts: a version check against ShopServer, the update dialog
 * it may show, the APK download with progress kept in Config, and the install intent. ShopServer
 * settings drive each case: the offered version, a minimum version that forces the update, a
 * failing check with its message, and the file served as the APK. Because the check and the
 * download finish asynchronously, the tests poll with Await until a dialog, toast, file or
 * progress value appears.
 */
package com.pelrevio.superior.view.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pelrevio.superior.Await;
import com.pelrevio.superior.R;
import com.pelrevio.superior.bean.Version;
import com.pelrevio.superior.config.Config;
import com.pelrevio.superior.download.ProgressDownloader;
import com.pelrevio.superior.download.ProgressResponseBody;
import com.pelrevio.superior.ui.IntroActivity;
import com.pelrevio.superior.ui.SplashActivity;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shop.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class VersionDialogTest {

    private ShopServer shop;
    private File apk;

    @Before
    public void setUp() throws Exception {
        shop = new ShopServer().start();
        // The downloader writes update.apk in the public Downloads directory; tests compare,
        // delete or pre-create this file.
        apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "update.apk");
    }

    @After
    public void tearDown() throws Exception {
        shop.stop();
    }

    private SplashActivity splash() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /**
     * The version check answers asynchronously, so this waits until a dialog exists before
     * returning it.
     */
    private Dialog awaitDialog() throws Exception {
        Await.until(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null;
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Clears earlier toasts so the wait only sees one from this new splash, then returns the text
     * of the custom tv_tips view.
     */
    private String toast() throws Exception {
        ShadowToast.reset();
        splash();
        Await.until(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        });
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_tips)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void newerVersionShowsDialogAndOkDownloadsAndInstalls() throws Exception {
        // Seeded random bytes give a reproducible APK body that must arrive byte for byte.
        byte[] served = new byte[150000];
        new Random(7).nextBytes(served);
        File source = File.createTempFile("served", ".apk");
        Files.write(source.toPath(), served);
        shop.settings.setProperty("apk_file", source.getPath());
        shop.settings.setProperty("version", "1.0.1");
        SplashActivity splash = splash();
        // 1.0.1 is newer than the app, so the dialog shows the version with a V prefix and the
        // update notes.
        Dialog dialog = awaitDialog();
        assertEquals("版本号: V1.0.1", text(dialog, R.id.tv_version_code));
        assertEquals("修复了一些问题", text(dialog, R.id.tv_update_content));
        // OK closes the dialog and starts the download; progress reaching 100 marks completion.
        dialog.findViewById(R.id.tv_ok).performClick();
        assertFalse(dialog.isShowing());
        Await.until(new Callable<Boolean>() {
            public Boolean call() {
                return Config.getDownloadProgress() == 100;
            }
        });
        assertArrayEquals(served, Files.readAllBytes(apk.toPath()));
        // the guide and the install are started from two threads, in either order
        Intent first = shadowOf(splash).getNextStartedActivity();
        Intent second = shadowOf(splash).getNextStartedActivity();
        // The install intent is the implicit one with no component, which tells it apart from the
        // IntroActivity intent whatever their order.
        Intent install = first.getComponent() == null ? first : second;
        assertEquals(IntroActivity.class.getName(), (install == first ? second : first).getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Uri.fromFile(apk), install.getData());
        // Forgets the first dialog so awaitDialog waits for the new splash's own; cancelling it
        // lets the splash go on to IntroActivity and finish.
        ShadowDialog.reset();
        splash = splash();
        awaitDialog().findViewById(R.id.tv_cancle).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        assertEquals(IntroActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void forcedUpdateHasNoCancelAndEatsBackKey() throws Exception {
        shop.settings.setProperty("version", "1.0.1");
        // A minimum version equal to the offered one makes the update forced.
        shop.settings.setProperty("min_version", "1.0.1");
        SplashActivity splash = splash();
        Dialog dialog = awaitDialog();
        // A forced dialog hides the cancel button and its divider and cannot be cancelled, and
        // even past the 500 ms splash delay the splash does not move on.
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_cancle).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.line_view).getVisibility());
        assertFalse(shadowOf(dialog).isCancelable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertFalse(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        // The dialog consumes the back key and stays showing, while the splash behind it finishes.
        assertTrue(dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog.isShowing());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void forcedDownloadCutShortIsNotInstalledAndOkDownloadsAgain() throws Exception {
        shop.settings.setProperty("version", "1.0.1");
        shop.settings.setProperty("min_version", "1.0.1");
        final AtomicInteger downloads = new AtomicInteger();
        // Wraps the ShopServer dispatcher: other paths pass through, and each APK request is
        // counted and cut off partway through its body.
        shop.server.setDispatcher(new Dispatcher() {
            public MockResponse dispatch(RecordedRequest request) {
                if (!request.getPath().endsWith(".apk")) return shop.dispatch(request);
                downloads.incrementAndGet();
                return shop.dispatch(request).setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY);
            }

            public MockResponse peek() {
                return shop.peek();
            }
        });
        SplashActivity splash = splash();
        final View ok = awaitDialog().findViewById(R.id.tv_ok);
        ok.performClick();
        // The first attempt has run once the partial file exists; clicking OK again must then
        // start a second download, so the forced dialog stays usable after a failure.
        Await.until(new Callable<Boolean>() {
            public Boolean call() {
                return apk.exists();
            }
        });
        Await.until(new Callable<Boolean>() {
            public Boolean call() {
                ok.performClick();
                return downloads.get() == 2;
            }
        });
        // A cut-short file is never installed, and progress is reset to 0.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertEquals(0, Config.getDownloadProgress());
    }

    @Test
    public void downloaderReportsErrorStatusUnknownLengthAndNoServerAsFailed() throws Exception {
        MockWebServer server = new MockWebServer();
        // Three failures in turn, a 404, a chunked body without a content length, then a server
        // already shut down, must each report success false.
        server.enqueue(new MockResponse().setResponseCode(404).setBody("missing"));
        server.enqueue(new MockResponse().setChunkedBody("no length", 4));
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        String url = server.url("/a.apk").toString();
        assertEquals("false", download(url));
        assertEquals("false", download(url));
        server.shutdown();
        assertEquals("false", download(url));
    }

    /**
     * Runs one ProgressDownloader against the address and waits for its download-state callback,
     * returning the success flag as a string; the other callbacks are ignored.
     */
    private String download(String url) throws Exception {
        final String[] state = new String[1];
        new ProgressDownloader(url, apk, new ProgressResponseBody.ProgressListener() {
            public void onPreExecute(long contentLength) { }
            public void updateProgress(long totalBytes, boolean done) { }
            public void updateDownLoadState(boolean success) { state[0] = String.valueOf(success); }
        }).download(0);
        Await.until(new Callable<Boolean>() {
            public Boolean call() {
                return state[0] != null;
            }
        });
        return state[0];
    }

    @Test
    public void sameVersionClearsOldDownload() throws Exception {
        // A leftover APK with progress at 100, while the server offers the app's own version, is
        // deleted and progress reset, with no dialog shown.
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), new byte[]{1, 2, 3});
        Config.setDownloadProgress(100);
        splash();
        Await.until(new Callable<Boolean>() {
            public Boolean call() {
                return !apk.exists();
            }
        });
        assertEquals(0, Config.getDownloadProgress());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void failedCheckToastsInfoOrDefault() throws Exception {
        // A failed check toasts the server's info text, or a default message when that text is
        // empty, and shows no dialog.
        shop.settings.setProperty("op_flag", "fail");
        shop.settings.setProperty("info", "维护中");
        assertEquals("维护中", toast());
        shop.settings.setProperty("info", "");
        assertEquals("更新请求失败!", toast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void checkAndShowComparesVersions() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // 1.01 and 1.x.0 count as newer while 1.00 and 1.0.0 do not, and only the newer versions
        // show a dialog.
        String[] newer = {"1.0.1", "1.01", "1.x.0"};
        String[] notNewer = {"0.9.9", "1.0.0", "1.00"};
        for (String v : newer) {
            assertTrue(v, VersionDialog.checkAndShow(activity, version(v)));
        }
        for (String v : notNewer) {
            assertFalse(v, VersionDialog.checkAndShow(activity, version(v)));
        }
        assertEquals(newer.length, ShadowDialog.getShownDialogs().size());
    }

    /**
     * Builds a Version through fastjson from JSON carrying only the version field.
     */
    private static Version version(String v) {
        return JSON.parseObject("{\"version\":\"" + v + "\"}", Version.class);
    }
}
