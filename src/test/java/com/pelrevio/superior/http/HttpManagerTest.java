/*
 * Checks HttpManager's request helpers against a local MockWebServer. It covers posted form
 * fields, the stored cookie and request methods, which status codes count as success on each path,
 * the no-network guard, a slow reply that still arrives within the read timeout, and cancelling by
 * URL. L records an outcome as a string, and await polls for it while running the main looper, so
 * each call has finished before its recorded request is taken from the server.
 */
package com.pelrevio.superior.http;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.pelrevio.superior.Await;
import com.pelrevio.superior.MyApp;
import com.pelrevio.superior.config.Config;

import java.net.InetAddress;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HttpManagerTest {
    private final MockWebServer server = new MockWebServer();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private String url;

    /**
     * Listener that turns an outcome into text, either "ok status body" or "fail status". got is
     * volatile because the callback can write it from a worker thread while await reads it.
     */
    static class L extends OkHttpListener {
        volatile String got;
        public void onSuccess(int status, String response) { got = "ok " + status + " " + response; }
        public void onFail(int status, String response) { got = "fail " + status; }
    }

    static String await(final L l) throws Exception {
        Await.until(new Callable<Boolean>() {
            public Boolean call() {
                return l.got != null;
            }
        });
        return l.got;
    }

    private String body(RecordedRequest r) throws Exception {
        return URLDecoder.decode(r.getBody().readUtf8(), "UTF-8");
    }

    @Before
    public void setUp() throws Exception {
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        url = server.url("/api").toString();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void requestsCarryFieldsCookieAndMethod() throws Exception {
        Config.setAppCookie("sid=42");
        server.enqueue(new MockResponse().setBody("done"));
        // Three empty replies are queued for the later httpPost2, httpPost2 and httpGet2 calls,
        // and they are served in that order.
        for (int i = 0; i < 3; i++) server.enqueue(new MockResponse());
        HttpHelpImp helper = new HttpHelpImp(MyApp.getSingleInstance(), url);
        helper.setPostParams(HttpManager.REQUESTMODEL, Collections.singletonMap("id", "7"));
        L l = new L();
        HttpManager.httpPost(helper, activity, l);
        assertEquals("ok 200 done", await(l));
        RecordedRequest r = server.takeRequest();
        assertEquals("POST", r.getMethod());
        // With REQUESTMODEL, HttpHelpImp sends the whole map as JSON in one form field. The body
        // is URL-decoded before it is compared.
        assertEquals("requestmodel={\"id\":\"7\"}", body(r));
        // The cookie set through Config.setAppCookie is sent on this path.
        assertEquals("sid=42", r.getHeader("Cookie"));

        String[][] pairs = {{"a", "1"}, {"b", "2"}};
        HttpManager.httpPost2(activity, url, "p", pairs, l = new L());
        // An empty reply body shows up as a trailing space in the recorded text.
        assertEquals("ok 200 ", await(l));
        assertEquals("p={\"a\":\"1\",\"b\":\"2\"}", body(server.takeRequest()));
        // With a null field name, each pair becomes its own plain form field, a=1&b=2, instead of
        // one JSON field.
        HttpManager.httpPost2(activity, url, null, pairs, l = new L());
        assertEquals("ok 200 ", await(l));
        assertEquals("a=1&b=2", body(server.takeRequest()));
        HttpManager.httpGet2(activity, url, l = new L());
        assertEquals("ok 200 ", await(l));
        assertEquals("GET", server.takeRequest().getMethod());
    }

    @Test
    public void asyncTaskTakesOnly200WhileEnqueueTakesAny2xx() throws Exception {
        // A 201 reply counts as failure on httpGet2's path but as success through httpEnqueue, so
        // the two paths judge status differently.
        server.enqueue(new MockResponse().setResponseCode(201));
        server.enqueue(new MockResponse().setResponseCode(201).setBody("made"));
        L l = new L();
        HttpManager.httpGet2(activity, url, l);
        assertEquals("fail 201", await(l));
        HttpManager.httpEnqueue(new Request.Builder().url(url).build(), l = new L());
        assertEquals("ok 201 made", await(l));
    }

    @Test
    public void noNetworkSendsNothingAndToasts() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, HttpManager shows the toast and returns without sending. The
        // listener is never called, so got stays null.
        shadowOf(cm).setActiveNetworkInfo(null);
        L l = new L();
        HttpManager.httpPost(new HttpHelpImp(MyApp.getSingleInstance(), url), activity, l);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请检查你的网络！", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.getRequestCount());
        assertEquals(null, l.got);
    }

    @Test
    public void answerAfterElevenSecondsArrivesWithinReadTimeout() throws Exception {
        // The headers arrive after 11 s and success is expected, so the client's read timeout must
        // be longer than that. The 5 s sleep pushes the total wait past await's 10 s limit, which
        // on its own would time out first.
        server.enqueue(new MockResponse().setBody("slow").setHeadersDelay(11, TimeUnit.SECONDS));
        L l = new L();
        HttpManager.httpGet2(activity, url, l);
        Thread.sleep(5000);
        assertEquals("ok 200 slow", await(l));
    }

    @Test
    public void httpCancleStopsCallInFlight() throws Exception {
        server.enqueue(new MockResponse().setBody("late").setHeadersDelay(3, TimeUnit.SECONDS));
        L l = new L();
        HttpManager.httpGet2(activity, url, l);
        // Taking the request first makes sure the call is in flight before it is cancelled by its
        // URL.
        server.takeRequest();
        HttpManager.httpCancle(url);
        // A cancelled call is reported as fail with status 100.
        assertEquals("fail 100", await(l));
    }
}
