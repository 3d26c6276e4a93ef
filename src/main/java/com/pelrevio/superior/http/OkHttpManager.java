/*
 * Provides a lazily created singleton that sends GET and POST requests on its own OkHttpClient and
 * delivers results to a ResultCallback on the main thread. get and post build the request, tag it
 * with the Context last passed to getInstance and hand it to doRequest. doRequest enqueues the
 * call, reads the body and converts it to the callback's type argument, either the raw String or a
 * Gson-parsed object. Transport, read and parse errors all go through postError. cancelRequest
 * cancels calls by that Context tag through HttpManager.cancelCalls.
 */
package com.pelrevio.superior.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.pelrevio.superior.tool.Utils;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 网络请求
 */

public class OkHttpManager {
    private static final String TAG = "OkHttpManager";

    private OkHttpClient okHttpClient = null;
    private static OkHttpManager okHttpManager;
    private static Handler mDelivery;
    private static final int maxAge = 10;
    private static Gson mGson;
    /**
     * Overwritten by every getInstance call, so each new request is tagged with whichever Context
     * was passed most recently.
     */
    private static Context mContext;

    private OkHttpManager() {
        //创建一个OkHttpClient并设置超时时间
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(10, TimeUnit.SECONDS);
        builder.writeTimeout(10, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);

        //关闭错误重连
        builder.retryOnConnectionFailure(false);

        okHttpClient = builder.build();
        //创建一个Handler
        mDelivery = new Handler(Looper.getMainLooper());
        // The Handler and Gson are static but are created only here, once, by the first
        // getInstance call that every instance method depends on.
        mGson = new Gson();
    }

    /**
     * synchronized stops two threads from each creating an instance. The Context is stored even
     * when the instance already exists.
     */
    public static synchronized OkHttpManager getInstance(Context context) {
        mContext = context;
        if (okHttpManager == null) {
            okHttpManager = new OkHttpManager();
        }
        return okHttpManager;
    }

    /**
     * 处理请求结果的公共方法
     */
    private void doRequest(final ResultCallback resultCallback, Request request) {
        Log.e("===========ok","doRequest:");
        // These callbacks run on an OkHttp worker thread. onResponseBody runs there, while onDone,
        // onResponse and onError are posted to the main thread.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                Log.e("===========ok","e:" + e.getMessage());
                postError(resultCallback, call, e);
            }
            @Override
            public void onResponse(Call call, final Response response) {
                long sentTimes = response.sentRequestAtMillis();
                long serverTimes = response.receivedResponseAtMillis();
                try {
                    // peekBody copies the body without consuming it, so response.body() can still
                    // be read when it is passed to onResponseBody below.
                    String string = response.peekBody(Long.MAX_VALUE).string();
                    Log.e("===========ok", string);
                    // The callback's type argument decides the result: String as it is, else Gson.
                    Type type = resultCallback.getClass().getGenericSuperclass();
                    // The type comes from the callback's direct superclass. new
                    // ResultCallback<User>(){} yields User. A raw callback, or a class extending a
                    // named subclass, yields String because getGenericSuperclass then returns a
                    // plain Class.
                    type = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[0] : String.class;
                    // Any HTTP status reaches this point, so an error reply is parsed or passed on
                    // like any other. Only a read or parse failure goes to onError.
                    final Object result = type == String.class ? string : mGson.fromJson(string, type);
                    resultCallback.onResponseBody(response.body());
                    // Results are posted to the main thread like errors.
                    mDelivery.post(new Runnable() {
                        @Override
                        public void run() {
                            resultCallback.onDone();
                            resultCallback.onResponse(result);
                        }
                    });
                } catch (JsonParseException | IOException e) {
                    e.printStackTrace();
                    // When parsing fails, onResponseBody is never called, since it comes after
                    // fromJson.
                    postError(resultCallback, call, e);
                }

            }
        });
    }

    /**
     * Errors are posted to the main thread, so onDone and onError run there.
     */
    private void postError(final ResultCallback resultCallback, final Call call, final Exception e) {
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                resultCallback.onDone();
                resultCallback.onError(call, e);
            }
        });
    }

    /**
     * 不带参数的Get请求
     *
     * @param url              Http接口
     * @param resultCallback   方法回调
     */
    @Deprecated
    public void get(String url, ResultCallback resultCallback) {
        get(url, null, resultCallback);
    }

    /**
     * 带参数的Get请求
     *
     * @param url              Http接口
     * @param resultCallback   方法回调
     */
    public void get(String url, @Nullable Map<String, Object> params, ResultCallback resultCallback) {
        // Without a network nothing is sent and the callback is never called.
        if (Utils.isNetWork()) {
            Request.Builder builder = new Request.Builder();
            if (params != null) {
                // All params travel as one JSON-encoded query parameter. For example, {"page":1}
                // adds requestmodel={"page":1}, URL-encoded.
                url = HttpUrl.parse(url).newBuilder()
                        .addQueryParameter(HttpManager.REQUESTMODEL, mGson.toJson(params))
                        .build().toString();
            }
            // Every request from this class carries this fixed app_name header.
            builder.addHeader("app_name", "android_superior");
            Request request = builder.get()
                    .url(url)
                    .tag(mContext)
                    .build();
            doRequest(resultCallback, request);
        }
    }

    /**
     * Post请求带参数
     *
     * @param url              Http接口
     * @param params           post参数
     * @param resultCallback   请求回调
     */
    public void post(String url, @Nullable Map<String, Object> params, ResultCallback resultCallback) {
        if (Utils.isNetWork()) {
            RequestBody requestBody;
            Request.Builder builder = new Request.Builder();
            if (params != null) {
                requestBody = new FormBody.Builder()
                        .add(HttpManager.REQUESTMODEL, mGson.toJson(params))
                        .build();
            } else {
                // With no params the requestmodel field is still sent, holding a fixed string
                // instead of JSON.
                requestBody = new FormBody.Builder()
                        .add(HttpManager.REQUESTMODEL, "demomall")
                        .build();
            }
            builder.addHeader("app_name", "android_superior");
            Request request = builder.url(url)
                    .tag(mContext)
                    .post(requestBody)
                    .build();
            doRequest(resultCallback, request);
        }
    }

    /**
     * This overload skips the network check and sends the app's stored cookie. requestBody must not
     * be null.
     */
    public void post(String url, RequestBody requestBody, ResultCallback resultCallback) {
        Request.Builder builder = new Request.Builder();
        HttpManager.addCookie(builder);
        builder.addHeader("app_name", "android_superior");
        Request request = builder.url(url)
                .tag(mContext)
                .post(requestBody)
                .build();
        doRequest(resultCallback, request);
    }

    /**
     * Does nothing until getInstance has created the instance. Only calls tagged with an equal
     * Context are cancelled.
     */
    public static void cancelRequest(Context context) {
        if (okHttpManager != null) {
            HttpManager.cancelCalls(okHttpManager.okHttpClient, context);
        }
    }

    /**
     * 请求回调，可拓展
     */
    public static abstract class ResultCallback<T> {
        /**
         * Called on the main thread, after onDone, for transport failures and for read or JSON
         * parse failures.
         */
        public abstract void onError(Call request, Exception e);

        /**
         * T is the type doRequest parses into. It is only found when T is fixed in the direct
         * subclass's declaration.
         */
        public abstract void onResponse(T response);

        public void onFail(Request request, Exception e) {
            Log.e("http:", "网络错误");
        }

        public void onDone() {
            //one does not need to use this method
        }

        /**
         * Runs on the OkHttp worker thread before onDone and onResponse, and only after the body
         * has been read and parsed.
         */
        public void onResponseBody(ResponseBody response) {

        }


    }

}
