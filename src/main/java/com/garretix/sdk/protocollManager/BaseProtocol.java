/*
 * Base for request protocols: it signs and sends parameter lists, and runs the token refresh that
 * subclasses start after a token error. startInvoke puts HTTP_REQUEST_URL in front of the path,
 * swaps in a fresh timestamp, sorts and joins the pairs through getStr, SHA1-hashes that string
 * and sends a GET or POST. toGetToken records an action code and asks Matrix for a token. The
 * shared callback then saves the token, or registers the device, and calls the subclass hook with
 * that same code.
 */
package com.garretix.sdk.protocollManager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.garretix.sdk.activitis.CPAPP;
import com.garretix.sdk.common.Contants;
import com.garretix.sdk.common.IDispatcherCallback;
import com.garretix.sdk.common.Matrix;
import com.garretix.sdk.http.HttpClientGET;
import com.garretix.sdk.http.HttpClientPOST;
import com.garretix.sdk.utils.DeviceTool;
import com.garretix.sdk.utils.LoginMessageDataUtils;
import com.garretix.sdk.utils.Sha1;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 基类
 */
public abstract class BaseProtocol {
	
	public static final String TAG = BaseProtocol.class.getSimpleName();
	private DataProtocolInterface procotolInterface;
	
	/** 上下文信息 */
	static Context context = CPAPP.getInstance();
	/**
	 * Initialized after context, which is declared first; putting this field above context would
	 * read a null context. The suffix is "@" followed by the app-key metadata value and ends every
	 * signed string.
	 */
	public static final String SIGNATURE = "@"+DeviceTool.getMetaData(context, Contants.GARRETIX_APPKEY);
	/**
	 * Read once at class load from the garretix.server system property, with a built-in default.
	 * requestURL is plain concatenation, so the slash between host and path must come from here or
	 * from the path.
	 */
	public static final String HTTP_REQUEST_URL = System.getProperty("garretix.server", "http://server.sdkhost.example/");
	public Handler mBaseProHandler;
	/**
	 * Holds the action code passed to toGetToken and hands it unchanged to both hooks, so the
	 * subclass knows which request to resume.
	 */
	public int mBaseProErrorNum;
	protected String tokenErrorMsg;
	/**
	 * Per-instance list; startInvoke works on whatever list it is given and changes it in place by
	 * sorting it and appending timestamp and signature.
	 */
	List<NameValuePair> params = new ArrayList<NameValuePair>();
	
	public DataProtocolInterface getProcotolInterface() {
		return procotolInterface;
	}

	public void setProcotolInterface(DataProtocolInterface procotolInterface) {
		this.procotolInterface = procotolInterface;
	}

	// -----------------------------------------------------------------------
	/**
	 * 保存token
	 * @param prop
	 */
	public void saveToken(HashMap<String, String> prop) {  
		String token =  prop.get("token");
		String uid = prop.get("uid");
		LoginMessageDataUtils.insertUID(context, uid);
		LoginMessageDataUtils.insertToken(context, token);
	}

	/**
	 * id 0 carries a map with token and uid. IDENTIFICATION_ERROR means no identify is registered
	 * yet, so the device is registered, the returned identify stored and success reported. Any
	 * other id reports failure. If registerDevice returns false because the subscriber id is null,
	 * neither hook is called.
	 */
	private IDispatcherCallback callback = new IDispatcherCallback() {

		@Override
		public void doFinished(int id, Serializable par) {
			switch (id) {
			case 0:
				HashMap<String, String> userpro = (HashMap<String, String>) par;
				saveToken(userpro);
				gotTokenFromBaseProSuccess(mBaseProErrorNum);
				break;
			case Contants.IDENTIFICATION_ERROR: // 未注册状态
				pm = ProtocolManager.getInstance();
				pm.registerDevice(context, DeviceTool.getUniqueId(context), DeviceTool.getSubscriberId(context),
						new IDispatcherCallback() {

							@Override
							public void doFinished(int id, Serializable par) {
								switch (id) {
								case 0:
									@SuppressWarnings("unchecked")
									Map<String, String> dataMap = (Map<String, String>) par;

									String didentify = dataMap.get(ProtocolManager.IDENTIFY);
									LoginMessageDataUtils.insertIdentify(context, didentify);
									gotTokenFromBaseProSuccess(mBaseProErrorNum);
									break;
								default:
									gotTokenFromBaseProFail(mBaseProErrorNum);
									break;

								}
							}
						});
				break;
			default:
				gotTokenFromBaseProFail(mBaseProErrorNum);
				break;
			}
		}
	};

	private ProtocolManager pm;

	/**
	 * 跟随每个子类判断
	 * @param action
	 */
	public void toGetToken(int action) {
		mBaseProErrorNum = action;
		String identify = LoginMessageDataUtils.getIdentify(context);
		Matrix.getToken(context, identify, callback);
	}

	// -----------------------------------------------------------------------
	public abstract void gotTokenFromBaseProSuccess(int baseAction);

	public abstract void gotTokenFromBaseProFail(int baseAction);

	/**
	 * Only NO_TOKEN and EXPIRE_TOKEN are mapped to UIdataPortManager codes; for any other code no
	 * message is sent.
	 */
	protected void sendFailMsg(Handler hander, int code, String msg) {
		Message hmsg = null;
		if (Contants.NO_TOKEN == code) { // token获取失败
			hmsg = hander.obtainMessage(UIdataPortManager.NO_TOKEN);
		} else if (Contants.EXPIRE_TOKEN == code) {// Token失效
			hmsg = hander.obtainMessage(UIdataPortManager.EXPIRE_TOKEN);
		} 
		if (hmsg != null){
			hmsg.obj = msg;
			hander.sendMessage(hmsg);
		}
	}
	protected void sendFailMsg(IDispatcherCallback callback , int code, String msg) {
		callback.doFinished(code, msg);
	}
	/***
	 * 启动http或https请求调用
	 * 
	 * @param URL
	 *            请求的接口路径
	 * @param params
	 *            请求的参数
	 * @param type
	 *            请求的方式
	 * @return
	 * @throws UnsupportedEncodingException 
	 */
	public static Object startInvoke(String URL, List<NameValuePair> params,
			String type) throws UnsupportedEncodingException {
		String requestURL = HTTP_REQUEST_URL + URL;
		// 处理请求的参数
		for (int i = 0; i < params.size(); i++) {
			if ("timestamp".equals(params.get(i).getName())) {
				params.remove(new BasicNameValuePair("timestamp", params.get(i)
						.getValue()));
			}
			if ("signature".equals(params.get(i).getName())) {
				params.remove(new BasicNameValuePair("signature", params.get(i)
						.getValue()));
			}
		}
		// 当前时间戳
		params.add(new BasicNameValuePair("timestamp", String.valueOf(System
				.currentTimeMillis() / 1000)));
		String str = getStr(params);

		// 签名值
		String sign = Sha1.SHA1(str);
		params.add(new BasicNameValuePair("signature", sign));
		Object res = null;
		// Case-sensitive: only the exact string "get" selects GET; "post", "POST" or anything else
		// goes to POST.
		if ("get".equals(type)) {
			HttpClientGET hcg = HttpClientGET.getInstance();
			res = hcg.excuteHttpConnectionGet(requestURL, params);
		} else {
			HttpClientPOST hcp = HttpClientPOST.getInstance();
			res = hcp.excuteHttpConnectionPost(requestURL, params);
		}
		return res;
	}

	/***
	 * 将key和value连成字符串
	 * 
	 * @param params
	 * @return
	 */
	public static String getStr(List<NameValuePair> params)
			throws UnsupportedEncodingException {
		// Orders by name, then by value for equal names, so the signed string does not depend on
		// the order of addParam calls.
		Comparator<NameValuePair> comparator = new Comparator<NameValuePair>() {
			@Override
			public int compare(NameValuePair obj1, NameValuePair obj2) {
				int num = obj1.getName().compareTo(obj2.getName());
				if (num == 0) {
					num = obj1.getValue().compareTo(obj2.getValue());
				}
				return num;
			}
		};
		Collections.sort(params, comparator);
		StringBuilder sb = new StringBuilder();
		// Example: pairs b=2 and a="x y" give "a=x+y&b=2&"; a null value is encoded as an empty
		// string.
		for (int i = 0; i < params.size(); i++) {
			sb.append(
					params.get(i).getName()
							+ "="
							+ URLEncoder.encode(
									(params.get(i).getValue() == null) ? ""
											: params.get(i).getValue(), "UTF-8"))
					.append("&");
		}
		// Drops the trailing '&'. An empty list would make this index -1 and throw, which
		// startInvoke avoids by always adding timestamp first.
		sb.deleteCharAt(sb.length() - 1);
		sb.append(SIGNATURE);
		String str = sb.toString();
		sb = null;
		return str;
	}
}
