/*
 * Sends the payment confirmation request on a worker thread and converts a zero-code reply into a
 * PayInfo. It takes uid, amount, order_number, order_sn, status and time from data. Other codes
 * become an error callback with the server message. The token codes store the message and defer to
 * the inherited toGetToken. The request text saved by sendRequest is resent by
 * gotTokenFromBaseProSuccess.
 */
package com.garretix.sdk.protocol;

import com.garretix.sdk.common.Contants;
import com.garretix.sdk.common.IDispatcherCallback;
import com.garretix.sdk.pojo.PayInfo;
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
 * 确认支付协议
 */
public class PaymentPayProtocol extends BaseProtocol implements DataProtocolInterface {

	private String PARAM_METHOD_NAME = "Sdk/paymentPay";
	private List<NameValuePair> params;
	private IDispatcherCallback callback;
	private String req;
	
	public PaymentPayProtocol(IDispatcherCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onResposeProcotolData(Object resp) {
		if (resp != null) {
			try {
				// The reply is parsed straight into a JSONObject without a JSONTokener pre-check.
				// An array or non-JSON reply throws JSONException here and is reported as a parse
				// error.
				JSONObject jsonObject = new JSONObject(resp.toString());
				// 获取错误代码
				String codeStr = jsonObject.getString("code");
				// The text code is turned into an int here; "0" becomes 0 and selects the PayInfo
				// branch.
				int code = Integer.parseInt(codeStr);
				if (code == 0) {
					// 获取数据
					JSONObject dataObject = new JSONObject(jsonObject.getString("data"));
					// 解析支付信息
					PayInfo payInfo = new PayInfo();
					// All six keys must be in data. One missing key throws JSONException, so the
					// caller sees JSON_PARSE_ERROR instead of an incomplete PayInfo.
					payInfo.setUid(dataObject.getString("uid"));
					payInfo.setAmount(dataObject.getString("amount"));
					payInfo.setOrder_number(dataObject.getString("order_number"));
					payInfo.setOrder_sn(dataObject.getString("order_sn"));
					payInfo.setStatus(dataObject.getString("status"));
					payInfo.setTime(dataObject.getString("time"));
					callback.doFinished(0, payInfo);
					
				} else if (Contants.NO_TOKEN == code) {
					// Holds the server text for gotTokenFromBaseProFail; no callback is made until
					// the token handling reports back.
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
		
		// Lazily created; a request sent without any addParam passes null params.
		if (params == null) {
			params = new ArrayList<NameValuePair>();
		}
		params.add(paramObj);
	}

	@Override
	public void sendRequest(String req) {
		// Saved so the same confirmation can be resent after a token refresh.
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
