/*
 * Lets a caller store a form field name with string or object parameters and later read them back
 * as a request body.
 */
package com.pelrevio.superior.http;

import java.util.Map;

import okhttp3.RequestBody;

public interface IHttpHelp {
	void setPostParams(String paramName, Map<String, String> params);
	RequestBody getPostParams();
	
	void setPostObjParams(String paramName, Map<String, Object> params);
	RequestBody getPostObjParams();
}
