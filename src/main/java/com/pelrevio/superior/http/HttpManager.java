/*
 * Sends HTTP requests through one shared OkHttpClient that allows TLS 1.2 with three AES-GCM
 * cipher suites, plus cleartext connections. The public entry points check connectivity, build a
 * Request tagged with its URL and add the stored cookie header. They then hand it to httpAsyTask,
 * which runs the call on an AsyncTask worker and reports to the OkHttpListener on the main thread:
 * onDone first, then onSuccess or onFail. httpEnqueue instead uses OkHttp's own queue, so its
 * listener runs on an OkHttp thread. Because the URL is the tag, httpCancle with an equal URL
 * string cancels the matching calls.
 */
package com.pelrevio.superior.http;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.pelrevio.superior.MyApp;
import com.pelrevio.superior.config.Config;
import com.pelrevio.superior.tool.StringUtils;
import com.pelrevio.superior.tool.Utils;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.TlsVersion;

import org.json.JSONObject;

public class HttpManager {

	public static final int GET = 0;
	public static final int POST = 1;
	public static final int POST_REQUESTBODY = 2;
	public static final String SUCCESS = "success";
	public static final String REQUESTMODEL = "requestmodel";
	public static final String REQUESTMODELMAX = "requestModel";
	public static final int cache_maxAge_inseconds = 10;
	private static final OkHttpClient client;
	private static final String TAG = "HttpManager";
	private final static int HTTP_OK_CODE = 200;
	/**
	 * Reported as the status when no response arrives: the call threw, failed in transport, or
	 * could not be queued.
	 */
	private final static int HTTP_ERROR_CODE = 100;
	public static Looper mDelivery = Looper.getMainLooper();
	static {
		// TLS connections must use TLS 1.2 and one of these suites, while ConnectionSpec.CLEARTEXT
		// still lets plain http URLs connect.
		ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
				.tlsVersions(TlsVersion.TLS_1_2)
				.cipherSuites(CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
						CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
						CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256)
				.build();
		client = new OkHttpClient.Builder()
				.connectionSpecs(Arrays.asList(cs, ConnectionSpec.CLEARTEXT))
				.connectTimeout(10L, TimeUnit.SECONDS)
				.writeTimeout(10L, TimeUnit.SECONDS)
				.readTimeout(30L, TimeUnit.SECONDS)
				.build();
	}




	/**
	 * get 请求网络
	 * 
	 * @param helper
	 *            自定义的IHttpHelp,提供了对请求参数的控制
	 * @param activity
	 *            上下文对象
	 * @param listener
	 *            自定义的OkHttpListener,用来接受请求结果
	 */
	public static void httpGet(HttpHelpImp helper, Activity activity,
                               OkHttpListener listener) {
		// GET never sends the helper's parameters; only its URL is used.
		linkNet(GET, helper, activity, null, listener);
	}

	/**
	 * post 请求网络
	 * 
	 * @param helper
	 *            自定义的IHttpHelp,提供了对请求参数的控制
	 * @param activity
	 *            上下文对象
	 * @param body
	 *            上传的二进制数据，如图片或文件
	 * @param listener
	 *            自定义的OkHttpListener,用来接受请求结果
	 */
	public static void httpPost(HttpHelpImp helper, Activity activity,
                                RequestBody body, OkHttpListener listener) {
		linkNet(POST_REQUESTBODY, helper, activity, body, listener);
	}

	/**
	 * post 请求网络
	 * 
	 * @param helper
	 *            自定义的IHttpHelp,提供了对请求参数的控制
	 * @param activity
	 *            上下文对象
	 * @param listener
	 *            自定义的OkHttpListener,用来接受请求结果
	 */
	public static void httpPost(HttpHelpImp helper, Activity activity,
                                OkHttpListener listener) {
		linkNet(POST, helper, activity, null, listener);
	}

	/**
	 * 异步请求网络
	 * 
	 * @param request
	 *            url封装对象
	 * @param listener
	 *            自定义的OkHttpListener,用来接受请求结果
	 */
	public static void httpEnqueue(Request request, final OkHttpListener listener) {
		try {
			// onResponse and onFailure run on an OkHttp worker thread, not the main thread, so
			// listeners must move any UI work themselves.
			client.newCall(request).enqueue(new Callback() {

				@Override
				public void onResponse(Call call, Response httpResponse) throws IOException {
					// onDone fires before the body is read. If string() throws, the exception goes
					// back to OkHttp and neither onSuccess nor onFail is called.
					listener.onDone();
					int status = httpResponse.code();
					String response = httpResponse.body().string();
					// isSuccessful accepts any 2xx code, which is wider than the exact-200 check
					// in httpAsyTask.
					if (httpResponse.isSuccessful()) {
						listener.onSuccess(status, response);
					} else {
						listener.onFail(status, response);
					}
				}

				@Override
				public void onFailure(Call call, IOException e) {
					listener.onDone();
					listener.onFail(HTTP_ERROR_CODE, "请求失败");
				}
			});

		} catch (Exception e) {
			// Catches only failures while creating or queuing the call. Those are reported on the
			// caller's thread, without onDone.
			listener.onFail(HTTP_ERROR_CODE, "请求失败");
		}
	}

	/**
	 * 通过AsyncTask的方式请求网络
	 */
	@SuppressLint("StaticFieldLeak")
	private static void httpAsyTask(Request request,
									final OkHttpListener listener, final String url) {
		// doInBackground runs on a worker thread and its result reaches onPostExecute on the main
		// thread, so every listener call from this task happens on the main thread.
		AsyncTask<Request, Void, HttpAsyResponse> asyTask = new AsyncTask<Request, Void, HttpAsyResponse>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(HttpAsyResponse response) {
				super.onPostExecute(response);
				// Only exactly 200 counts as success. For example, a 204 reply with a valid status
				// still goes to onFail.
				if (response.httpStatus == HTTP_OK_CODE) {
					listener.onDone();
					listener.onSuccess(response.httpStatus, response.response);
				} else {
					listener.onDone();
					listener.onFail(response.httpStatus, response.response);
				}
			}

			@Override
			protected HttpAsyResponse doInBackground(Request... requests) {
				HttpAsyResponse asyResponse = new HttpAsyResponse();
				try {
					// execute blocks this worker thread until the response arrives or a timeout
					// throws.
					Response mResponse = client.newCall(requests[0]).execute();
					int code = mResponse.code();
					String responseBody = mResponse.body().string();
					long times = mResponse.receivedResponseAtMillis()- mResponse.sentRequestAtMillis();
					asyResponse.httpStatus = code;
					asyResponse.response = responseBody;
					asyResponse.requestTime = times;
				} catch (Exception e) {
					// Any failure, including a timeout or a body that cannot be read, becomes
					// status 100 with an empty body, so onFail gets no detail of the cause.
					e.printStackTrace();
					asyResponse.httpStatus = HTTP_ERROR_CODE;
					asyResponse.response = "";
					asyResponse.requestTime = 0;
				}
				return asyResponse;
			};
		};
		asyTask.execute(request);
	}
	


	// 请求网络
	private static void linkNet(int method, HttpHelpImp helper,
                                Activity activity, RequestBody body1, OkHttpListener listener) {
		RequestBody postParams;
		// The helper supplies the URL, which also becomes the request tag that httpCancle matches
		// on.
		final String httpUrl = helper.getHttpUrl();

		// 检查网络
		if(!Utils.isNetWork()){
			// Without a network the user sees a toast and the listener gets no callback at all,
			// not even onDone.
			Toast.makeText(MyApp.getSingleInstance(), "请检查你的网络！", Toast.LENGTH_SHORT).show();
			return;
		}
		Request.Builder mBuilder = new Request.Builder();
		mBuilder.tag(httpUrl).url(httpUrl);
		switch (method) {
		case GET:
			break;
		case POST:
			// getPostParams returns null when paramName is blank. The builder then stays a GET
			// even though POST was asked for.
			postParams = helper.getPostParams();
			if (postParams != null) {
				mBuilder.post(postParams);
			}
			break;
		case POST_REQUESTBODY:
			// body1 is passed straight to post, so this path needs the non-null body given to the
			// httpPost overload that takes one.
			mBuilder.post(body1);
			break;
		default:
			break;
		}

		// 通过请求公用的请求头
		addCookie(mBuilder);

		// 传输二进制数据的请求头
		if (method == POST_REQUESTBODY ) {
			// Only the POST_REQUESTBODY path gets this header; a parameter POST does not.
			mBuilder.addHeader("Range", "bytes=");
		}
		httpAsyTask(mBuilder.build(), listener, httpUrl);
	}

	/**
	 * 直接请求网络（get方式）
	 * 
	 * @param activity
	 *            上下文环境
	 * @param url
	 *            地址
	 * @param listener
	 *            请求结果监听器
	 */
	public static void httpGet2(Activity activity, String url,
			final OkHttpListener listener) {
		// Passing a null name and null params makes httpPost2 build a GET with no body and no
		// Range header.
		httpPost2(activity, url, null, null, listener);
	}

	/**
	 * 直接请求网络（Post方式）
	 * 
	 * @param activity
	 *            上下文环境
	 * @param url
	 *            地址
	 * @param paramName
	 *            参数名字
	 * @param params
	 *            以 String数组的方式包含数据的数组
	 * @param listener
	 *            请求结果监听器
	 */
	public static void httpPost2(Activity activity, String url,
			String paramName, String[][] params, final OkHttpListener listener) {

		// 检查网络
		if(!Utils.isNetWork()){
			// Unlike linkNet, no toast is shown; the method simply returns and the listener hears
			// nothing.
			return;
		}
		Request.Builder mBuilder = new Request.Builder();
		mBuilder.tag(url).url(url);

		RequestBody body = null;
		// There are two encodings. With paramName, all pairs become one JSON object in a single
		// form field: {{"a","1"},{"b","2"}} with "p" gives p={"a":"1","b":"2"}. Without it, each
		// pair is its own field: a=1&b=2. Null params leave the request a GET.
		if (paramName != null) {
			if (params != null) {
				JSONObject mJSONObject = new JSONObject();
				for (String[] ss : params) {
					try {
						// A row with fewer than two entries is logged and skipped here, but the
						// same row in the form branch below throws out of the method.
						mJSONObject.put(ss[0], ss[1]);
					} catch (Exception e) {
						Log.i("httpPost2", "数组异常请检查是否正确"+ e.toString());
					}
				}
				body = new FormBody.Builder().add(paramName,mJSONObject.toString()).build();
				mBuilder.post(body);
			}
		} else {
			if (params != null) {
				FormBody.Builder mFormBody = new FormBody.Builder();
				for (String[] ss : params) {
					mFormBody.add(ss[0], ss[1]);
				}
				mBuilder.post(mFormBody.build());
			}
		}
		// 通过请求公用的请求头
		addCookie(mBuilder);

		// 传输二进制数据的请求头
		if (paramName != null) {
			// This depends on paramName alone, so a GET that has a paramName but no params also
			// carries the header.
			mBuilder.addHeader("Range", "bytes=");
		}

		httpAsyTask(mBuilder.build(), listener, url);
	}
	/**
	 * post 请求
	 * @param activity
	 * @param url
	 * @param name 参数名
	 * @param param 参数值，以表单方式添加
	 * @param listener 监听的结果
	 */

	public static void httpPost(Activity activity, String url, String name,
                                String param, final OkHttpListener listener) {

		// 检查网络
		if(!Utils.isNetWork()){
			return;
		}
		// The body is always this one form field, so the request is always a POST.
		FormBody form = new FormBody.Builder().add(name, param).build();
		Request.Builder mBuilder = new Request.Builder().tag(url).url(url)
				.post(form);

		// 通过请求公用的请求头
		addCookie(mBuilder);
		mBuilder.addHeader("Range", "bytes=");
		Request mRequest = mBuilder.build();
		httpAsyTask(mRequest, listener, url);
	}

	/**
	 * Carries the worker thread's result to onPostExecute. Status 100 with an empty body marks a
	 * call that threw.
	 */
	private static class HttpAsyResponse{
		private long requestTime;
		private int httpStatus;
		private String response;
	}

	/**
	 * Adds the stored app cookie, when there is one, as the Cookie header.
	 */
	static void addCookie(Request.Builder builder) {
		String cookie = Config.getAppCookie();
		if (!StringUtils.isBlank(cookie)) {
			builder.addHeader("Cookie", cookie);
		}
	}

	/**
	 * Requests built in this class use their URL as the tag, so the string passed here must equal
	 * the URL the request was built with.
	 */
	public static void httpCancle(String url) {
		cancelCalls(client, url);
	}

	/**
	 * Cancels the client's queued and running calls whose request carries this tag.
	 */
	static void cancelCalls(OkHttpClient client, Object tag) {
		// tag must not be null, since equals is called on it. Matching uses equals, so a String
		// URL matches any equal String tag.
		for (Call call : client.dispatcher().queuedCalls()) {
			if (tag.equals(call.request().tag())) call.cancel();
		}
		for (Call call : client.dispatcher().runningCalls()) {
			if (tag.equals(call.request().tag())) call.cancel();
		}
	}

}
