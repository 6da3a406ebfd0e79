/*
 * Sends the Sdk/userAddScore request on a background thread and turns the JSON reply into a single
 * doFinished call on the callback given at construction. Callers add form pairs with addParam,
 * then call sendRequest. sendRequest stores the req string so the request can be sent again after
 * a token step. A reply code of NO_TOKEN or EXPIRE_TOKEN saves the server msg in tokenErrorMsg and
 * hands off to toGetToken instead of reporting. gotTokenFromBaseProSuccess then resends, and
 * gotTokenFromBaseProFail reports through sendFailMsg with that saved msg.
 */
package com.garretix.sdk.protocol;

import com.garretix.sdk.common.Contants;
import com.garretix.sdk.common.IDispatcherCallback;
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
 * 增加积分
 */
public class AddScoreProtocol extends BaseProtocol implements DataProtocolInterface {
    private IDispatcherCallback callback;
    private String PARAM_METHOD_NAME = "Sdk/userAddScore";

    private List<NameValuePair> params;
    private String req;

    public AddScoreProtocol(IDispatcherCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResposeProcotolData(Object resp) {

        if (null != resp) {
            try {
                // The tokenizer checks the top-level value first, so a reply such as [1] or plain
                // text yields a non-object and falls to the FAILURE branch below instead of
                // throwing.
                Object json = new JSONTokener(resp.toString()).nextValue();
                if (json instanceof JSONObject) {
                    JSONObject obj = new JSONObject(resp.toString());
                    String codeStr = obj.getString("code");
                    int code = Integer.parseInt(codeStr);
                    // Example: {"code":"0"} reports 0 with a fixed success text. Every other
                    // non-token code reports FAILURE with the server's msg, which must be present
                    // or the JSONException path is taken.
                    if (code == 0 ) {
                        callback.doFinished(0,"成功");
                    }else if (Contants.NO_TOKEN == code){
                        tokenErrorMsg = obj.getString("msg");
                        toGetToken(Contants.NO_TOKEN);
                    }else if (Contants.EXPIRE_TOKEN == code){
                        tokenErrorMsg = obj.getString("msg");
                        toGetToken(Contants.EXPIRE_TOKEN);
                    }else {
                        callback.doFinished(Contants.FAILURE,obj.getString("msg"));
                    }
                } else {
                    callback.doFinished(Contants.FAILURE, "失败");
                }
            } catch (JSONException e) {
                callback.doFinished(Contants.FAILURE,"失败");
                e.printStackTrace();
            }
        } else {
            callback.doFinished(Contants.FAILURE,"网络错误");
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
