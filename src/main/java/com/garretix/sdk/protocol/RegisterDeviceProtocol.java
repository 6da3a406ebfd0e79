/*
 * Sends the Auth/registerDevice request on a worker thread and reports its JSON reply through the
 * callback. Parameters gathered by addParam and the req passed to sendRequest are kept in fields,
 * so the token hooks can resend the same request after a token fetch. On code 0 the callback gets
 * a map holding only identify; the two token codes start a token fetch instead of reporting a
 * result.
 */
package com.garretix.sdk.protocol;

import com.garretix.sdk.common.Contants;
import com.garretix.sdk.common.IDispatcherCallback;
import com.garretix.sdk.protocollManager.BaseProtocol;
import com.garretix.sdk.protocollManager.DataProtocolInterface;
import com.garretix.sdk.protocollManager.RequestProtocolTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册设备
 */
public class RegisterDeviceProtocol extends BaseProtocol implements
		DataProtocolInterface {

	private IDispatcherCallback callback;

	/**
	 * 注册设备接口名
	 */
	String PARAM_METHOD_NAME = "Auth/registerDevice";

	public RegisterDeviceProtocol(IDispatcherCallback callback) {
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
				// The code arrives as text and is parsed to an int, so "0" takes the success
				// branch.
				int code = Integer.parseInt(codeStr);

				if (code == 0) {
					JSONObject data = jsonObject.getJSONObject("data");
					HashMap<String, String> dataMap = new HashMap<String, String>();
					dataMap.put("identify", data.getString("identify"));
					callback.doFinished(0, dataMap);
				} else if (Contants.NO_TOKEN == code) { // token 错误时重新获取token
					// The server msg is kept in the inherited tokenErrorMsg so
					// gotTokenFromBaseProFail can report it if the token fetch fails.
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
		// The list is created lazily, so params stays null until the first call; add parameters
		// before sendRequest, which hands the list to the task.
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
		// Resends with the req saved by the last sendRequest and the same params list.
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
