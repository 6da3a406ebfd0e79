/*
 * Contract for a request object: add name-value pairs, send with a method string, then receive the
 * response.
 */
package com.garretix.sdk.protocollManager;

import org.apache.http.message.BasicNameValuePair;

public interface DataProtocolInterface {
	public void addParam(BasicNameValuePair params) ;
	/***
	 * http请求调用
	 * @param method       请求的方式
	 */
	public void sendRequest(String method);
	/**
	 * 获取资源
	 * @param par
	 */
	public void onResposeProcotolData(Object par);
}
