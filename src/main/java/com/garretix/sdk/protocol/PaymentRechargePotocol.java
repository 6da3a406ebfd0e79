/*
 * Sends a recharge request and returns a map on success. The map holds the payment way, captured
 * earlier by addParam, plus trade, order_number and amount from the reply's data. The parameter
 * value named "payment" is remembered as a field, so it must be added before the reply arrives.
 * Token codes follow the shared pattern: the message is stored, then toGetToken runs, and the
 * retry reuses the saved req.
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
 * 充值协议
 */
public class PaymentRechargePotocol extends BaseProtocol implements
		DataProtocolInterface {

	private static final String PARAM_METHOD_NAME = "Sdk/paymentRecharge";
	private List<NameValuePair> params;
	private IDispatcherCallback callback;
	/**
	 * Holds the last parsed reply; each response overwrites it.
	 */
	private JSONObject jsonObject;
	/**
	 * Set only by addParam for a parameter named "payment"; if none was added, the success map
	 * carries null for payWay.
	 */
	private String payWay;
	private String req;

	public PaymentRechargePotocol(IDispatcherCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onResposeProcotolData(Object resp) {
		if (resp != null) {
			try {
				jsonObject = new JSONObject(resp.toString());
				// 获取错误代码
				String codeStr = jsonObject.getString("code");
				int code = Integer.parseInt(codeStr);
				if (code == 0) {
					JSONObject jb = jsonObject.getJSONObject("data");
					HashMap<String, String> ret = new HashMap<String, String>();
					String trade = jb.getString("trade");
					String order_number = jb.getString("order_number");
					String amount = jb.getString("amount");
					// payWay comes from the request, not the reply. For example, after
					// addParam(new BasicNameValuePair("payment", "x")) the map holds payWay "x".
					ret.put("payWay", payWay);
					ret.put("trade", trade);
					ret.put("order_number", order_number);
					ret.put("amount", amount);
					callback.doFinished(0, ret);
				} else if (Contants.NO_TOKEN == code) {
					// Saved before toGetToken so a token failure can report it through
					// sendFailMsg.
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

	@Override
	public void addParam(BasicNameValuePair paramObj) {
		if (params == null) {
			params = new ArrayList<NameValuePair>();
		}
		// If several "payment" parameters are added, the last value wins, but all of them stay in
		// params.
		if (paramObj.getName().equals("payment")) {
			payWay = paramObj.getValue();
		}
		params.add(paramObj);
	}

	@Override
	public void sendRequest(String req) {
		// Kept for gotTokenFromBaseProSuccess, which resends it unchanged.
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
		sendFailMsg(callback, errorCode, tokenErrorMsg);
	}

}
