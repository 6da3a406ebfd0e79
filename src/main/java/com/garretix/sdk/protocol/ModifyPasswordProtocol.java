/*
 * Sends a password-change request on a new thread. It reports a plain success string, the server
 * message, or a parse or network error to the callback. The token codes hand control to the
 * inherited toGetToken after saving the server message. The saved req lets
 * gotTokenFromBaseProSuccess repeat the same change, and gotTokenFromBaseProFail reports that
 * saved message.
 */
package com.garretix.sdk.protocol;

import com.garretix.sdk.common.Contants;
import com.garretix.sdk.common.IDispatcherCallback;
import com.garretix.sdk.protocollManager.BaseProtocol;
import com.garretix.sdk.protocollManager.DataProtocolInterface;
import com.garretix.sdk.protocollManager.RequestProtocolTask;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 更改用户密码协议
 */
public class ModifyPasswordProtocol extends BaseProtocol implements DataProtocolInterface {

	private String PARAM_METHOD_NAME = "User/changePassword";
	private ArrayList<NameValuePair> params;
	private IDispatcherCallback callback;
	private String req;
	
	public ModifyPasswordProtocol(IDispatcherCallback callback) {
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
					// Integer.parseInt turns the text code into an int for comparison with
					// Contants values; "0" gives 0.
					int code = Integer.parseInt(codeStr);
					if (code == 0) {
						// Success carries only a fixed string; no data from the reply is read.
						callback.doFinished(0, "成功");
					} else if (Contants.NO_TOKEN == code) {
						// The message must be set before toGetToken, since the failure path reads
						// tokenErrorMsg.
						tokenErrorMsg = jsonObject.getString("msg");
						toGetToken(Contants.NO_TOKEN);
					} else if (Contants.EXPIRE_TOKEN == code) {
						tokenErrorMsg = jsonObject.getString("msg");
						toGetToken(Contants.EXPIRE_TOKEN);
					} else {
						// Any other code passes the server msg through; if msg is absent,
						// JSONException turns this into the parse error.
						callback.doFinished(Contants.OTHER_ERROR,
								jsonObject.getString("msg"));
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
			callback.doFinished(Contants.NETWORK_ERROR,
					"网络错误");
		}

	}

	@Override
	public void addParam(BasicNameValuePair paramObj) {
		
		if (params == null) {
			params = new ArrayList<NameValuePair>();
		}
		params.add(paramObj);
	}

	@Override
	public void sendRequest(String req) {
		// Storing req here is what lets gotTokenFromBaseProSuccess resend without the caller's
		// help.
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
