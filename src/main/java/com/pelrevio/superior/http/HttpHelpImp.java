/*
 * Holds one request's URL, form field name and parameter maps, and turns a map into a form body
 * whose single field, named by paramName, carries the map as JSON text. HttpManager reads the URL
 * through getHttpUrl and, for plain posts, the body through getPostParams. The setters must run
 * before the getters. Both setters write paramName, so the later call decides the field name.
 */
package com.pelrevio.superior.http;

import com.alibaba.fastjson.JSON;
import com.pelrevio.superior.MyApp;
import com.pelrevio.superior.tool.StringUtils;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpHelpImp implements IHttpHelp {
	private static final String TAG = "HttpHelpImp";
	private Map<String, String> mParams;
	private Map<String, Object> mJsonParams;
	private MyApp app;
	private String paramName;
	private String httpUrl;
	private boolean isShowDialog = true;
	public HttpHelpImp(MyApp mya) {
		this.app = mya;
	}

	public HttpHelpImp(MyApp mya, String httpUrl) {
		this(mya);
		this.httpUrl = httpUrl;
	}

	public boolean isShowDialog() {
		return isShowDialog;
	}

	public void setIsShowDialog(boolean isShowDialog) {
		this.isShowDialog = isShowDialog;
	}

	public MyApp getApp() {
		return app;
	}

	/** 获取网络地址 **/
	public String getHttpUrl() {
		return httpUrl;
	}
	@Override
	public void setPostParams(String paramName, Map<String, String> params) {
		this.paramName = paramName;
		this.mParams = params;
	}
	
	@Override
	public void setPostObjParams(String paramName, Map<String, Object> params) {
		this.paramName = paramName;
		this.mJsonParams = params;
	}

	/** 请求参数 **/
	@Override
	public RequestBody getPostParams() {

		// A null mParams still yields an empty JSON object. A blank or unset paramName returns
		// null, which leaves the caller's request without a body.
		JSONObject jsonObj = new JSONObject();
		if (mParams != null) {
			for (String name : mParams.keySet()) {
				try {
					jsonObj.put(name, mParams.get(name));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		if (!StringUtils.isBlank(paramName) && !StringUtils.isBlank(jsonObj.toString())) {
			return new FormBody.Builder().add(paramName,jsonObj.toString()).build();
		}
		return null;
	}
	
	/** 请求参数 **/
	@Override
	public RequestBody getPostObjParams() {
		// Converted with fastjson, unlike getPostParams, so the values may be any object rather
		// than only strings.
		String jsonString = JSON.toJSONString(mJsonParams);
		if (!StringUtils.isBlank(paramName) && !StringUtils.isBlank(jsonString)) {
			return new FormBody.Builder().add(paramName, jsonString)
					.build();
		}
		return null;
	}
}
