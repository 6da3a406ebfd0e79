package com.garretix.sdk.http;

import android.content.Context;

import com.garretix.sdk.activitis.CPAPP;
import com.garretix.sdk.common.Contants;
import com.garretix.sdk.utils.DeviceTool;
import com.garretix.sdk.utils.LoginMessageDataUtils;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * Runs POST requests with the params as a UTF-8 form and the same headers as HttpClientGET.
 */
public class HttpClientPOST {
	private final int ConnectionTimeout = 120 * 1000;// 请求超时
	private int SoTimeout = 120 * 1000;// 读取超时
	private final int SocketBufferSize = 10 * 1024;
	private final String encode = "UTF-8";
	private static HttpClientPOST httpClientPOST = null;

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
		Context context = CPAPP.getInstance();
		HttpPost httpRequest = new HttpPost(url);
		String game_code = DeviceTool.getMetaData(context,
				Contants.GARRETIX_APPID);
		httpRequest.setHeader("YDLD-GAME-CODE", " " + game_code);
		if (LoginMessageDataUtils.getToken(context) != null) {
			httpRequest.setHeader("Tp-Authorize", " "
					+ LoginMessageDataUtils.getToken(context));
		}
		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(params, encode));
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
			HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return EntityUtils.toString(httpResponse.getEntity(), encode);
			}
		} catch (Exception e) {
		}
		return null;
	}
}
