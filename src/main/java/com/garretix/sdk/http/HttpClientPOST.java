/*
 * Builds a POST whose body is the params URL-encoded as UTF-8, then hands it to HttpClientGET's
 * excute, so headers, timeouts and result handling are shared with GET requests.
 */
package com.garretix.sdk.http;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;

/**
 * Runs POST requests with the params as a UTF-8 form, with HttpClientGET's headers and timeouts.
 */
public class HttpClientPOST {
	private static HttpClientPOST httpClientPOST = null;

	/**
	 * Created lazily on the first call; the instance holds no state of its own.
	 */
	public static HttpClientPOST getInstance() {
		if (httpClientPOST == null) {
			httpClientPOST = new HttpClientPOST();
		}
		return httpClientPOST;
	}

	/**
	 * Returns the body only for HTTP 200; any other status or any exception gives null.
	 */
	public String excuteHttpConnectionPost(final String url, List<NameValuePair> params) {
		HttpPost httpRequest = new HttpPost(url);
		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		} catch (Exception e) {
			// An encoding failure returns null before any request is sent, the same value a failed
			// request gives.
			return null;
		}
		return HttpClientGET.getInstance().excute(httpRequest);
	}
}
