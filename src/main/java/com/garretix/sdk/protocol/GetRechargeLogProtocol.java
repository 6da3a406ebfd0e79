/*
 * Requests the Sdk/paymentGetRechargeLog list and, on reply code 0, reports an ArrayList of
 * RechargeLog built from the data array. Callers add form pairs with addParam, then call
 * sendRequest, which keeps req and runs a RequestProtocolTask on its own thread with params.
 * NO_TOKEN and EXPIRE_TOKEN replies store the msg and call toGetToken. gotTokenFromBaseProSuccess
 * then resends the kept req, and gotTokenFromBaseProFail reports the stored msg through
 * sendFailMsg.
 */
package com.garretix.sdk.protocol;

import com.garretix.sdk.common.Contants;
import com.garretix.sdk.common.IDispatcherCallback;
import com.garretix.sdk.pojo.RechargeLog;
import com.garretix.sdk.protocollManager.BaseProtocol;
import com.garretix.sdk.protocollManager.DataProtocolInterface;
import com.garretix.sdk.protocollManager.RequestProtocolTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取充值记录
 */
public class GetRechargeLogProtocol extends BaseProtocol implements DataProtocolInterface {
    private IDispatcherCallback callback;
    List<NameValuePair> params;
    String PARAM_METHOD_NAME ="Sdk/paymentGetRechargeLog";
    private String req;

    public GetRechargeLogProtocol(IDispatcherCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResposeProcotolData(Object resp) {
        if (null != resp) {
            try {
                // The reply goes straight into a JSONObject, so a non-object top level or a
                // missing code key throws JSONException and reports JSON_PARSE_ERROR.
                JSONObject obj = new JSONObject(resp.toString());
                String codeStr = obj.getString("code");
                int code = Integer.parseInt(codeStr);
                if (code == 0){
                    JSONArray dataArray = obj.getJSONArray("data");
                    ArrayList<RechargeLog> data = new ArrayList<>();
                    // Rows are converted in array order, six string fields each, and one missing
                    // key anywhere discards all rows and reports JSON_PARSE_ERROR. Example: a data
                    // array of two complete rows reports code 0 with a list of size two.
                    for (int i = 0; i < dataArray.length(); i++) {
                        RechargeLog r = new RechargeLog();
                        JSONObject tmpobj = (JSONObject) dataArray.get(i);
                        r.setOrder_number(tmpobj.getString("order_number"));
                        r.setAmount(tmpobj.getString("amount"));
                        r.setPayment(tmpobj.getString("payment"));
                        r.setOrder_status(tmpobj.getString("order_status"));
                        r.setCreate_time(tmpobj.getString("create_time"));
                        r.setUpdate_time(tmpobj.getString("update_time"));
                        data.add(r);
                    }
                    callback.doFinished(0,data);
                } else if (Contants.NO_TOKEN == code){
                    tokenErrorMsg = obj.getString("msg");
                    toGetToken(Contants.NO_TOKEN);
                }else if (Contants.EXPIRE_TOKEN == code){
                    tokenErrorMsg = obj.getString("msg");
                    toGetToken(Contants.EXPIRE_TOKEN);
                }else {
                    // Codes other than 0 and the two token codes report OTHER_ERROR with the
                    // server msg.
                    callback.doFinished(Contants.OTHER_ERROR,obj.getString("msg"));
                }
            } catch (JSONException e) {
                callback.doFinished(Contants.JSON_PARSE_ERROR, "失败");
                e.printStackTrace();
            }
        } else {
            callback.doFinished(Contants.NETWORK_ERROR,"网络错误");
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
        // Resends with the same req and params list that produced the token-error reply.
        sendRequest(req);
    }

    @Override
    public void gotTokenFromBaseProFail(int errorCode) {
        sendFailMsg(callback, errorCode, tokenErrorMsg);
    }
}
