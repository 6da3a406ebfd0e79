/*
 * Checks an SMS code through SmsCode/verify and reports pass or failure through the callback.
 * sendRequest stores req and runs a RequestProtocolTask on a new thread with this object as reply
 * handler; addParam must have supplied the parameters first. Code 0 reports success with an empty
 * string, the two token codes start a token fetch, and the saved req lets
 * gotTokenFromBaseProSuccess resend the same check.
 */
package com.garretix.sdk.protocol;

import com.garretix.sdk.common.Contants;
import com.garretix.sdk.common.IDispatcherCallback;
import com.garretix.sdk.protocollManager.BaseProtocol;
import com.garretix.sdk.protocollManager.DataProtocolInterface;
import com.garretix.sdk.protocollManager.RequestProtocolTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 短信验证码验证
 */
public class SmsCodeVerifyProtocol extends BaseProtocol implements
		DataProtocolInterface {

	private IDispatcherCallback callback;

	private String PARAM_METHOD_NAME = "SmsCode/verify";

	public SmsCodeVerifyProtocol(IDispatcherCallback callback) {
		this.callback = callback;
	}

	/**
	 * 处理返回结果
	 */
	@Override
	public void onResposeProcotolData(Object object) {
		if (object != null) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(object.toString());

				String codeStr = jsonObject.getString("code");
				int code = Integer.parseInt(codeStr);
				// 输入短信验证码正确
				if (code == 0) {
					// Success carries no data, only result 0 with an empty message.
					callback.doFinished(0, "");
				} else if (Contants.NO_TOKEN == code) { // token 错误时重新获取token
					tokenErrorMsg = jsonObject.getString("msg");
					toGetToken(Contants.NO_TOKEN);
				} else if (Contants.EXPIRE_TOKEN == code) {
					tokenErrorMsg = jsonObject.getString("msg");
					toGetToken(Contants.EXPIRE_TOKEN);
				} else {
					callback.doFinished(Contants.OTHER_ERROR,
							jsonObject.getString("msg"));
				}
			} catch (JSONException e) {
				// Besides malformed text, a missing code or msg field also lands here, since
				// org.json getString throws JSONException for an absent key.
				callback.doFinished(Contants.JSON_PARSE_ERROR, "失败");
			}
		} else {
			callback.doFinished(Contants.NETWORK_ERROR, "网络错误");
		}
	}

	/**
	 * 添加请求参数
	 * 
	 * @param basicNameValuePair
	 */
	@Override
	public void addParam(BasicNameValuePair basicNameValuePair) {
		// Created on first use and reused by every later send, including token retries.
		if (params == null)
			params = new ArrayList<NameValuePair>();
		params.add(basicNameValuePair);
	}

	private String req;

	/**
	 * 发送请求
	 */
	@Override
	public void sendRequest(String req) {
		this.req = req;
		RequestProtocolTask httpRequestTask = new RequestProtocolTask(
				PARAM_METHOD_NAME, params, this, req);
		Thread thread = new Thread(httpRequestTask);
		thread.start();
	}

	// 获取token成功后继续请求数据操作
	@Override
	public void gotTokenFromBaseProSuccess(int errorNum) {
		sendRequest(this.req);
	}

	// 获取token失败
	@Override
	public void gotTokenFromBaseProFail(int errorNum) {
		// Reports the errorNum passed in together with the msg saved when the token code arrived.
		sendFailMsg(callback, errorNum, tokenErrorMsg);
	}

	// 请求参数集合
	private List<NameValuePair> params;
}
