/*
 * Loads the full user profile from User/getUserInfo and delivers it as a UserInfo through the
 * callback. Parameters added with addParam and the req given to sendRequest are stored so the
 * request can be rebuilt; sendRequest runs a RequestProtocolTask on a new thread with this object
 * handling the reply. Code 0 copies eleven string fields from data into UserInfo, the two token
 * codes trigger a token fetch, and any other code reports Contants.FAILURE with msg.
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

/**
 * 获取用户账户在平台的账户信息
 * 
 */
public class UserInfoProtocol extends BaseProtocol implements
		DataProtocolInterface {

	private IDispatcherCallback callback;
	/**
	 * 获取用户信息接口名
	 */
	private static String methodName = "User/getUserInfo";
	public UserInfoProtocol(IDispatcherCallback callback) {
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
				// 请求是否成功
				if (code == 0) {
					UserInfo userInfo = new UserInfo();
					String data = jsonObject.getString("data");
					// data is read as text and parsed into a new object that replaces jsonObject;
					// only the success branch uses it.
					jsonObject = new JSONObject(data.toString());
					// Each getString throws JSONException on a missing key, so one absent field
					// turns the whole reply into JSON_PARSE_ERROR.
					userInfo.setUid(jsonObject.getString("uid"));
					userInfo.setMobile(jsonObject.getString("mobile"));
					userInfo.setNickname(jsonObject.getString("nickname"));
					userInfo.setEmail(jsonObject.getString("email"));
					userInfo.setBirthday(jsonObject.getString("birthday"));
					userInfo.setGender(jsonObject.getString("gender"));
					userInfo.setLast_login_time(jsonObject
							.getString("last_login_time"));
					userInfo.setCreate_time(jsonObject.getString("create_time"));
					userInfo.setStatus(jsonObject.getString("status"));
					userInfo.setScore(jsonObject.getString("score"));
					userInfo.setGold(jsonObject.getString("gold"));

					callback.doFinished(0, userInfo);
				} else if (Contants.NO_TOKEN == code) { // token 错误时重新获取token
					tokenErrorMsg = jsonObject.getString("msg");
					toGetToken(Contants.NO_TOKEN);
				} else if (Contants.EXPIRE_TOKEN == code) {
					tokenErrorMsg = jsonObject.getString("msg");
					toGetToken(Contants.EXPIRE_TOKEN);
				} else {
					// Codes other than 0 and the two token codes are reported as Contants.FAILURE,
					// not OTHER_ERROR, with the server's msg.
					callback.doFinished(Contants.FAILURE,
							jsonObject.getString("msg"));
				}
			} catch (JSONException e) {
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
		if (params == null) {
			params = new ArrayList<NameValuePair>();
		}
		params.add(basicNameValuePair);
	}

	// 获取token成功后继续请求数据操作
	@Override
	public void gotTokenFromBaseProSuccess(int errorNum) {
		// Resends using the req stored by the last sendRequest, with the unchanged params list.
		sendRequest(this.req);
	}

	// 获取token失败
	@Override
	public void gotTokenFromBaseProFail(int errorNum) {
		sendFailMsg(callback, errorNum, tokenErrorMsg);
	}


	private String req;
	@Override
	public void sendRequest(String req) {
		this.req=req;
		// methodName is a static field shared by every instance and names the endpoint for each
		// send and resend.
		RequestProtocolTask httpRequestTask = new RequestProtocolTask(
				methodName, params, this, req);
		Thread thread = new Thread(httpRequestTask);
		thread.start();
	}

	// 请求参数集合
	private List<NameValuePair> params;
}
