/*
 * Sends the login request on a background thread and maps the server reply to the caller's
 * IDispatcherCallback. Success yields a filled UserInfo. A first-login code or any other code
 * passes the server message through. The two token codes save the message and hand off to the
 * inherited toGetToken instead of finishing. gotTokenFromBaseProSuccess then resends the stored
 * request, and gotTokenFromBaseProFail reports the saved message via sendFailMsg.
 */
package com.garretix.sdk.protocol;

import com.garretix.sdk.common.Contants;
import com.garretix.sdk.common.IDispatcherCallback;
import com.garretix.sdk.pojo.UserInfo;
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
 * 登录协议
 *
 */
public class LoginProtocol extends BaseProtocol implements
		DataProtocolInterface {

	/**
	 * Static, so every LoginProtocol instance shares this endpoint name.
	 */
	private static String PARAM_METHOD_NAME = "Sdk/userLogin";
	/**
	 * Null until addParam is first called; parameters build up across calls and are never cleared.
	 */
	private List<NameValuePair> params;
	private String req;
	private IDispatcherCallback callback;

	public LoginProtocol(IDispatcherCallback callback) {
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
					// The code arrives as text and is converted to int, so it can be compared with
					// the numeric constants in Contants.
					int code = Integer.parseInt(codeStr);
					if (code == 0) {
						// 获取数据
						JSONObject dataObject = new JSONObject(jsonObject.getString("data"));
						// 解析用户信息
						UserInfo userInfo = new UserInfo();
						// data is fetched as text and parsed again. All twelve keys read below
						// must exist, or JSONException sends the caller to the parse-error branch
						// and no partial UserInfo is delivered.
						userInfo.setUid(dataObject.getString("uid"));
						userInfo.setMobile(dataObject.getString("mobile"));
						userInfo.setNickname(dataObject.getString("nickname"));
						userInfo.setEmail(dataObject.getString("email"));
						userInfo.setBirthday(dataObject.getString("birthday"));
						userInfo.setGender(dataObject.getString("gender"));
						userInfo.setLast_login_time(dataObject
								.getString("last_login_time"));
						userInfo.setDays(dataObject.getString("days"));
						userInfo.setCreate_time(dataObject
								.getString("create_time"));
						userInfo.setStatus(dataObject.getString("status"));
						userInfo.setScore(dataObject.getString("score"));
						userInfo.setGold(dataObject.getString("gold"));

						// Only this branch passes a UserInfo; every other outcome passes a String
						// message.
						callback.doFinished(0,
								userInfo);
					} else if (code == Contants.FIRST_LOGIN) {
						callback.doFinished(Contants.FIRST_LOGIN,
								jsonObject.getString("msg"));
					} else if (Contants.NO_TOKEN == code) {
						// The message is stored before toGetToken so gotTokenFromBaseProFail can
						// later pass it to sendFailMsg. No doFinished happens on this path.
						tokenErrorMsg = jsonObject.getString("msg");
						toGetToken(Contants.NO_TOKEN);
					} else if (Contants.EXPIRE_TOKEN == code) {
						tokenErrorMsg = jsonObject.getString("msg");
						toGetToken(Contants.EXPIRE_TOKEN);
					} else {
						callback.doFinished(Contants.OTHER_ERROR,
								jsonObject.getString("msg"));
					}
				} else {
					callback.doFinished(Contants.JSON_PARSE_ERROR, "json解析错误");
				}
			} catch (JSONException e) {
				callback.doFinished(Contants.JSON_PARSE_ERROR,
						"json解析错误");
				e.printStackTrace();
			}
		} else {
			callback.doFinished(Contants.NETWORK_ERROR, "网络错误");
		}

	}

	/**
	 * 添加请求参数
	 * 
	 * @param paramObj
	 */
	@Override
	public void addParam(BasicNameValuePair paramObj) {

		if (params == null) {
			params = new ArrayList<NameValuePair>();
		}
		params.add(paramObj);
	}

	@Override
	public void sendRequest(String req) {
		// req must be saved before the task starts, because gotTokenFromBaseProSuccess resends
		// exactly this value.
		this.req = req;
		RequestProtocolTask httpRequestTask = new RequestProtocolTask(
				PARAM_METHOD_NAME, params, this, req);
		// A new thread per call; overlapping calls run in parallel and the last req wins.
		Thread thread = new Thread(httpRequestTask);
		thread.start();
	}

	@Override
	public void gotTokenFromBaseProSuccess(int errorCode) {
		sendRequest(req);
	}

	@Override
	public void gotTokenFromBaseProFail(int errorCode) {
		// Reports the token failure with the message saved when the server returned a token code.
		sendFailMsg(callback, errorCode, tokenErrorMsg);
	}
}
