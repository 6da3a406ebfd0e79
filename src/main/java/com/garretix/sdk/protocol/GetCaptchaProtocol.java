/*
 * Sends the SmsCode/send request and reports the outcome through the callback, with distinct codes
 * for user-existence results. addParam collects pairs, sendRequest stores req and runs a
 * RequestProtocolTask on a new thread, and onResposeProcotolData maps the reply. NO_TOKEN and
 * EXPIRE_TOKEN replies save the msg and call toGetToken. After that, gotTokenFromBaseProSuccess
 * resends req or gotTokenFromBaseProFail reports the saved msg.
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

/**
 * 获取验证码
 */
public class GetCaptchaProtocol extends BaseProtocol implements DataProtocolInterface {
    private IDispatcherCallback callback;
    private ArrayList<NameValuePair> params;
    String PARAM_METHOD_NAME = "SmsCode/send";
    private String req;

    public GetCaptchaProtocol(IDispatcherCallback callback) {
        this.callback = callback;

    }

    @Override
    public void onResposeProcotolData(Object resp) {

        if (null != resp) {
            try {
                // The reply is parsed straight into an object, so an array or other non-object top
                // level throws JSONException and is reported as JSON_PARSE_ERROR.
                JSONObject obj = new JSONObject(resp.toString());
                String codeStr = obj.getString("code");
                int code = Integer.parseInt(codeStr);
                if (code == 0) {
                    callback.doFinished(0, "成功");
                } else if (Contants.NO_TOKEN == code){
                    tokenErrorMsg = obj.getString("msg");
                    toGetToken(Contants.NO_TOKEN);
                }else if (Contants.EXPIRE_TOKEN == code){
                    tokenErrorMsg = obj.getString("msg");
                    toGetToken(Contants.EXPIRE_TOKEN);
                }else if (Contants.NO_USER == code) {
                    callback.doFinished(Contants.NO_USER, obj.getString("msg"));
                } else if (Contants.HAVE_USER == code) {
                    callback.doFinished(Contants.HAVE_USER, obj.getString("msg"));

                } else {
                    callback.doFinished(Contants.OTHER_ERROR, obj.getString("msg"));
                }

            } catch (JSONException e) {
                callback.doFinished(Contants.JSON_PARSE_ERROR, "失败");
                e.printStackTrace();
            }
        } else {
            callback.doFinished(Contants.NETWORK_ERROR, "网络错误");
        }
    }

    @Override
    public void addParam(BasicNameValuePair param) {
        if (params == null) {
            params = new ArrayList<NameValuePair>();
        }
        params.add(param);
    }

    @Override
    public void sendRequest(String req) {
        // Stored so a resend after the token step uses the same req.
        this.req = req;
        RequestProtocolTask httpRequestTask = new RequestProtocolTask(
                PARAM_METHOD_NAME, params, this,req);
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
