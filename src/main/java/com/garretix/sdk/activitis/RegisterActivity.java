/*
 * Runs a phone-number registration screen. The user enters a number, requests an SMS verification
 * code, types a password twice and submits, and the outcome goes to the IDispatcherCallback passed
 * in the starting intent under "callback". A code request first registers the device when no
 * stored identify exists, then asks ProtocolManager for the code. Submitting validates the fields
 * locally before calling userRegister. Network results arrive in three IDispatcherCallback fields,
 * which post toast, progress-dialog and countdown work to mHandler by message code, and leaving by
 * close or back forwards Contants.CANCEL.
 */
package com.garretix.sdk.activitis;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.garretix.sdk.common.Contants;
import com.garretix.sdk.common.IDispatcherCallback;
import com.garretix.sdk.pojo.UserInfo;
import com.garretix.sdk.protocollManager.ProtocolManager;
import com.garretix.sdk.utils.CommonUtil;
import com.garretix.sdk.utils.CountDownTimerUtil;
import com.garretix.sdk.utils.DeviceTool;
import com.garretix.sdk.utils.LoginMessageDataUtils;

import java.io.Serializable;
import java.util.Map;

public class RegisterActivity extends Activity {
    private static final String TAG = "RegisterActivity";
    private EditText mPhoneNumberET;
    /**
     * Read from the phone field on each button press, so the device-registration callback requests
     * the code for the number captured by the most recent tap.
     */
    private String phoneNumber;
    /**
     * Device identifier; it is loaded from LoginMessageDataUtils when a code is requested, and
     * replaced and stored when device registration succeeds.
     */
    private String identify;
    /**
     * Filled from manifest meta-data under Contants.GARRETIX_APPID on a code request, and again on
     * submit if it is still null or empty.
     */
    private String game_code;
    private EditText mTokenET;
    private String YZMCode;
    private ImageButton close;
    private EditText mPasswordET;
    private String pwd;

    private EditText mConfimPwdET;
    private String pwd2;
    private TextView user_agreement;

    /**
     * Name of the private SharedPreferences file used by the three YZM_CODE helpers below.
     */
    public static final  String YANGZHENGMA = "YZM";
    private ProtocolManager dataManager;
    private Button mButtonSubmit;
    private Button mButtonGetToken;
    private Context context;
    private String toastInfo;
    /**
     * Created on the first successful code request and reused after that; its ticks arrive as TICK
     * and FINISH messages on mHandler.
     */
    private CountDownTimerUtil countDownTimer;
    private TextView user_agree;
    private CheckBox user_agreement_check_box;
    private Intent intent;
    /**
     * Built lazily by handler message 1 and reused, so showing new text only replaces the message
     * of the same dialog.
     */
    private ProgressDialog mDialog;
    /**
     * The caller's result sink, taken from the intent; when it is null, mySendMsg drops every
     * result.
     */
    private IDispatcherCallback mCallback;

    /**
     * Saves codeId under the key "codeId" with commit(), which writes before returning, so a
     * following getYZM_CODE sees the new value.
     */
    public void insertYZM_CODE(String codeId) {
        SharedPreferences sp = context.getSharedPreferences(YANGZHENGMA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("codeId", codeId);
        editor.commit();
    }

    /**
     * Returns null when no code has been stored, because null is the default passed to getString.
     */
    public String getYZM_CODE() {
        SharedPreferences sp = context.getSharedPreferences(YANGZHENGMA, Context.MODE_PRIVATE);
        String code = sp.getString("codeId",null);
        return code;
    }

    /**
     * clear() empties the whole YZM file, not only the codeId key.
     */
    public void deleteYZM_CODE() {
        SharedPreferences sp = context.getSharedPreferences(YANGZHENGMA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.commit();
    }


    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context must be set before the layout lookups and the preference helpers, since all of
        // them read it.
        context = this;
        CPAPP.setInstance(this.context);
        intent = getIntent();
        // This keeps a tap outside the window from finishing the activity, so leaving always goes
        // through the close button or back, and reports -1 to the caller.
        this.setFinishOnTouchOutside(false);
        // When the extra is absent this yields null, and results are then not reported to anyone.
        this.mCallback = (IDispatcherCallback) intent
                .getSerializableExtra("callback");

        // dataManager is assigned only here, so all three network calls go through the same
        // ProtocolManager instance.
        if (dataManager == null) {
            dataManager = ProtocolManager.getInstance();
        }

        // Layout and view ids are looked up by name at runtime rather than through R constants, so
        // these names must match the resource names exactly.
        int layoutId = ResourcesIdFactoryUtils.getLayoutId(
                context.getApplicationContext(), "cpsdk_reg_from_game");
        setContentView(layoutId);
        mPhoneNumberET = (EditText) findViewById(ResourcesIdFactoryUtils.getId(
                context.getApplicationContext(), "reg_user_name"));
        mTokenET = (EditText) findViewById(ResourcesIdFactoryUtils
                .getId(context.getApplicationContext(), "reg_yz_code"));
        mPasswordET = (EditText) findViewById(ResourcesIdFactoryUtils
                .getId(context.getApplicationContext(), "reg_password"));
        mConfimPwdET = (EditText) findViewById(ResourcesIdFactoryUtils
                .getId(context.getApplicationContext(), "reg_password_notarize"));

        mButtonGetToken = (Button) findViewById(ResourcesIdFactoryUtils.getId(
                context.getApplicationContext(), "reg_yz_button"));
        mButtonGetToken.setOnClickListener(mOnGetTokenClickListener);

        mButtonSubmit = (Button) findViewById(ResourcesIdFactoryUtils.getId(
                context.getApplicationContext(), "register_button"));
        mButtonSubmit.setOnClickListener(mOnSubmitClickListener);

        user_agreement_check_box = (CheckBox) findViewById(ResourcesIdFactoryUtils.getId(
                context.getApplicationContext(), "user_agreement_check_box_from_game"));
        user_agree = (TextView) findViewById(ResourcesIdFactoryUtils
                .getId(context.getApplicationContext(), "user_agree_from_game"));
        // Tapping the text flips the check box. The direct setEnabled calls here are then
        // overridden, because setChecked fires the listener below, which sets both buttons to
        // match the new state. For example, unchecking ends with both buttons disabled.
        user_agree.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (user_agreement_check_box.isChecked()) {
                    mButtonSubmit.setEnabled(true);
                    mButtonGetToken.setEnabled(true);
                    user_agreement_check_box.setChecked(false);
                } else {
                    mButtonSubmit.setEnabled(false);
                    mButtonGetToken.setEnabled(false);
                    user_agreement_check_box.setChecked(true);
                }
            }
        });
        // After each change, this sets both buttons' enabled state to match the checked state, so
        // neither a code request nor a submit can start while the agreement is unchecked.
        user_agreement_check_box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    mButtonSubmit.setEnabled(true);
                    mButtonGetToken.setEnabled(true);
                } else {
                    mButtonSubmit.setEnabled(false);
                    mButtonGetToken.setEnabled(false);
                }
            }
        });
        user_agreement = (TextView) findViewById(ResourcesIdFactoryUtils.getId(
                context.getApplicationContext(), "user_agreement_from_game"));
        // Opens the agreement page in whichever app handles a VIEW intent for that address.
        user_agreement.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse("http://server.sdkvendor.example/Public/doc/copyright.html");
                intent.setData(content_url);
                startActivity(intent);
            }
        });

        close = (ImageButton) findViewById(ResourcesIdFactoryUtils.getId(
                context.getApplicationContext(), "ib_close"));
        // Reports Contants.CANCEL before finishing, so the caller hears of the close before the
        // activity goes away.
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mySendMsg(Contants.CANCEL, "取消");
                 finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        mySendMsg(Contants.CANCEL, "取消");
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further TICK and FINISH messages from reaching a handler whose views
        // belong to a destroyed activity.
        if (countDownTimer != null)
            countDownTimer.cancel();
    }

    /**
     * Every result to the caller passes through here, including success (0 with the UserInfo),
     * errors and cancel.
     */
    private void mySendMsg(int errorCode, Serializable obj) {
        if (mCallback != null)
            mCallback.doFinished(errorCode, obj);
    }

    /**
     * Funnels all toasts, the progress dialog and the countdown through one Handler bound to the
     * thread that builds the activity. This lets showToast, showDialog and dismissDialog be called
     * from whatever thread runs the network callbacks.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Code 0 shows a toast with msg.obj as its text.
                case 0:
                    String text = (String) msg.obj;
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                    break;
                // Code 1 shows the progress dialog or, if it is already showing, only updates its
                // text. The dialog is cancelable, so the user can dismiss it while a request runs.
                case 1:
                    text = (String) msg.obj;
                    if (mDialog == null) {
                        mDialog = new ProgressDialog(context);
                        mDialog.setIndeterminate(true);
                        mDialog.setCancelable(true);
                    }
                    mDialog.setMessage(text);
                    if (!mDialog.isShowing())
                        mDialog.show();
                    break;
                // Code 2 dismisses the dialog only if it exists and is showing, so repeated
                // dismiss requests do nothing extra.
                case 2:
                    if ((mDialog != null) && (mDialog.isShowing()))
                        mDialog.dismiss();
                    break;
                // Code 3 means the code was sent. It starts a countdown of 60000 ms in 1000 ms
                // steps, passed to CountDownTimerUtil together with this handler.
                case 3:
                    showToast("验证码已经发至您的手机，请查收");
                    if (countDownTimer == null)
                        countDownTimer = new CountDownTimerUtil(mHandler, 60000L, 1000L);
                    countDownTimer.start();
                    break;
                // Shows the remaining count from arg1 on the button and keeps the button disabled,
                // so no second request starts during the countdown.
                case CountDownTimerUtil.TICK:
                    RegisterActivity.this.mButtonGetToken.setEnabled(false);
                    RegisterActivity.this.mButtonGetToken.setText(String.valueOf(msg.arg1));
                    break;
                // When the countdown is over, this re-enables the button and restores its label.
                case CountDownTimerUtil.FINISH:
                    RegisterActivity.this.mButtonGetToken.setEnabled(true);
                    RegisterActivity.this.mButtonGetToken.setText("获取验证码");
                    break;
                // Unknown codes fall back to the base handler and also queue a dismiss of the
                // dialog.
                default:
                    super.handleMessage(msg);
                    RegisterActivity.this.dismissDialog();
                    break;
            }
        }
    };
    /**
     * Handles the userRegister result; dismissDialog runs first, so the dialog closes on every
     * outcome.
     */
    private IDispatcherCallback registerCallback = new IDispatcherCallback() {

        @Override
        public void doFinished(int errorCode, Serializable resultObj) {
            dismissDialog();
            switch (errorCode) {
                // On success, resultObj is treated as a UserInfo. Uid, mobile and nickname are
                // stored before the caller is told and the screen closes.
                case 0:
                    UserInfo userInfo = (UserInfo) resultObj;
                    LoginMessageDataUtils.insertUID(context, userInfo.getUid());
                    LoginMessageDataUtils.inserttelNum(context, userInfo.getMobile());
                    LoginMessageDataUtils.insertNickName(context, userInfo.getNickname());

                    mySendMsg(0, userInfo);
                    toastInfo = "注册成功";
                    showToast(toastInfo);
                    finish();
                    break;
                // If the phone number is already taken, the caller is told but the screen stays
                // open so the user can change the number.
                case Contants.HAVE_USER: // 手机号被占用
                    toastInfo = "手机号被占用";
                    mySendMsg(errorCode, resultObj);
                    showToast(toastInfo);
                    break;
                // Other errors carry a message String in resultObj, which is shown and logged
                // after being forwarded with the same error code.
                default:
                    mySendMsg(errorCode, resultObj);
                    showToast((String) resultObj);
                    Log.i(TAG, (String) resultObj);
                    break;
            }
        }
    };

    /**
     * Handles the verification-code request. Success posts message 3, which starts the countdown;
     * failure is forwarded as GET_CAPTCHA_ERROR with the message.
     */
    private IDispatcherCallback getCaptchaCallback = new IDispatcherCallback() {

        @Override
        public void doFinished(int errorCode, Serializable resultObj) {
            dismissDialog();
            switch (errorCode) {
                case 0:
                    mHandler.sendEmptyMessage(3);
                    break;

                default:
                    mySendMsg(Contants.GET_CAPTCHA_ERROR, (String) resultObj);
                    showToast((String) resultObj);
                    Log.i(TAG, (String) resultObj);
                    break;
            }

        }

    };
    /**
     * This is the first step when the device has no identify. On success it stores the new
     * identify and goes straight on to getCaptcha, leaving the progress dialog open for
     * getCaptchaCallback to dismiss. On failure it dismisses the dialog here and reports
     * REGISTER_DIVICE_ERROR.
     */
    private IDispatcherCallback registerDeviceCallback = new IDispatcherCallback() {

        @SuppressWarnings("unchecked")
        @Override
        public void doFinished(int errorCode, Serializable resultObj) {
            switch (errorCode) {
                case 0:
                    // The result map is expected to hold the new device id under "identify".
                    Map<String, String> dataMap = (Map<String, String>) resultObj;
                    identify = dataMap.get("identify");
                    LoginMessageDataUtils.insertIdentify(context, identify);

                    dataManager.getCaptcha(phoneNumber, "0", getCaptchaCallback);
                    break;
                default:
                    dismissDialog();
                    mySendMsg(Contants.REGISTER_DIVICE_ERROR, (String) resultObj);
                    showToast((String) resultObj);
                    Log.i(TAG, (String) resultObj);
                    break;
            }
        }
    };

    private View.OnClickListener mOnGetTokenClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            phoneNumber = mPhoneNumberET.getText().toString();
            // Checks the phone format with CommonUtil.assertPhone; on failure nothing is sent and
            // no dialog appears.
            if (!CommonUtil.assertPhone(phoneNumber)) {
                toastInfo = "请输入正确的手机号！";
                RegisterActivity.this.showToast(toastInfo);
                return;
            }

            // An empty stored identify (null or empty) means the device must be registered before
            // a code can be requested.
            identify = LoginMessageDataUtils.getIdentify(context);
            game_code = DeviceTool.getMetaData(context, Contants.GARRETIX_APPID);

            // 设备未注册时先注册设备，再获取验证码
            if (TextUtils.isEmpty(identify)) {
                dataManager.registerDevice(context,
                        DeviceTool.getUniqueId(context),
                        DeviceTool.getSubscriberId(context),
                        registerDeviceCallback);
            } else {
                dataManager.getCaptcha(phoneNumber, "0", getCaptchaCallback);
            }

            // The dialog request is queued after the network call, whichever branch ran.
            showDialog("获取验证码...");
        }
    };

    // 发送注册信息
    private View.OnClickListener mOnSubmitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the two password fields are trimmed; the phone number and code are checked as
            // typed.
            phoneNumber = mPhoneNumberET.getText().toString(); // 手机号
            YZMCode = mTokenET.getText().toString(); // 验证码
            pwd = mPasswordET.getText().toString().trim(); // 密码
            pwd2 = mConfimPwdET.getText().toString().trim(); // 再次输入密码

            if (game_code == null || game_code.equals(""))
                game_code = DeviceTool.getMetaData(context, Contants.GARRETIX_APPID);

            if(!CommonUtil.assertPhone(phoneNumber)){
                toastInfo = "请输入正确的手机号";
                RegisterActivity.this.showToast(toastInfo);
                return;
            }

            // The code must be exactly four characters, so "123" and "12345" are both rejected;
            // whether they are digits is not checked.
            if (YZMCode.length() != 4) {
                toastInfo = "请输入四位验证码";
                RegisterActivity.this.showToast(toastInfo);
                return;
            }

            // The trimmed length must be 6 to 16 inclusive: "abc12" (5) fails and "abcdef" (6)
            // passes.
            if (TextUtils.isEmpty(pwd) || 6 > (pwd.length()) || 16 < (pwd.length())) {
                toastInfo = "请输入6-16位密码";
                RegisterActivity.this.showToast(toastInfo);
                return;
            }

            // Compares the trimmed copies, so trailing spaces in one entry do not cause a
            // mismatch.
            if (!pwd.equals(pwd2)) {
                toastInfo = "两次输入的密码不一致，请检查";
                RegisterActivity.this.showToast(toastInfo);
                return;
            }

            // The channel id from DeviceTool is sent with the registration, and the third argument
            // is passed as an empty string.
            String channelID = DeviceTool.getChannelFileName(context);
            dataManager.userRegister(phoneNumber, pwd, "", YZMCode, channelID, registerCallback);
            showDialog("注册中...");
        }

    };

    /**
     * All three helpers only post messages, so their effects run later on mHandler's thread, in
     * the order they were posted.
     */
    private void dismissDialog() {
        Message msg = mHandler.obtainMessage(2);
        mHandler.sendMessage(msg);
    }

    private void showDialog(String text) {
        Message msg = mHandler.obtainMessage(1);
        msg.obj = text;
        mHandler.sendMessage(msg);
    }

    private void showToast(String text) {
        Message msg = mHandler.obtainMessage(0);
        msg.obj = text;
        mHandler.sendMessage(msg);
    }
}
