/*
 * Fetches the user's account summary from User/getUserAccountInfo and hands a UserAccountInfo to
 * the callback. sendRequest saves req and runs a RequestProtocolTask on a new thread with this
 * object as handler; parameters must be added beforehand through addParam. On code 0 the data
 * object's uid, mobile, nickname, gold and score fill the result; the two token codes start a
 * token fetch, after which gotTokenFromBaseProSuccess resends the saved request.
 */
package com.garretix.sdk.protocol;

import com.garretix.sdk.common.Contants;
import com.garretix.sdk.common.IDispatcherCallback;
import com.garretix.sdk.pojo.UserAccountInfo;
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
 * 获取账户信息
 */
public class UserAccountInfoProtocol extends BaseProtocol implements
		DataProtocolInterface {

	private IDispatcherCallback callback;

	public UserAccountInfoProtocol(IDispatcherCallback callback) {
		this.callback = callback;
	}

	private String PARAM_METHOD_NAME = "User/getUserAccountInfo";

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

				if (code == 0) {
					UserAccountInfo userAccountInfo = new UserAccountInfo();
					// data is read as text and parsed again, replacing jsonObject, so the field
					// reads below come from the inner object.
					String data = jsonObject.getString("data");
					jsonObject = new JSONObject(data.toString());
					// Every field is read with getString, so a missing key throws JSONException
					// and the whole reply is reported as JSON_PARSE_ERROR rather than as a partial
					// object.
					userAccountInfo.setId(jsonObject.getString("uid"));
					userAccountInfo.setMobile(jsonObject.getString("mobile"));
					userAccountInfo
							.setNickname(jsonObject.getString("nickname"));
					userAccountInfo.setGold(jsonObject.getString("gold"));
					userAccountInfo.setScore(jsonObject.getString("score"));
					callback.doFinished(0, userAccountInfo);
				} else if (Contants.NO_TOKEN == code) { // token 错误时重新获取token
					// msg is stored in the inherited tokenErrorMsg for gotTokenFromBaseProFail to
					// report if the token fetch fails.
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
		// Parameters accumulate across calls and this class never clears them, so a token retry
		// sends the same list.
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
