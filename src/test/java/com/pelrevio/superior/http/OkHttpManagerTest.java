package com.pelrevio.superior.http;

import static com.pelrevio.superior.http.HttpManagerTest.await;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.net.InetAddress;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.ResponseBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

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

    private HttpManagerTest.L request(boolean get, String url, Map<String, Object> params) {
        final HttpManagerTest.L l = new HttpManagerTest.L();
        OkHttpManager.ResultCallback<String> callback = new OkHttpManager.ResultCallback<String>() {
            public void onError(Call request, Exception e) { l.got = (l.got == null ? "" : l.got) + "error"; }
            public void onResponse(String response) { }
            public void onDone() { l.got = "done "; }
            public void onResponseBody(ResponseBody body) {
                try {
                    l.got = body.string();
                } catch (Exception e) {
                    l.got = "unreadable " + e;
                }
            }
        };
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
        assertEquals("hello", await(post(url, Collections.<String, Object>singletonMap("n", 1))));
        RecordedRequest r = server.takeRequest();
        assertEquals("requestmodel={\"n\":1}", URLDecoder.decode(r.getBody().readUtf8(), "UTF-8"));
        assertEquals("android_superior", r.getHeader("app_name"));
        assertEquals("again", await(post(url, null)));
        assertEquals("requestmodel=demomall", server.takeRequest().getBody().readUtf8());
        server.shutdown();
    }

    @Test
    public void getSendsParamsAsQueryAndHeader() throws Exception {
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        String url = server.url("/g.json").toString();
        server.enqueue(new MockResponse().setBody("page"));
        server.enqueue(new MockResponse().setBody("plain"));
        assertEquals("page", await(request(true, url, Collections.<String, Object>singletonMap("page", 2))));
        RecordedRequest r = server.takeRequest();
        assertEquals("GET", r.getMethod());
        assertEquals("{\"page\":2}", r.getRequestUrl().queryParameter("requestmodel"));
        assertEquals("android_superior", r.getHeader("app_name"));
        assertEquals("plain", await(request(true, url, null)));
        assertEquals("/g.json", server.takeRequest().getPath());
        server.shutdown();
    }

    @Test
    public void connectionFailureAndCancelReachOnError() throws Exception {
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        String url = server.url("/slow").toString();
        server.enqueue(new MockResponse().setBody("late").setHeadersDelay(3, TimeUnit.SECONDS));
        HttpManagerTest.L l = post(url, null);
        server.takeRequest();
        OkHttpManager.cancelRequest(activity);
        assertEquals("done error", await(l));
        server.shutdown();
        assertEquals("done error", await(post(url, null)));
    }
}
