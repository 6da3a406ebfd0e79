/*
 * Sends a logout request on a worker thread and handles its reply. A zero code first deletes the
 * stored user id through LoginMessageDataUtils, then reports success. The token codes store the
 * server message and call the inherited toGetToken, which leaves the request pending.
 * gotTokenFromBaseProSuccess resends the saved req, and gotTokenFromBaseProFail reports the
 * failure.
 */
package com.garretix.sdk.protocol;

import android.content.Context;

import com.garretix.sdk.activitis.CPAPP;
import com.garretix.sdk.common.Contants;
import com.garretix.sdk.common.IDispatcherCallback;
import com.garretix.sdk.protocollManager.BaseProtocol;
import com.garretix.sdk.protocollManager.DataProtocolInterface;
import com.garretix.sdk.protocollManager.RequestProtocolTask;
import com.garretix.sdk.utils.LoginMessageDataUtils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 退出登录协议
 */
public class LogoutProtocol extends BaseProtocol implements DataProtocolInterface {

	private String PARAM_METHOD_NAME = "User/logout";
	private ArrayList<NameValuePair> params;
	private IDispatcherCallback callback;
	private String req;
	/**
	 * Taken from CPAPP when the object is built and used only to delete the stored uid on success.
	 */
	private Context context = CPAPP.getInstance();
	
	public LogoutProtocol(IDispatcherCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onResposeProcotolData(Object resp) {

		if (resp != null) {
			try {
				Object json = new JSONTokener(resp.toString()).nextValue();
				// A reply that parses to anything but a JSON object is reported as unreadable.
				if (json instanceof JSONObject) {
					JSONObject jsonObject = new JSONObject(resp.toString());
					// 获取错误代码
					String codeStr = jsonObject.getString("code");
					int code = Integer.parseInt(codeStr);
					if (code == 0) {
						// The uid is removed before the callback runs, so the callback already
						// sees the logged-out state.
						LoginMessageDataUtils.deleteUID(context);
						
						callback.doFinished(0, "成功");
					} else if (Contants.NO_TOKEN == code) {
						// Saving msg first keeps it available to gotTokenFromBaseProFail; the
						// callback is not called on this branch.
						tokenErrorMsg = jsonObject.getString("msg");
						toGetToken(Contants.NO_TOKEN);
					} else if (Contants.EXPIRE_TOKEN == code) {
						tokenErrorMsg = jsonObject.getString("msg");
						toGetToken(Contants.EXPIRE_TOKEN);
					} else {
						// Unlike other protocols, this reports a fixed text here rather than the
						// server's msg.
						callback.doFinished(Contants.OTHER_ERROR, "失败");
					}
				} else {
					callback.doFinished(Contants.JSON_PARSE_ERROR, "失败");
				}
			} catch (JSONException e) {
				callback.doFinished(Contants.JSON_PARSE_ERROR,
						"失败");
				e.printStackTrace();
			}
		} else {
			callback.doFinished(Contants.NETWORK_ERROR, "网络错误");
		}

	}

	@Override
	public void addParam(BasicNameValuePair paramObj) {
		
		// Created lazily; without any addParam call the task receives null.
		if (params == null) {
			params = new ArrayList<NameValuePair>();
		}
		params.add(paramObj);
	}

	@Override
	public void sendRequest(String req) {
		// Kept so a successful token fetch can resend the same logout request.
		this.req = req;
		RequestProtocolTask httpRequestTask = new RequestProtocolTask(
				PARAM_METHOD_NAME, params, this, req);
		Thread thread = new Thread(httpRequestTask);
		thread.start();
	}

	@Override
	public void gotTokenFromBaseProSuccess(int errorCode) {
		sendRequest(req);
		
	}

	@Override
	public void gotTokenFromBaseProFail(int errorCode) {
		sendFailMsg(callback,errorCode,tokenErrorMsg);
	}

}
