/*
 * Sends the registration request on a background thread and reports the result through
 * IDispatcherCallback. A zero code yields a UserInfo built from twelve keys of data. HAVE_USER and
 * other codes pass the server message with their own code. The token codes save the message and
 * start the inherited token handling. gotTokenFromBaseProSuccess resends the stored req with the
 * same params, and gotTokenFromBaseProFail reports the saved message.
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
 * 注册协议
 */
public class RegisiterProtocol extends BaseProtocol implements
		DataProtocolInterface {

	/**
	 * Package-visible and not final, so same-package code can change the endpoint name before
	 * sending.
	 */
	String PARAM_METHOD_NAME = "Sdk/userRegister";
	/**
	 * Package-visible list, created on the first addParam and never reset between sends.
	 */
	List<NameValuePair> params;
	private IDispatcherCallback callback;
	private String req;

	public RegisiterProtocol(IDispatcherCallback callback) {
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
					// The text code is converted to int; "0" selects success, and Contants values
					// select the other branches.
					int code = Integer.parseInt(codeStr);
					if (code == 0) {
						// 获取数据
						// data is read as text and parsed again, so a nested object or a JSON
						// string holding one both work.
						JSONObject dataObject = new JSONObject(jsonObject.getString("data"));
						// 解析注册用的信息
						UserInfo userInfo = new UserInfo();
						// Every key from uid to gold must exist in data. A missing key throws
						// JSONException and the caller gets the parse error, never a partial
						// UserInfo.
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

						// Only success delivers a UserInfo; every other branch delivers a String.
						callback.doFinished(0,
								userInfo);
					} else if (Contants.NO_TOKEN == code) {
						// The message is saved before toGetToken because gotTokenFromBaseProFail
						// reads it later; no callback runs here.
						tokenErrorMsg = jsonObject.getString("msg");
						toGetToken(Contants.NO_TOKEN);
					} else if (Contants.EXPIRE_TOKEN == code) {
						tokenErrorMsg = jsonObject.getString("msg");
						toGetToken(Contants.EXPIRE_TOKEN);
					} else if (Contants.HAVE_USER == code) {
						// A HAVE_USER reply is kept apart from other errors, so the caller can
						// tell it from OTHER_ERROR.
						callback.doFinished(Contants.HAVE_USER,
								jsonObject.getString("msg"));
					} else {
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
		// req is stored before the thread starts so a later token success can resend it.
		this.req = req;
		RequestProtocolTask httpRequestTask = new RequestProtocolTask(
				PARAM_METHOD_NAME, params, this, req);
		// Each send runs on its own new thread; repeated sends overlap, and only the latest req is
		// kept.
		Thread thread = new Thread(httpRequestTask);
		thread.start();
	}

	@Override
	public void gotTokenFromBaseProSuccess(int errorCode) {
		sendRequest(req);
	}

	@Override
	public void gotTokenFromBaseProFail(int errorCode) {
		// Reports the token failure with the message saved from the last token-code reply.
		sendFailMsg(callback, errorCode, tokenErrorMsg);
	}

}
