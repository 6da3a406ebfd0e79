package com.garretix.sdk.activitis;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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

/**
 * 找回密码
 */
public class FindPasswordActiviy extends Activity {
        private static String TAG = "ForgetPasswordActiviy";
	private EditText mPhoneNumberET;
	private EditText mTokenET;
	private EditText mNewPasswordET;
	private EditText mReNewPasswordET;
	private Button mGetTokenButton;
	private Button mSubmitButton;
        private ImageButton mCloseButton;

	private ProtocolManager dataManager;
	private ProgressDialog mDialog;
	private CountDownTimerUtil countDownTimer;

	private String phoneNumber;
	protected String identify, game_code, pwd, pwd2, YZMCode;

	private Context context;
	private Intent intent;
	private IDispatcherCallback mCallback;
	private String toastInfo = "";

        private void mySendMsg(int code,Serializable obj){
            if(mCallback != null) {
                mCallback.doFinished(code, obj);
            } else {
                // 没有回调可通知时只记录
                Log.i(TAG, "调用有误");
            }
        }

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

                context = FindPasswordActiviy.this;
                CPAPP.setInstance(context);
                
                intent = getIntent();
                // A touch outside the window cannot close it. Leaving through the close button or
                // back reports -1 to the caller.
                setFinishOnTouchOutside(false);
                //获取调用方传递过来的IDispatcherCallback回调对象
		mCallback = (IDispatcherCallback) intent.getSerializableExtra("callback");

		//显示界面,初始化布局等
                int layID = ResourcesIdFactoryUtils.getLayoutId(getApplicationContext(), "cpsdk_forget_password_from_game");
		setContentView(layID);
                
                //控制中心引用获取
		dataManager = ProtocolManager.getInstance();

                mPhoneNumberET = (EditText) findViewById(ResourcesIdFactoryUtils.getId(getApplicationContext(), "forget_pass_input_number"));
                mTokenET = (EditText) findViewById(ResourcesIdFactoryUtils.getId(getApplicationContext(),
                                "forget_pass_input_token"));
                mNewPasswordET = (EditText) findViewById(ResourcesIdFactoryUtils.getId(getApplicationContext(),
                                "forget_pass_new_pass"));
                mReNewPasswordET = (EditText) findViewById(ResourcesIdFactoryUtils.getId(getApplicationContext(),
                                "forget_password_notarize"));

                mGetTokenButton = (Button) findViewById(ResourcesIdFactoryUtils.getId(getApplicationContext(),
                                "forget_pass_button_get_token"));
                mGetTokenButton.setOnClickListener(mOnGetTokenClickListener);

                mSubmitButton = (Button) findViewById(ResourcesIdFactoryUtils.getId(getApplicationContext(),
                                "forget_pass_button_submit"));
                mSubmitButton.setOnClickListener(mOnSubmitClickListener);
                
                //关闭
                mCloseButton = (ImageButton) findViewById(ResourcesIdFactoryUtils.getId(getApplicationContext(),
                                "ib_close"));
                mCloseButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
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
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
	}

	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String info = (String) msg.obj;
				Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
				break;

			case 1:
				String progressMessage = (String) msg.obj;
				// One dialog is created once and reused. It is cancelable, so back can dismiss it.
				if (mDialog == null) {
					mDialog = new ProgressDialog(context);
					mDialog.setIndeterminate(true);
					mDialog.setCancelable(true);
				}
				mDialog.setMessage(progressMessage);
				if (!mDialog.isShowing()) {
					mDialog.show();
				}
				break;
			case 2:
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}

				break;
			// Shows the remaining seconds from arg1 on the disabled button. 2457 turns it back
			// into an enabled "获取" button.
			case CountDownTimerUtil.TICK:
				int second = msg.arg1;
				mGetTokenButton.setEnabled(false);
				mGetTokenButton.setText(second + "");
				break;
			case CountDownTimerUtil.FINISH:

				mGetTokenButton.setEnabled(true);
				mGetTokenButton.setText("获取");
				break;
				case 3:
					showToast("验证码已经发至您的手机，请查收");
					// The timer is built once and restarted on each successful captcha request:
					// 60000 ms in 1000 ms steps.
					if (countDownTimer == null) {
						countDownTimer = new CountDownTimerUtil(mHandler, 60000L, 1000L);
					}
					//获取验证码时，倒计时更新Ui
					countDownTimer.start();
					break;
			// Any other what value also hides the dialog.
			default:
				super.handleMessage(msg);
				dismissDialog();
				break;
			}
		}
	};

	private View.OnClickListener mOnGetTokenClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			phoneNumber = mPhoneNumberET.getText().toString();
			if (!CommonUtil.assertPhone(phoneNumber)) {
				toastInfo = "请输入正确的手机号！";
				Toast.makeText(context, toastInfo, Toast.LENGTH_LONG)
						.show();
				return;
			}

			if (dataManager == null) {
				dataManager = ProtocolManager.getInstance();
			}

			// A stored identify is needed before a captcha request. Without one, the device is
			// registered first, and its callback stores the identify and then asks for the
			// captcha.
			identify = LoginMessageDataUtils.getIdentify(context);
			game_code = DeviceTool.getMetaData(
					context, Contants.GARRETIX_APPID);

			if (TextUtils.isEmpty(identify)) {
				dataManager.registerDevice(
						context,
						DeviceTool.getUniqueId(context),
						DeviceTool.getSubscriberId(context),
						registerDeviceCallback);
			} else {
				dataManager.getCaptcha(
						phoneNumber, "2", getCaptchaCallback);
			}
			showDialog("获取验证码...");
		}
	};

	private IDispatcherCallback getCaptchaCallback = new IDispatcherCallback() {

		@Override
		public void doFinished(int errorCode, Serializable resultObj) {
			dismissDialog();
			switch (errorCode) {
			case 0:
                            mHandler.sendEmptyMessage(3);
				break;
			// Failure reports 4101 to the caller, and resultObj is read as a String message.
			default:
                            mySendMsg(Contants.GET_CAPTCHA_ERROR, (String) resultObj);
                            showToast((String) resultObj);
                            Log.i(TAG, (String) resultObj);
                            break;
			}
		}
	};

	// 注册设备回调
	private IDispatcherCallback registerDeviceCallback = new IDispatcherCallback() {

		// On success resultObj is a Map holding "identify". It is saved so later taps skip
		// registration. The dialog stays up here until the captcha callback dismisses it.
		public void doFinished(int errorCode, Serializable resultObj) {
			switch (errorCode) {
			case 0:
				Map<String, String> dataMap = (Map<String, String>) resultObj;
				identify = dataMap.get("identify");
                                //保存"标识"
				LoginMessageDataUtils.insertIdentify(context, identify);
				dataManager.getCaptcha(phoneNumber, "2", getCaptchaCallback);
				break;
			// Registration failure reports 4100 to the caller with the message text.
			default:
                            dismissDialog();
                            mySendMsg(Contants.REGISTER_DIVICE_ERROR, (String) resultObj);
                            showToast((String) resultObj);
                            Log.i(TAG, (String) resultObj);
                            break;
			}
		}
	};

	private IDispatcherCallback resetPassCallback = new IDispatcherCallback() {

		@Override
		public void doFinished(int errorCode, Serializable resultObj) {
			dismissDialog();
			switch (errorCode) {
			// On success the uid, mobile and nickname are stored, and the UserInfo goes to the
			// caller with code 0 before the activity closes. Failure passes the code and message
			// on and keeps the form open.
			case 0:
				//表示密码重置成功，保存用户ID等信息并通知回调
                                UserInfo userInfo = (UserInfo) resultObj;
                                //保存用户信息
                                LoginMessageDataUtils.insertUID(context, userInfo.getUid());
                                LoginMessageDataUtils.inserttelNum(context, userInfo.getMobile());
                                LoginMessageDataUtils.insertNickName(context, userInfo.getNickname());
                                
                                mySendMsg(errorCode,userInfo);
                                showToast("密码设置成功");
				finish();
				break;
			default:
				mySendMsg(errorCode, (String)resultObj);
                                
				showToast((String)resultObj);
				Log.i(TAG, (String) resultObj);
                                break;
			}

		}

	};
	private View.OnClickListener mOnSubmitClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The number is read again here, so it can differ from the one the code was sent to.
			phoneNumber = mPhoneNumberET.getText().toString();
			pwd = mNewPasswordET.getText().toString().trim();
			pwd2 = mReNewPasswordET.getText().toString().trim();
			YZMCode = mTokenET.getText().toString();
			// game_code is otherwise set only by the get-token tap, so it is filled here if that
			// tap never happened.
			if (TextUtils.isEmpty(game_code)) {
				game_code = DeviceTool.getMetaData(
						context, Contants.GARRETIX_APPID);
			}
			if (!CommonUtil.assertPhone(phoneNumber)) {
				toastInfo = "请输入正确的手机号";
				showToast(toastInfo);
				return;
			}
			// The code must be exactly 4 characters. The password must be 6 to 16 characters
			// inclusive, so "12345" is rejected and "123456" passes. Both password fields must
			// match.
			if (YZMCode.length() != 4) {
				toastInfo = "请输入四位验证码";
				showToast(toastInfo);
				return;
			}
			if (TextUtils.isEmpty(pwd) || 6 > pwd.length()
					|| 16 < pwd.length()) {
				toastInfo = "请输入6-16位密码";
				showToast(toastInfo);
				return;
			}
			if (!pwd.equals(pwd2)) {
				toastInfo = "两次输入的密码不一致，请检查";
				showToast(toastInfo);
				return;
			}

			dataManager.resetPassword(phoneNumber, pwd, YZMCode,
					resetPassCallback);
			showDialog("找回密码...");
		}
	};

	/**
	 * These helpers post through mHandler, so dialog and toast work runs on the thread that built
	 * the activity, and they can be called from any thread.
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
