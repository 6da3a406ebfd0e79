/*
 * Shows the user's coin balance against a game order amount, lets the user pay from that balance
 * or through one of four payment channels, and reports one outcome to the IDispatcherCallback
 * passed in the launching Intent. onCreate reads the order from the Intent and fetches the
 * balance, and useBalance then decides between the channel buttons and a direct pay button. A
 * channel click creates a recharge order through ProtocolManager, the reply is routed by payWay,
 * each channel ends in getPayResult, and a verified payment calls paymentPay to settle the game
 * order. All UI changes pass through mHandler, and isRecharged records that an outcome was already
 * reported.
 */
package com.garretix.sdk.activitis;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garretix.sdk.alipay.MobileSecurePayHelper;
import com.garretix.sdk.alipay.MobileSecurePayer;
import com.garretix.sdk.common.Contants;
import com.garretix.sdk.common.IDispatcherCallback;
import com.garretix.sdk.common.Matrix;
import com.garretix.sdk.pojo.PayInfo;
import com.garretix.sdk.pojo.UserAccountInfo;
import com.garretix.sdk.protocollManager.ProtocolManager;
import com.garretix.sdk.utils.CommonUtil;
import com.garretix.sdk.utils.DeviceTool;
import com.garretix.sdk.utils.LoginMessageDataUtils;
import com.unionpay.UPPayAssistEx;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;

/**
 * 用户购币activity
 */
@SuppressLint("ShowToast")
public class UserPayActivity extends Activity {
   /**
    * Used both for the PendingIntent sent with the SMS and for the IntentFilter registered in
    * onResume; both must use the same string or SMSSendResultReceiver never hears the send result.
    */
   private String SENT_SMS_ACTION = "SENT_SMS_ACTION";
   public static final int UserPay_RESULT_CODE = 4;
   private final int requestCode = 888;
   protected static final int USER_PAY_TRATNO = 292;
   public static final int ALI_ORDER_INFO = 293;
   protected static final int RESULT_CHECKER = 294;
   /**
    * Request code for YeePayActivity; onActivityResult acts on it only when the returned Intent is
    * null, because a non-null Intent is taken by the pay_result branch first.
    */
   public static final int YEEPAY_REQUEST_RESULT = 295;
   public static final int UNIONPAY_REQUEST_RESULT = 304;
   public static final int RECHARGE_RESULT = 307;
   /**
    * Return values of UPPayAssistEx.startPay that make sendPayRequestCallback post message 7, the
    * plugin install prompt.
    */
   private static final int PLUGIN_NOT_INSTALLED = -1;
   private static final int PLUGIN_NEED_UPGRADE = 2;
   private Context context;
   private Intent intent;
   private String uid;
   private String amount;
   private String info;
   private TextView balance;
   private TextView userName;
   private ImageButton alipay;// 支付宝
   private ImageButton smsPay;// 短信支付
   private ImageButton yeepay;// 易宝支付
   private ImageButton chinaUnionpay;
   private ImageButton rechargeClose;// 关闭
   /**
    * Set true once an outcome has been reported or the user has dismissed a prompt; onDestroy
    * reports a failure only while it is still false.
    */
   private boolean isRecharged;
   private String userNameStr;
   /**
    * Amount still to pay after the optional balance deduction, formatted by useBalance with two
    * decimals; it is sent to paymentRecharge and matched against the SMS amount list, while amount
    * keeps the full order value.
    */
   private String amountStr;
   private ProgressDialog mDialog;
   private String balanceStr;
   /**
    * Recharge order number returned by paymentRecharge and used for getPayResult;
    * game_order_number comes from the Intent and is used only by paymentPay.
    */
   private String order_number;
   private String game_order_number;
   /**
    * Channel-specific payload from the server: the order string for MobileSecurePayer, the tn for
    * UPPayAssistEx, the uri for YeePayActivity, or the SMS body.
    */
   private String orderTrade;
   private HashMap<String, String> orderInfo;
   /**
    * View ids resolved by name at runtime in initViews and compared against the clicked view's id
    * in mOnClickListener.
    */
   private int rechargeCloseId;
   private int alipayId;
   private int yeepayId;
   private int chinaUnionpayId;
   private int smsPayId;
   private LinearLayout recharge_way;
   private CheckBox use_balance;
   private TextView recharg_money;
   private Button recharge_button;
   /**
    * Passed unchanged as the mode argument of UPPayAssistEx.startPay.
    */
   private String mMode = "00";
   protected String failMsg;
   private ProtocolManager pm;
   private IDispatcherCallback mCallback;
   /**
    * Status text parsed from the mobile pay result in message 1 and read later by
    * alipayResultCallback once the server has verified the order.
    */
   private String tradeStatus;
   private String ret;
   /**
    * Channel code "0", "1", "2" or "5", set on click and then replaced by the value in the server
    * reply.
    */
   private String payWay;
   private SMSSendResultReceiver sendReceiver;

   /**
    * Created on the main thread with the Activity, so posting here lets callbacks and helpers
    * update views from any thread. Codes: 0 toast, 1 mobile pay result, 2 hide progress, 3
    * balance, 4 start mobile pay, 5 success, 6 failure, 7 plugin prompt, 11 show progress.
    */
   @SuppressLint("HandlerLeak")
   private Handler mHandler = new Handler() {

      @Override
      public void handleMessage(Message msg) {
         switch (msg.what) {
            case 7: {
               // 银联支付控件未安装或需要升级
               AlertDialog.Builder builder = new AlertDialog.Builder(
                     UserPayActivity.this);
               builder.setTitle("提示");
               builder.setMessage("完成购买需要安装银联支付控件，是否安装？");

               // This button opens a download page in a browser through ACTION_VIEW and leaves
               // isRecharged unchanged.
               builder.setNegativeButton("确定",
                     new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                           Intent intent = new Intent();
                           intent.setAction("android.intent.action.VIEW");
                           intent.setData(Uri.parse("http://mobile.unionpay.com/getclient?platform=android&type=securepayplugin"));
                           UserPayActivity.this.startActivity(intent);
                           dialog.dismiss();
                        }
                     });
               // Only marks isRecharged, so closing the activity afterwards does not report a
               // second failure.
               builder.setPositiveButton("取消",
                     new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                           isRecharged = true;
                           dialog.dismiss();
                        }
                     });
               builder.create().show();
               break;
            }
            case 4:
               startSdkToPayForAil(orderTrade);
               break;

            // msg.obj is the result string that MobileSecurePayer posts with what 1, the code
            // startSdkToPayForAil passes to it.
            case 1:
               dismissDialog();
               ret = (String) msg.obj;
               try {
                  // Takes the text between "resultStatus={" and "};memo="; for
                  // "resultStatus={6001};memo={x}" the start index is 0 + 14 = 14, the end is 18,
                  // and the status is "6001".
                  tradeStatus = "resultStatus={";
                  int statusStart = ret.indexOf("resultStatus=");
                  statusStart += tradeStatus.length();
                  int statusEnd = ret.indexOf("};memo=");
                  // With no "};memo=" marker the result is treated as a cancel rather than parsed.
                  if (statusEnd == -1) {
                     Toast.makeText(UserPayActivity.this, "支付取消",
                           Toast.LENGTH_SHORT).show();
                     isRecharged = true;
                     mySendMsg(Contants.CANCEL, "支付取消");
                  } else {
                     tradeStatus = ret.substring(statusStart, statusEnd);
                     if (tradeStatus.equals("6001")) {
                        Toast.makeText(UserPayActivity.this, "支付取消",
                              Toast.LENGTH_SHORT).show();
                        isRecharged = true;
                        mySendMsg(Contants.CANCEL, "支付取消");
                        return;
                     }
                     // Any other status goes to server verification; tradeStatus is kept so
                     // alipayResultCallback can check it after the reply.
                     getPayResult(order_number, alipayResultCallback);
                  }
               } catch (Exception e) {
                  // Any parse exception falls back to the text between "memo={" and
                  // "};resultStatus={" and reports it as a FAILURE.
                  e.printStackTrace();
                  int memoStart = ret.indexOf("memo={");
                  memoStart += "memo={".length();
                  int memoEnd = ret.indexOf("};resultStatus={");
                  String memoString = ret.substring(memoStart, memoEnd);
                  showToast(memoString);
                  isRecharged = true;
                  mySendMsg(Contants.FAILURE, memoString);
               }
               break;
            case 3:
               String gold = (String) msg.obj;
               balanceStr = gold;
               balance.setText(balanceStr);
               useBalance();
               break;
            case 2:
               if (mDialog != null && mDialog.isShowing()) {
                  mDialog.dismiss();
               }
               break;
            case 0:
               String text0 = (String) msg.obj;
               Toast.makeText(context, text0, Toast.LENGTH_SHORT).show();
               break;
            case 5:
               dismissDialog();
               showToast("支付成功");
               mySendMsg(0, "支付成功");
               finish();
               break;
            case 6:
               dismissDialog();
               int errorCode = msg.arg1;
               ret = (String) msg.obj;
               showToast(ret);
               mySendMsg(errorCode, ret);
               break;
            // One ProgressDialog is created lazily and reused; later calls only change its message
            // and show it if hidden.
            case 11:
               String text1 = (String) msg.obj;
               if (mDialog == null) {
                  mDialog = new ProgressDialog(context);
                  mDialog.setIndeterminate(true);
                  mDialog.setCancelable(true);
               }
               mDialog.setMessage(text1);
               if (!mDialog.isShowing())
                  mDialog.show();
               break;
            // Unknown codes are handled as a failed operation and reported to the caller.
            default:
               dismissDialog();
               showToast("操作失败");
               isRecharged = true;
               mySendMsg(Contants.FAILURE, "操作失败");
               super.handleMessage(msg);
               break;
         }
      }

   };
   /**
    * Receives the result of Matrix.getUserAccountInfo; on success the gold string goes to the
    * handler through setBalance, and each error is reported and marks isRecharged while the
    * activity stays open.
    */
   private IDispatcherCallback getUserCoinCallback = new IDispatcherCallback() {
      @Override
      public void doFinished(int errorCode, Serializable resultObj) {
         dismissDialog();
         switch (errorCode) {
            case 0: {
               UserAccountInfo userAccountInfo = (UserAccountInfo) resultObj;
               setBalance(userAccountInfo.getGold());
            }
               break;
            case Contants.TIMEOUT_ERROR:
               showToast("请求超时");
               isRecharged = true;
               mySendMsg(Contants.TIMEOUT_ERROR, "请求超时");
               break;
            case Contants.NETWORK_ERROR:
               showToast("网络错误");
               isRecharged = true;
               mySendMsg(Contants.NETWORK_ERROR, "网络错误");
               break;
            default:
               showToast("操作失败");
               isRecharged = true;
               mySendMsg(Contants.FAILURE, "操作失败");
               break;
         }
      }
   };
   /**
    * Verification reply for the mobile pay channel: an empty, cancelled or unpaid order status is
    * a failure, and otherwise only a parsed tradeStatus of exactly "9000" goes on to paymentPay.
    */
   private IDispatcherCallback alipayResultCallback = new IDispatcherCallback() {
      @Override
      public void doFinished(int errorCode, Serializable resultObj) {
         dismissDialog();
         switch (errorCode) {
            case 0: {
               String order_status = (String) resultObj;
               if (TextUtils.isEmpty(order_status)
                     || order_status.equals(Contants.ORDER_STATUS_CANCEL) || order_status.equals(Contants.ORDER_STATUS_PAID_NO)) {
                  showToast("支付失败");
                  isRecharged = true;
                  mySendMsg(Contants.FAILURE, "支付失败");
               } else {
                  if (tradeStatus.equals("9000")) {
                     isRecharged = true;
                        paymentPay();
                  } else {
                     showToast("支付失败");
                     isRecharged = true;
                     mySendMsg(Contants.FAILURE, "支付失败");
                  }
               }
            }
               break;
            case Contants.TIMEOUT_ERROR:
               showToast("请求超时");
               isRecharged = true;
               mySendMsg(Contants.TIMEOUT_ERROR, "请求超时");
               break;
            case Contants.NETWORK_ERROR:
               showToast("网络错误");
               isRecharged = true;
               mySendMsg(Contants.NETWORK_ERROR, "网络错误");
               break;
            default:
               showToast("操作失败");
               isRecharged = true;
               mySendMsg(Contants.FAILURE, "操作失败");
               break;
         }
      }
   };
   /**
    * Verification reply for the UnionPay plugin, YeePay and SMS channels; only a status equal to
    * ORDER_STATUS_PAID goes on to paymentPay.
    */
   private IDispatcherCallback otherResultCallback = new IDispatcherCallback() {

      @Override
      public void doFinished(int errorCode, Serializable resultObj) {
         dismissDialog();
         switch (errorCode) {
            case 0: {
               String payStatus = (String) resultObj;
               if (payStatus.equals(Contants.ORDER_STATUS_PAID)) {
                  isRecharged = true;
                     paymentPay();
               } else {
                  isRecharged = true;
                  showToast("支付失败");
                  mySendMsg(Contants.FAILURE, "支付失败");
               }
            }
               break;
            case Contants.CANCEL:
               isRecharged = true;
               showToast("支付取消");
               mySendMsg(Contants.CANCEL, "支付取消");
               break;
            case Contants.TIMEOUT_ERROR:
               showToast("请求超时");
               isRecharged = true;
               mySendMsg(Contants.TIMEOUT_ERROR, "请求超时");
               break;
            case Contants.NETWORK_ERROR:
               showToast("网络错误");
               isRecharged = true;
               mySendMsg(Contants.NETWORK_ERROR, "网络错误");
               break;
            default:
               showToast("操作失败");
               isRecharged = true;
               mySendMsg(Contants.FAILURE, "操作失败");
               break;
         }
      }
   };
   /**
    * Receives the created recharge order as a map with "order_number", "trade" and "payWay" keys
    * and starts the matching channel; at most one of the payWay checks matches, and an unknown
    * payWay starts nothing.
    */
   private IDispatcherCallback sendPayRequestCallback = new IDispatcherCallback() {

      @Override
      public void doFinished(int errorCode, Serializable resultObj) {
         dismissDialog();
         switch (errorCode) {
            case 0:
               orderInfo = (HashMap<String, String>) resultObj;
               order_number = orderInfo.get("order_number");
               orderTrade = orderInfo.get("trade");
               payWay = orderInfo.get("payWay");
               if ("0".equals(payWay)) {
                  payForAil(orderTrade);
               }
               if ("1".equals(payWay)) {
                  String tn = orderTrade;
                  if (tn != null && !tn.equals("")) {
                     // Return values other than the two plugin codes mean the plugin took over;
                     // its result comes back through onActivityResult.
                     int retInt = UPPayAssistEx.startPay(UserPayActivity.this, null,
                           null, tn, mMode);
                     if (retInt == PLUGIN_NEED_UPGRADE || retInt == PLUGIN_NOT_INSTALLED) {
                        Message msg = mHandler.obtainMessage(7);
                        mHandler.sendMessage(msg);
                     }
                  } else {
                     // An empty tn starts no payment; the dialog only marks isRecharged when
                     // dismissed.
                     AlertDialog.Builder builder = new AlertDialog.Builder(
                           UserPayActivity.this);
                     builder.setTitle("提示");
                     builder.setMessage("网络连接失败,请重试!");
                     builder.setNegativeButton("确定",
                           new DialogInterface.OnClickListener() {
                              @Override
                              public void onClick(DialogInterface dialog,
                                                  int which) {
                                 isRecharged = true;
                                 dialog.dismiss();
                              }
                           });
                     builder.create().show();
                  }

               }
               if ("2".equals(payWay)) {
                  Intent intent = new Intent(UserPayActivity.this,
                        YeePayActivity.class);
                  intent.putExtra("uri", orderTrade);
                  startActivityForResult(intent, YEEPAY_REQUEST_RESULT);
               }
               // The progress dialog stays up while the SMS is sent; the result arrives through
               // SMSSendResultReceiver.
               if ("5".equals(payWay)) {
                  showDialog("请稍后...");
                  payForSMS(orderTrade);
               }
               break;
            case Contants.NETWORK_ERROR:
               isRecharged = true;
               showToast("网络错误");
               mySendMsg(Contants.NETWORK_ERROR, "网络错误");
               break;
            case Contants.TIMEOUT_ERROR:
               showToast("请求超时");
               isRecharged = true;
               mySendMsg(Contants.TIMEOUT_ERROR, "请求超时");
               break;
            default:
               showToast("操作失败");
               isRecharged = true;
               mySendMsg(Contants.FAILURE, "操作失败");
               break;
         }
      }
   };

   /**
    * Handles three returns: request 888 with result 88888 only shows the returned extras; any
    * non-null Intent is read as a pay_result of success, fail or cancel; and YeePay's code
    * triggers verification.
    */
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      String str, msg = "";
      if (888 == requestCode
            && resultCode == 88888) {
         msg = resultCode + "  " + data.getStringExtra("resultMessage") + "retCode" + data.getStringExtra("resultCode");
         showToast(msg);
      } else if (data != null) {
         // fail and cancel are reported at once, while success is reported only after verification
         // and paymentPay, started from the dialog button.
         str = data.getExtras().getString("pay_result");
         if (str.equalsIgnoreCase("success")) {
            msg = "支付成功";
         } else if (str.equalsIgnoreCase("fail")) {
            msg = "支付失败";
            mySendMsg(Contants.FAILURE, msg);
         } else if (str.equalsIgnoreCase("cancel")) {
            msg = "支付取消";
            mySendMsg(Contants.CANCEL, msg);
         }
         AlertDialog.Builder builder = new AlertDialog.Builder(UserPayActivity.this);
         builder.setTitle("支付结果");
         builder.setMessage(msg);
         builder.setInverseBackgroundForced(true);
         builder.setNegativeButton("确定",
               new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog,
                                      int which) {
                     // Verification waits until the user taps the button on the result dialog.
                     if (str.equalsIgnoreCase("success")) {
                        getPayResult(order_number, otherResultCallback);
                     }
                     dialog.dismiss();
                  }
               });
         builder.create().show();
         isRecharged = true;
      } else if (requestCode == YEEPAY_REQUEST_RESULT
            && resultCode == Contants.COMMON_SESULT_CODE) {
         // Verification of a YeePay order, reached only with a null result Intent.
         getPayResult(order_number, otherResultCallback);
      }
   }

   /**
    * Sends orderTrade as the body of a text message to a fixed number; the one-shot broadcast with
    * SENT_SMS_ACTION reports whether the send succeeded.
    */
   private void payForSMS(String orderTrades) {
      String content = orderTrades;
      String phone = "1065556599916";
      SmsManager smsManager = SmsManager.getDefault();
      Intent itSend = new Intent(SENT_SMS_ACTION);
      PendingIntent mSendPI = PendingIntent.getBroadcast(getApplicationContext(), 7, itSend, PendingIntent.FLAG_ONE_SHOT);
      smsManager.sendTextMessage(phone, null, content, mSendPI, null);
   }

   /**
    * On a successful send, waits 3000 ms before asking the server whether the order is paid; any
    * other result code shows a toast without reporting to the caller.
    */
   class SMSSendResultReceiver extends BroadcastReceiver {

      @Override
      public void onReceive(Context context, Intent intent) {

         switch (getResultCode()) {
            case Activity.RESULT_OK:
               mHandler.postDelayed(new Runnable() {
                  @Override
                  public void run() {
                     getPayResult(order_number, otherResultCallback);
                  }
               }, 3000);
               break;
            default:
               showToast("短信支付失败");
               break;
         }
      }
   }

   /**
    * The argument is not used; case 4 reads the orderTrade field, which sendPayRequestCallback set
    * just before.
    */
   private void payForAil(String orderTrade) {
      Message msg = mHandler.obtainMessage(4);
      mHandler.sendMessage(msg);
   }

   /**
    * The balance string is applied on the handler, which also calls useBalance to recompute the
    * amount due.
    */
   private void setBalance(String gold) {
      Message msg = mHandler.obtainMessage(3);
      msg.obj = gold;
      mHandler.sendMessage(msg);
   }

   /**
    * Replaces any current progress text with the verification message, then asks the server for
    * the order status; the callback decides what follows.
    */
   private void getPayResult(String order_id, IDispatcherCallback callback) {
      dismissDialog();
      showDialog("验签中...");
      if (pm == null) {
         pm = ProtocolManager.getInstance();
      }
      pm.getPayResult(callback, order_id);
   }

   /**
    * Back closes the activity; onDestroy then reports a failure unless an outcome was already
    * sent.
    */
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      if (keyCode == KeyEvent.KEYCODE_BACK) {
         finish();
         return true;
      }
      return super.onKeyDown(keyCode, event);
   }

   /**
    * Maps each button to its payWay code and creates a recharge order; the SMS button first checks
    * the SIM and amount and asks for confirmation.
    */
   private View.OnClickListener mOnClickListener = new View.OnClickListener() {

      @Override
      public void onClick(View v) {
         int id = v.getId();
         if (id == rechargeCloseId) {
            finish();
         } else if (id == alipayId) {
            payWay = "0";
            sendPayRequest(payWay, sendPayRequestCallback);
         } else if (id == yeepayId) {
            payWay = "2";
            sendPayRequest(payWay, sendPayRequestCallback);
         } else if (id == chinaUnionpayId) {
            payWay = "1";
            sendPayRequest(payWay, sendPayRequestCallback);
         } else if (id == smsPayId) {
            conformWopay();
         }
      }
   };

   /**
    * Sends amountStr, the remainder after any balance deduction, not the full amount; the game
    * code is read from manifest metadata under Contants.GARRETIX_APPID.
    */
   private void sendPayRequest(String pay_way, IDispatcherCallback callback) {
      dismissDialog();
      showDialog("创建订单...");
      if (pm == null) {
         pm = ProtocolManager.getInstance();
      }
      String game_code = DeviceTool.getMetaData(this, Contants.GARRETIX_APPID);
      pm.paymentRecharge(uid, amountStr, pay_way, game_code, callback);
   }

   /**
    * Requires a subscriber id and an amount from a fixed list, then asks the user to confirm
    * before creating the SMS order.
    */
   private void conformWopay() {
      if (DeviceTool.getSubscriberId(this) == null) {
         showToast("请检查SIM卡...");
         return;
      }
      String[] woPay = new String[]{"1.00", "2.00", "5.00", "8.00", "10.00",
         "20.00", "30.00"};
      // binarySearch compares with String.compareTo, so the array must be in string order ("1.00",
      // "10.00", "2.00", ...) rather than numeric order.
      Arrays.sort(woPay);
      // Works because useBalance formats amountStr with two decimals: a remainder of 5 becomes
      // "5.00" and matches, while "4.50" is not found and is rejected.
      int pos = Arrays.binarySearch(woPay, amountStr);
      if (pos < 0) {
         showToast("短信支付支持金额：\n1、2、5、8、10、20、30元。");
         return;
      }
      LayoutInflater li = getLayoutInflater();
      int liid = ResourcesIdFactoryUtils.getLayoutId(getApplicationContext(), "cpsdk_wopay_dialog");
      View v = li.inflate(liid, null);
      TextView jiage = (TextView) v.findViewById(ResourcesIdFactoryUtils.getId(
         getApplicationContext(), "wopay_jiage"));
      jiage.setText(amountStr + "元");
      new AlertDialog.Builder(context).setTitle("支付确认").setView(v).setPositiveButton("确定", new DialogInterface.OnClickListener() {
         public void onClick(DialogInterface dialog, int which) {
            payWay = "5";
            sendPayRequest(payWay, sendPayRequestCallback);
         }
      }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
         public void onClick(DialogInterface dialog, int which) {
         }
      }).setCancelable(false).show();
   }

   /**
    * Starts the balance request whose callback fills the balance view and calls useBalance.
    */
   private void getUserCoin() {
      showDialog("查询余额...");
      Matrix.getUserAccountInfo(this, uid, getUserCoinCallback);
   }

   /**
    * Example: amount "10" and balance "3.5" with the box checked gives 6.50, so the channel
    * buttons show; a balance of "12" gives -2, clamped to 0, so amountStr is "0.00" and only the
    * direct pay button shows.
    */
   private void useBalance() {
      double total = getDoubleFromStr(amount);
      double balanceValue = getDoubleFromStr(balanceStr);
      double toPay = 0;
      if (use_balance.isChecked()) {
         toPay = total - balanceValue;
      } else {
         toPay = total;
      }
      if (toPay > 0) {
         recharge_way.setVisibility(View.VISIBLE);
         recharge_button.setVisibility(View.GONE);
      } else {
         recharge_way.setVisibility(View.GONE);
         recharge_button.setVisibility(View.VISIBLE);
         toPay = 0;
      }
      amountStr = String.format("%.2f", toPay);
      recharg_money.setText(amountStr);
   }

   /**
    * Any parse failure, including null, yields 0, so an unreadable balance counts as zero.
    */
   private double getDoubleFromStr(String str) {
      double d = 0;
      try {
         d = CommonUtil.String2Double(str);
      } catch (Exception e) {

      }
      return d;
   }

   /**
    * Returns without reporting anything when detectMobile_sp returns false; otherwise the result
    * is posted to mHandler with code 1.
    */
   private void startSdkToPayForAil(String orderInfo) {
      MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(this);
      boolean isMobileSpExist = mspHelper.detectMobile_sp();
      if (!isMobileSpExist) {
         return;
      }
      MobileSecurePayer msp = new MobileSecurePayer();
      // 调用pay方法
      msp.pay(orderInfo, mHandler, 1, this);
   }

   /**
    * initViews must run before initData, because the balance callback ends in useBalance, which
    * reads the views.
    */
   @SuppressLint("NewApi")
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The touch-outside setting below keeps a tap outside the window from finishing the
      // activity.
      isRecharged = false;
      context = this;
      int layoutId = ResourcesIdFactoryUtils.getLayoutId(getApplicationContext(), "cpsdk_recharge_immediately");
      setContentView(layoutId);
      setFinishOnTouchOutside(false);
      initViews();
      initData();
   }

   /**
    * Resolves view ids by resource name at runtime and wires the listeners; the account line shows
    * the number from LoginMessageDataUtils.getTelNum.
    */
   private void initViews() {

      rechargeCloseId = ResourcesIdFactoryUtils.getId(getApplicationContext(), "ib_close");
      alipayId = ResourcesIdFactoryUtils.getId(getApplicationContext(), "ib_recharge_zhifubao");
      yeepayId = ResourcesIdFactoryUtils.getId(getApplicationContext(), "ib_recharge_yibao");
      smsPayId = ResourcesIdFactoryUtils.getId(getApplicationContext(), "ib_recharge_smspay");
      chinaUnionpayId = ResourcesIdFactoryUtils.getId(getApplicationContext(), "ib_recharge_chinaunionpay");

      recharge_way = (LinearLayout) findViewById(ResourcesIdFactoryUtils.getId(
         getApplicationContext(), "recharge_layout4"));

      userName = (TextView) findViewById(ResourcesIdFactoryUtils.getId(getApplicationContext(), "recharge_user_name"));
      balance = (TextView) findViewById(ResourcesIdFactoryUtils.getId(getApplicationContext(), "recharg_balance"));
      use_balance = (CheckBox) findViewById(ResourcesIdFactoryUtils.getId(getApplicationContext(), "use_balance"));
      recharg_money = (TextView) findViewById(ResourcesIdFactoryUtils.getId(getApplicationContext(), "recharg_money"));
      recharge_button = (Button) findViewById(ResourcesIdFactoryUtils.getId(getApplicationContext(), "recharge_button"));

      alipay = (ImageButton) findViewById(alipayId);
      rechargeClose = (ImageButton) findViewById(rechargeCloseId);
      yeepay = (ImageButton) findViewById(yeepayId);
      smsPay = (ImageButton) findViewById(smsPayId);
      chinaUnionpay = (ImageButton) findViewById(chinaUnionpayId);

      rechargeClose.setOnClickListener(mOnClickListener);
      userNameStr = LoginMessageDataUtils.getTelNum(this);

      userName.setText("账户:" + userNameStr);

      alipay.setOnClickListener(mOnClickListener);

      yeepay.setOnClickListener(mOnClickListener);
      smsPay.setOnClickListener(mOnClickListener);
      chinaUnionpay.setOnClickListener(mOnClickListener);
      use_balance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

         @Override
         public void onCheckedChanged(CompoundButton buttonView,
                                      boolean isChecked) {
            useBalance();
         }
      });
      // This button is visible only when the balance covers the amount, and it settles the order
      // without any channel.
      recharge_button.setOnClickListener(new View.OnClickListener() {

         @Override
         public void onClick(View v) {
            paymentPay();
         }
      });
   }

   /**
    * Settles the game order with the full amount from the Intent; it does nothing when amount,
    * game_order_number or uid is empty. Status "1" is success, and a non-zero errorCode expects a
    * String message as resultObj.
    */
   private void paymentPay() {
      if(TextUtils.isEmpty(amount)||TextUtils.isEmpty(game_order_number)||TextUtils.isEmpty(uid)){return;}
      showDialog("验签成功，请稍后...");
      if (pm == null) {
         pm = ProtocolManager.getInstance();
      }
      pm.paymentPay(uid, amount, game_order_number, info,
         new IDispatcherCallback() {
            @Override
            public void doFinished(int errorCode, Serializable resultObj) {
               isRecharged = true;
               switch (errorCode) {
                  case 0:
                     PayInfo payInfo = (PayInfo) resultObj;
                     String status = payInfo.getStatus();
                     if (!TextUtils.isEmpty(status) && status.equals("1")) {
                        success();
                     } else {
                        fail(Contants.FAILURE, "支付失败");
                     }
                     break;
                  default:
                     String ret = (String) resultObj;
                     fail(errorCode, ret);
                     break;
               }
            }
         });
   }

   private void initData() {

      intent = getIntent();
      // The caller's callback travels as a Serializable extra; when absent, mySendMsg shows a
      // toast instead of reporting.
      mCallback = (IDispatcherCallback) intent.getSerializableExtra("callback");
      try {
         uid = intent.getStringExtra("uid");
         amount = intent.getStringExtra("amount");
         game_order_number = intent.getStringExtra("order_number");
         info = intent.getStringExtra("info");
      } catch (Exception e) {
         try {
            finish();
         } catch (Exception e1) {
            e1.printStackTrace();
         }
         return;
      }
      getUserCoin();
   }

   /**
    * Every outcome reported to the caller goes through here.
    */
   private void mySendMsg(int arg1, Serializable obj) {
      if (mCallback != null) {
         mCallback.doFinished(arg1, obj);
      } else {
         showToast("调用出错");
      }

   }

   /**
    * Goes through the handler queue, so it runs in order with a showDialog posted just after it,
    * as in getPayResult.
    */
   private void dismissDialog() {

      Message msg = mHandler.obtainMessage(2);
      mHandler.sendMessage(msg);
   }

   private void showDialog(String text) {

      Message msg = mHandler.obtainMessage(11);
      msg.obj = text;
      mHandler.sendMessage(msg);
   }

   private void showToast(String text) {
      Message msg = mHandler.obtainMessage(0);
      msg.obj = text;
      mHandler.sendMessage(msg);
   }

   /**
    * Pairs with the registration in onResume, so each register has one unregister; the same
    * receiver instance is reused.
    */
   @Override
   protected void onPause() {
      super.onPause();
      if (sendReceiver != null) {
         unregisterReceiver(sendReceiver);
      }

   }

   /**
    * Reports a failure when no outcome was sent, for example after back or close before any
    * payment.
    */
   @Override
   protected void onDestroy() {
      super.onDestroy();
      if (!isRecharged) {
         mySendMsg(Contants.FAILURE, "订单支付失败");
         finish();
      }
   }

   @Override
   public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
   }

   /**
    * Message 5 reports success and finishes the activity; fail's message 6 reports without
    * finishing.
    */
   private void success() {
      Message msg = mHandler.obtainMessage(5);
      mHandler.sendMessage(msg);
   }

   private void fail(int errorCode, String ret) {
      Message msg = mHandler.obtainMessage(6);
      msg.arg1 = errorCode;
      msg.obj = ret;
      mHandler.sendMessage(msg);
   }

   @Override
   protected void onResume() {
      super.onResume();
      if (sendReceiver == null) {
         sendReceiver = new SMSSendResultReceiver();
      }
      // Registered on each resume, so SMS results are received only while the activity is in the
      // foreground.
      IntentFilter ifilter = new IntentFilter();
      ifilter.addAction(SENT_SMS_ACTION);
      registerReceiver(sendReceiver, ifilter);

   }


}
