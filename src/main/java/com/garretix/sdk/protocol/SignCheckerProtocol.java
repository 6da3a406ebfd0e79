/*
 * Queries Payment/getOrderInfo and reports the order's order_status string through the callback.
 * sendRequest saves req and runs a RequestProtocolTask on a new thread, passing this object as the
 * handler for the reply. The reply must be a JSON object; its text code selects success, a token
 * fetch for the two token codes, or an error carrying msg. The saved req and params let
 * gotTokenFromBaseProSuccess resend the same query.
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
import org.json.JSONTokener;

/**
 * 查询订单状态
 */
public class SignCheckerProtocol extends BaseProtocol implements
		DataProtocolInterface {

	private IDispatcherCallback callback;

	public SignCheckerProtocol(IDispatcherCallback callback) {
		this.callback = callback;
	}

	private String PARAM_METHOD_NAME = "Payment/getOrderInfo";

	/**
	 * 处理返回结果
	 */
	@Override
	public void onResposeProcotolData(Object object) {
		if (object != null) {
			try {
				// nextValue only reads the top-level value; a reply such as [1] or a quoted string
				// is reported as Contants.FAILURE, while malformed text throws JSONException.
				Object json = new JSONTokener(object.toString()).nextValue();

				if (json instanceof JSONObject) {
					// The text is parsed a second time as an object, since json is only typed as
					// Object.
					JSONObject jsonObject = new JSONObject(object.toString());

					String codeStr = jsonObject.getString("code");

					int code = Integer.parseInt(codeStr);

					if (code == 0) {
						JSONObject jo = jsonObject.getJSONObject("data");

						String orderStatus = jo.getString("order_status");
						// Only order_status is passed on, as a plain string; other fields in data
						// are ignored.
						callback.doFinished(0, orderStatus);
					} else if (Contants.NO_TOKEN == code) { // token 错误时重新获取token
						tokenErrorMsg = jsonObject.getString("msg");
						toGetToken(Contants.NO_TOKEN);
					} else if (Contants.EXPIRE_TOKEN == code) {
						tokenErrorMsg = jsonObject.getString("msg");
						toGetToken(Contants.EXPIRE_TOKEN);
					} else {
						callback.doFinished(
								Contants.OTHER_ERROR,
								jsonObject.getString("msg"));
					}
				} else {
					callback.doFinished(Contants.FAILURE, "失败");
				}
			} catch (JSONException e) {
				callback.doFinished(Contants.JSON_PARSE_ERROR, "失败");
				e.printStackTrace();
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
		// Created lazily, so a request sent before any addParam passes a null list to the task.
		if (params == null) {
			params = new ArrayList<NameValuePair>();
		}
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
		sendFailMsg(callback, errorNum, tokenErrorMsg);
	}

	// 请求参数集合
	private List<NameValuePair> params;
}
