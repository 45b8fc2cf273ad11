/*
 * Holds a response body and its header map without setters; BaseRequest.requestTask splits it into
 * the body string and the stored headers.
 */
package com.welvodor.ibreader.luckyprizesdk.lwbyNetwork.http;

import java.util.List;
import java.util.Map;

class Response{
	private String mBody;
	private Map<String, List<String>> mHeaders;	
	public Response(String body, Map<String, List<String>> headers) {
		super();
		mBody = body;
		mHeaders = headers;
	}
	public String getBody() {
		return mBody;
	}
	public Map<String, List<String>> getHeaders() {
		return mHeaders;
	}
}
