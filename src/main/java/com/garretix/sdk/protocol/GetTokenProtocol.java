/*
 * Wraps the token endpoint: parameters collected by addParam and the request text passed to
 * sendRequest go to a RequestProtocolTask on a new thread. onResposeProcotolData turns the reply
 * into one callback.doFinished call. On success that call gets a map of token, expires and uid;
 * otherwise it gets an error code and a message. The request text is kept so
 * gotTokenFromBaseProSuccess can send the same request again.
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
import org.json.JSONTokener;

/**
 * 获取token
 */
public class GetTokenProtocol extends BaseProtocol implements DataProtocolInterface{

	/**
	 * Endpoint name given to RequestProtocolTask. It is package-visible and not final, so code in
	 * the same package can change it before sendRequest.
	 */
	String PARAM_METHOD_NAME = "Auth/token";
	/**
	 * Stays null until the first addParam call, so sending without parameters hands null to the
	 * task.
	 */
	List<NameValuePair> params;
	private IDispatcherCallback callback;
	/**
	 * Saved by sendRequest so the identical request can be repeated after a token retry.
	 */
	private String req;
	public GetTokenProtocol(IDispatcherCallback callback){
		this.callback = callback;
	}

	@Override
	public void onResposeProcotolData(Object resp) {
		if (resp != null) {
			try {
				Object json = new JSONTokener(resp.toString()).nextValue();
				// Only a top-level JSON object is handled; a reply that parses to an array or a
				// bare value is reported as unreadable (20).
				if (json instanceof JSONObject) {
					JSONObject jsonObject = new JSONObject(resp.toString());
					// 获取错误代码
					String code = jsonObject.getString("code");
					// The code is compared as text, so only the exact strings "0" and "200006" get
					// their own branches; anything else, even "00", takes the generic error
					// branch.
					if (code.equals("0")) {
						// 获取数据
						JSONObject data = jsonObject.getJSONObject("data");
						HashMap<String,String> dataMap = new HashMap<>();
						// token, expires and uid must all be present in data. A missing key throws
						// JSONException, and the caller gets the parse error rather than a partial
						// map.
						dataMap.put("token", data.getString("token"));
						dataMap.put("expires", data.getString("expires"));
						dataMap.put("uid", data.getString("uid"));

						callback.doFinished(0, dataMap);

					}else if (code.equals("200006")) {
						callback.doFinished(Contants.IDENTIFICATION_ERROR, jsonObject.getString("msg"));
					} else {
						callback.doFinished(Contants.OTHER_ERROR,jsonObject.getString("msg"));
					}
				} else {
					callback.doFinished(Contants.JSON_PARSE_ERROR, "失败");
				}
			} catch (JSONException e) {
				callback.doFinished(Contants.JSON_PARSE_ERROR, "失败");
				e.printStackTrace();
			}
		}else {
			callback.doFinished(Contants.NETWORK_ERROR, "网络错误");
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
		this.req = req;
		RequestProtocolTask httpRequestTask = new RequestProtocolTask(
				PARAM_METHOD_NAME, params, this, req);
		// Each call starts its own thread. Calling again before a reply arrives starts a second
		// request and overwrites req.
		Thread thread = new Thread(httpRequestTask);
		thread.start();
	}

	@Override
	public void gotTokenFromBaseProSuccess(int errorCode) {
		// Repeats the request with the req saved by the last sendRequest and the same params list.
		sendRequest(req);
	}

	@Override
	public void gotTokenFromBaseProFail(int errorCode) {
		sendFailMsg(callback,errorCode,tokenErrorMsg);
	}
	
}
