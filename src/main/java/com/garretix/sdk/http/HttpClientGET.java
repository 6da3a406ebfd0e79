/*
 * Sends the SDK's HTTP requests through Apache HttpClient and returns the response body as a
 * string. GET callers pass a URL and name-value pairs, and getParams turns the pairs into a query
 * string appended to the URL. excute then adds the game-code header and the token header, applies
 * the timeouts, and returns a body only for status 200. A single lazily created instance is shared
 * through getInstance.
 */
package com.garretix.sdk.http;

import android.content.Context;

import com.garretix.sdk.activitis.CPAPP;
import com.garretix.sdk.common.Contants;
import com.garretix.sdk.utils.DeviceTool;
import com.garretix.sdk.utils.LoginMessageDataUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class HttpClientGET{
	/**
	 * Both the connect and read timeouts are 120 000 ms, two minutes.
	 */
	private final int ConnectionTimeout = 120 * 1000;// 请求超时
	private int SoTimeout = 120 * 1000;// 读取超时
	private final int SocketBufferSize = 10 * 1024;
	private final String encode = "UTF-8";
	private static HttpClientGET httpClientGET = null;
	List<NameValuePair> params = new ArrayList<NameValuePair>();

	/**
	 * Created on the first call and reused by every later call.
	 */
	public static HttpClientGET getInstance() {
		if (httpClientGET == null) {
			httpClientGET = new HttpClientGET();
		}
		return httpClientGET;
	}

	public String excuteHttpConnectionGet(final String url,List<NameValuePair> params) {
		String p = getParams(params);
		return excute(new HttpGet(url + p));
	}

	/**
	 * Sends a GET or POST request with the headers and timeouts above; HttpClientPOST uses it too.
	 */
	String excute(HttpRequestBase httpRequest) {
		// Uses the context that Matrix stores through CPAPP.setInstance before each
		// ProtocolManager call; the game code is read from manifest meta-data under
		// GARRETIX_APPID.
		Context context = CPAPP.getInstance();
		String result = null;
		String game_code = DeviceTool.getMetaData(context,
				Contants.GARRETIX_APPID);
		// Both header values are sent with a leading space before the code or the token.
		httpRequest.setHeader("YDLD-GAME-CODE", " " + game_code);
		// The token header is sent only when a token is stored, so requests made before login go
		// without it.
		if(LoginMessageDataUtils.getToken(context)!=null)
		{
			httpRequest.setHeader("Tp-Authorize", " "
					+ LoginMessageDataUtils.getToken(context));
		}
		HttpResponse httpResponse = null;
		try {
			HttpParams httpParameters = new BasicHttpParams();
			HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(httpParameters, encode);
			HttpProtocolParams.setHttpElementCharset(httpParameters, encode);
			HttpProtocolParams.setUseExpectContinue(httpParameters, true);
			HttpClientParams.setRedirecting(httpParameters, true);
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					ConnectionTimeout);
			HttpConnectionParams.setSoTimeout(httpParameters, SoTimeout);
			HttpConnectionParams.setSocketBufferSize(httpParameters,
					SocketBufferSize);
			httpRequest.setParams(httpParameters);
			// A new client is built for each request.
			DefaultHttpClient httpClient = new DefaultHttpClient();
			httpResponse = httpClient.execute(httpRequest);
			// Any status other than 200, and any exception, gives null, so callers cannot tell a
			// timeout from a server error.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				result = EntityUtils.toString(httpResponse.getEntity());
				System.out.println(result);
				return result;
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Writes "?" and then name=value& for each pair, and drops the last character: [a=1, b=2]
	 * gives "?a=1&b=2", and an empty list gives "". Names and values are appended exactly as
	 * given.
	 */
	public static String getParams(List<NameValuePair> params) {
		StringBuilder sb = new StringBuilder();
		sb.append("?");
		for (int i = 0; i < params.size(); i++) {
			sb.append(params.get(i).getName()).append("=")
					.append(params.get(i).getValue()).append("&");
		}
		sb.deleteCharAt(sb.length() - 1);
		return sb.toString();
	}

}
