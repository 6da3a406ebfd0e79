/*
 * Posts the Sdk/gameNotify request and maps the reply to one doFinished call: 0 for success,
 * OTHER_ERROR with the server msg, JSON_PARSE_ERROR or NETWORK_ERROR. addParam builds up the form
 * pairs that sendRequest passes to a RequestProtocolTask running on a new thread. On NO_TOKEN or
 * EXPIRE_TOKEN the server msg is saved and toGetToken is called instead of reporting. The
 * gotTokenFromBasePro callbacks then resend the saved request or report that msg through
 * sendFailMsg.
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
 * 游戏通知
 */
public class GameNotifyProtocol extends BaseProtocol implements DataProtocolInterface {
    private IDispatcherCallback callback;

    private String PARAM_METHOD_NAME = "Sdk/gameNotify";

    private List<NameValuePair> params;
    private String req;

    public GameNotifyProtocol(IDispatcherCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResposeProcotolData(Object resp) {
        // A null reply is treated as a network failure, and a non-null one is converted with
        // toString before parsing.
        if (null != resp) {
            try {
                // The top level is checked to be an object first, so a reply like [] reports
                // JSON_PARSE_ERROR without reaching the code lookup.
                Object json = new JSONTokener(resp.toString()).nextValue();
                if (json instanceof JSONObject) {
                    JSONObject obj = new JSONObject(resp.toString());
                    String codeStr = obj.getString("code");
                    int code = Integer.parseInt(codeStr);
                    if (code == 0) {
                        callback.doFinished(0, "成功");
                    } else if (Contants.NO_TOKEN == code) {
                        tokenErrorMsg = obj.getString("msg");
                        toGetToken(Contants.NO_TOKEN);
                    } else if (Contants.EXPIRE_TOKEN == code) {
                        tokenErrorMsg = obj.getString("msg");
                        toGetToken(Contants.EXPIRE_TOKEN);
                    } else {
                        callback.doFinished(Contants.OTHER_ERROR, obj.getString("msg"));
                    }
                } else {
                    callback.doFinished(Contants.JSON_PARSE_ERROR, "失败");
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
        // Created on the first call; until then params is null and sendRequest passes it on as
        // null.
        if (params == null) {
            params = new ArrayList<NameValuePair>();
        }
        params.add(param);

    }

    @Override
    public void sendRequest(String req) {
        // Kept so gotTokenFromBaseProSuccess can resend with the same req.
        this.req = req;
        RequestProtocolTask httpRequestTask = new RequestProtocolTask(
                PARAM_METHOD_NAME, params, this ,req);
        Thread thread = new Thread(httpRequestTask);
        thread.start();
    }

    @Override
    public void gotTokenFromBaseProSuccess(int errorCode) {
        sendRequest(req);
    }

    @Override
    public void gotTokenFromBaseProFail(int errorCode) {
        // Reports failure with tokenErrorMsg as saved from the reply that started the token step.
        sendFailMsg(callback, errorCode, tokenErrorMsg);
    }
}
