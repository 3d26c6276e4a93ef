/*
 * Checks OkHttpManager's get and post against a local MockWebServer, recording in one string the
 * order in which ResultCallback's hooks run. A successful call must show onResponseBody, then
 * onDone, then onResponse. A failure must show onDone and then onError, delivered on the main
 * thread. request chooses get or post through the activity-bound singleton, and HttpManagerTest's
 * await blocks until onResponse or onError writes the final text.
 */
package com.pelrevio.superior.http;

import static com.pelrevio.superior.http.HttpManagerTest.await;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Looper;

import com.pelrevio.superior.config.Config;

import java.net.InetAddress;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OkHttpManagerTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final MockWebServer server = new MockWebServer();

    private HttpManagerTest.L post(String url, Map<String, Object> params) {
        return request(false, url, params);
    }

    /**
     * seen collects the earlier hooks, and onResponse and onError put it in front of the final
     * text, for example "body hello, done, response hello".
     */
    private static OkHttpManager.ResultCallback<String> callback(final HttpManagerTest.L l) {
        return new OkHttpManager.ResultCallback<String>() {
            String seen = "";
            public void onError(Call request, Exception e) {
                // " off main" is added when onError runs on another thread, so the expected "done,
                // error" shows that the error was delivered on the main thread.
                l.got = seen + "error" + (Looper.myLooper() == Looper.getMainLooper() ? "" : " off main");
            }
            public void onResponse(String response) { l.got = seen + "response " + response; }
            public void onDone() { seen += "done, "; }
            public void onResponseBody(ResponseBody body) {
                try {
                    // The body is consumed here, yet the expected text shows the same content
                    // again in onResponse, so reading it here must not leave onResponse empty.
                    seen = "body " + body.string() + ", ";
                } catch (Exception e) {
                    seen = "unreadable " + e;
                }
            }
        };
    }

    private HttpManagerTest.L request(boolean get, String url, Map<String, Object> params) {
        final HttpManagerTest.L l = new HttpManagerTest.L();
        OkHttpManager.ResultCallback<String> callback = callback(l);
        if (get) {
            OkHttpManager.getInstance(activity).get(url, params, callback);
        } else {
            OkHttpManager.getInstance(activity).post(url, params, callback);
        }
        return l;
    }

    @Test
    public void postSendsFieldAndHeaderAndHandsOnReadableBody() throws Exception {
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        String url = server.url("/ok").toString();
        server.enqueue(new MockResponse().setBody("hello"));
        server.enqueue(new MockResponse().setBody("again"));
        // A map is posted as requestmodel holding its JSON, and the app_name header is sent with
        // it.
        assertEquals("body hello, done, response hello", await(post(url, Collections.<String, Object>singletonMap("n", 1))));
        RecordedRequest r = server.takeRequest();
        assertEquals("requestmodel={\"n\":1}", URLDecoder.decode(r.getBody().readUtf8(), "UTF-8"));
        assertEquals("android_superior", r.getHeader("app_name"));
        assertEquals("body again, done, response again", await(post(url, null)));
        // With null params the post still carries a requestmodel field, just without JSON from a
        // map.
        assertEquals("requestmodel=demomall", server.takeRequest().getBody().readUtf8());
        // the RequestBody overload sends the app's stored cookie
        server.enqueue(new MockResponse().setBody("raw"));
        Config.setAppCookie("sid=42");
        HttpManagerTest.L l = new HttpManagerTest.L();
        // This overload sends the given body as it is and adds the stored cookie.
        OkHttpManager.getInstance(activity).post(url, RequestBody.create(null, "x"), callback(l));
        assertEquals("body raw, done, response raw", await(l));
        assertEquals("sid=42", server.takeRequest().getHeader("Cookie"));
        server.shutdown();
    }

    @Test
    public void getSendsParamsAsQueryAndHeader() throws Exception {
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        String url = server.url("/g.json").toString();
        server.enqueue(new MockResponse().setBody("page"));
        server.enqueue(new MockResponse().setBody("plain"));
        assertEquals("body page, done, response page", await(request(true, url, Collections.<String, Object>singletonMap("page", 2))));
        RecordedRequest r = server.takeRequest();
        assertEquals("GET", r.getMethod());
        // A GET puts the JSON into a requestmodel query parameter instead of a body.
        assertEquals("{\"page\":2}", r.getRequestUrl().queryParameter("requestmodel"));
        assertEquals("android_superior", r.getHeader("app_name"));
        assertEquals("body plain, done, response plain", await(request(true, url, null)));
        // With null params the URL gets no query string at all.
        assertEquals("/g.json", server.takeRequest().getPath());
        server.shutdown();
    }

    @Test
    public void connectionFailureCancelAndCutBodyReachOnErrorOnMainThread() throws Exception {
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        String url = server.url("/slow").toString();
        server.enqueue(new MockResponse().setBody("late").setHeadersDelay(3, TimeUnit.SECONDS));
        // Three failures in turn: a cancel while the headers are delayed, a socket cut in the
        // middle of the body, and a server that has already been shut down. Each must end as
        // "done, error".
        HttpManagerTest.L l = post(url, null);
        server.takeRequest();
        // Taking the request first makes sure it was sent, so cancelling for the activity stops a
        // call that is in flight.
        OkHttpManager.cancelRequest(activity);
        assertEquals("done, error", await(l));
        server.enqueue(new MockResponse().setBody("cut short").setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        assertEquals("done, error", await(post(url, null)));
        server.shutdown();
        assertEquals("done, error", await(post(url, null)));
    }
}
