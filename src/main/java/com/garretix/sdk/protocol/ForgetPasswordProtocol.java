/*
 * Sends the User/resetPassword request and, when the reply code is 0, reports a UserInfo filled
 * from the reply's data to the callback. Pairs go into params through addParam before sendRequest,
 * which stores req and runs a RequestProtocolTask on a new thread. Replies coded NO_TOKEN or
 * EXPIRE_TOKEN keep the server msg in tokenErrorMsg and call toGetToken. The two
 * gotTokenFromBasePro methods then either resend the saved req or report failure with that msg.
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
 * 忘记密码
 */
public class ForgetPasswordProtocol extends BaseProtocol implements DataProtocolInterface {

    private IDispatcherCallback callback;

    private String PARAM_METHOD_NAME = "User/resetPassword";

    private List<NameValuePair> params;
    private String req;


    public ForgetPasswordProtocol(IDispatcherCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResposeProcotolData(Object resp) {
        if (null != resp) {
            try {
                // Checking the top level with the tokenizer rejects an array or bare value without
                // an exception. That case and any JSONException both report JSON_PARSE_ERROR with
                // the same text.
                Object json = new JSONTokener(resp.toString()).nextValue();
                if (json instanceof JSONObject) {
                    JSONObject obj = new JSONObject(resp.toString());
                    String codeStr = obj.getString("code");
                    int code = Integer.parseInt(codeStr);
                    if (code == 0) {

                        // The success branch reads twelve user fields with getString, so a reply
                        // lacking any one of them, for example no gold key, ends in the catch
                        // below with JSON_PARSE_ERROR.
                        JSONObject data = new JSONObject(obj.getString("data"));

                        UserInfo user = new UserInfo();
                        user.setUid(data.getString("uid"));
                        user.setMobile(data.getString("mobile"));
                        user.setNickname(data.getString("nickname"));
                        user.setEmail(data.getString("email"));
                        user.setBirthday(data.getString("birthday"));
                        user.setGender(data.getString("gender"));
                        user.setLast_login_time(data.getString("last_login_time"));
                        user.setDays(data.getString("days"));
                        user.setCreate_time(data.getString("create_time"));
                        user.setStatus(data.getString("status"));
                        user.setScore(data.getString("score"));
                        user.setGold(data.getString("gold"));

                        callback.doFinished(0, user);
                    } else if (Contants.NO_TOKEN == code){
                        tokenErrorMsg = obj.getString("msg");
                        toGetToken(Contants.NO_TOKEN);
                    }else if (Contants.EXPIRE_TOKEN == code){
                        tokenErrorMsg = obj.getString("msg");
                        toGetToken(Contants.EXPIRE_TOKEN);
                    }else {
                        // Any code other than 0 and the two token codes is reported as OTHER_ERROR
                        // carrying the server's own msg.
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
        if (params == null) {
            params = new ArrayList<NameValuePair>();
        }
        params.add(param);

    }

    @Override
    public void sendRequest(String req) {
        // req is saved before the thread starts so gotTokenFromBaseProSuccess can send the same
        // request again.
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
