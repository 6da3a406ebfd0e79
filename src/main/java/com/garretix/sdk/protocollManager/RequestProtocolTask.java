/*
 * Runnable that performs one protocol request on whatever thread runs it. It always hands the
 * outcome to the callback: the value from BaseProtocol.startInvoke, or null when that call throws.
 */
package com.garretix.sdk.protocollManager;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 在子线程中发送请求，把返回结果（失败时为null）交给协议处理
 */
public class RequestProtocolTask implements Runnable {
	private String method;
	private List<NameValuePair> params;
	private DataProtocolInterface procotolInterface;
	private String req;

	public RequestProtocolTask(String method, List<NameValuePair> params,
			DataProtocolInterface procotolInterface, String req) {
		this.method = method;
		this.params = params;
		this.procotolInterface = procotolInterface;
		this.req = req;
	}

	@Override
	public void run() {
		Object res = null;
		try {
			res = BaseProtocol.startInvoke(method, params, req);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Called exactly once, on this same worker thread and outside the try, so a throwing
		// callback is not mistaken for a failed request.
		procotolInterface.onResposeProcotolData(res);
	}
}
