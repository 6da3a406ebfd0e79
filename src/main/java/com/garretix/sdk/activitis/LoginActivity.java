/*
 * Shows a phone-number and password login form and returns the outcome to a caller-supplied
 * IDispatcherCallback, which arrives as the serializable intent extra "callback". A login click
 * validates the input and then takes one of two paths. If a device identify is already stored, it
 * logs in directly. Otherwise it first calls registerDevice, and registerDeviceCallback stores the
 * returned identify and issues the login. When the server answers FIRST_LOGIN, the captcha row is
 * revealed and the stored identify is deleted, so the next click registers again and also sends
 * the four-digit code. All toasts, progress dialogs and countdown labels are posted as messages to
 * mHandler.
 */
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garretix.sdk.common.Contants;
import com.garretix.sdk.common.IDispatcherCallback;
import com.garretix.sdk.common.Matrix;
import com.garretix.sdk.pojo.UserInfo;
import com.garretix.sdk.protocollManager.ProtocolManager;
import com.garretix.sdk.utils.CommonUtil;
import com.garretix.sdk.utils.CountDownTimerUtil;
import com.garretix.sdk.utils.DeviceTool;
import com.garretix.sdk.utils.LoginMessageDataUtils;

import java.io.Serializable;
import java.util.Map;

public class LoginActivity extends Activity{
	private ProgressDialog mDialog;
	private EditText mUserNameET;
	private EditText mPasswordET;
	private Button mLoginButton;
	private Button mToRegButton;
	private Context context;
	private IDispatcherCallback mCallback;
	private Intent intent;
	private TextView findPassword;//找回密码
	private ImageButton close;//登录界面关闭按钮

	private RelativeLayout login_yz_layout;//验证码RelativeLayout
	private EditText login_yz_code;//验证码输入框
	private Button login_yz_button;//验证码获取按钮

	private ProtocolManager dataManager;
	private String userName,pwd,code,identify;
	private static String TAG = "LoginActivity";
	
	/**
	 * Message codes: 0 shows a toast, 1 shows or retitles the progress dialog, 2 dismisses it, 3
	 * starts the captcha countdown and 4 reveals the captcha row. Any what value not handled here
	 * also clears the stored identify and shows an unknown-error toast.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String text0 = (String) msg.obj;
				Toast.makeText(context, text0, Toast.LENGTH_SHORT).show();
				break;
			case 1:
				String text1 = (String) msg.obj;
				// The dialog is built lazily once and then reused, so repeated code-1 messages
				// only change its text.
				if (mDialog == null) {
					mDialog = new ProgressDialog(context);
					mDialog.setIndeterminate(true);
					mDialog.setCancelable(true);
				}
				mDialog.setMessage(text1);
				if (!mDialog.isShowing()) {
					mDialog.show();
				}
				break;
			case 2:
				if (null != mDialog && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				break;
			case 3://获取验证码成功，开始倒计时

				showToast("验证码已经发至您的手机，请查收");
				if(countDownTimer == null){
					// Built once with 60 000 ms total and a 1000 ms interval on this handler, then
					// reused by later captcha requests.
					countDownTimer = new CountDownTimerUtil(mHandler, 60*1000, 1000);
				}
				countDownTimer.start();
				break;
			case 4://需要验证码，显示验证码

				login_yz_layout.setVisibility(View.VISIBLE);
				// Clearing the identify makes the next login click go through registerDevice
				// again.
				LoginMessageDataUtils.deleteIdentify(context);
				showToast((String)msg.obj);
				break;
			case CountDownTimerUtil.FINISH://验证码获取时间恢复
				login_yz_button.setEnabled(true);
				login_yz_button.setText("重新获取");
				break;
			case CountDownTimerUtil.TICK://验证码获取时间开始
				login_yz_button.setEnabled(false);
				// The button is disabled while ticking and shows whatever number the timer puts in
				// arg1.
				login_yz_button.setText(msg.arg1+"");
				break;
			default:
				LoginMessageDataUtils.deleteIdentify(context);
				showToast("未知错误");
				super.handleMessage(msg);
			}
		}
	};
	
	/**登录回调返回*/
	private IDispatcherCallback loginCallback = new IDispatcherCallback() {
		
		@Override
		public void doFinished(int resultCode, Serializable resultObj) {
			// Dismissing first closes the dialog on every branch: success, captcha needed and
			// error.
			dismissDialog();
			switch (resultCode) {
			/*用户登录接口调用成功回调 resultObj参数类型　UserInfo*/
			case 0:
				UserInfo info = (UserInfo)resultObj;
				// The saved mobile later pre-fills the user-name field, and the saved uid is what
				// ModifyPasswordActivity reads to decide whether anyone is logged in.
				LoginMessageDataUtils.insertUID(context, info.getUid());
				LoginMessageDataUtils.inserttelNum(context, info.getMobile());
				LoginMessageDataUtils.insertNickName(context, info.getNickname());
				mySendMsg(resultCode, info);
				showToast("成功");
				finish();
				break;
				
			case Contants.FIRST_LOGIN://需要输入验证码

				// The caller is not notified and the activity stays open, so the user can enter
				// the captcha and retry.
				Message message = mHandler.obtainMessage(4);
				message.obj = resultObj;
				mHandler.sendMessage(message);
				break;

			default:
				// Any other code is treated as an error whose resultObj is a message String; it is
				// forwarded to the caller, logged and shown.
				mySendMsg(resultCode, (String)resultObj);
				Log.i(TAG, (String)resultObj);
				showToast((String)resultObj);
				break;
			}
		}
	};

	/**获取验证码*/
	private IDispatcherCallback getCaptchaCallback = new IDispatcherCallback() {

		@Override
		public void doFinished(int resultCode, Serializable resultObj) {
            dismissDialog();
            switch (resultCode) {
			case 0:
				/*获取验证码回调,开始计时器回调函数*/
				mHandler.sendEmptyMessage(3);
				break;
			default:
				// Captcha failures reach the caller under GET_CAPTCHA_ERROR rather than the
				// server's own code.
				mySendMsg(Contants.GET_CAPTCHA_ERROR, (String)resultObj);
				showToast((String)resultObj);
				Log.i(TAG, (String)resultObj);
				break;
            }
		}
	};
	
	/**设备号注册回调*/
    private IDispatcherCallback registerDeviceCallback = new IDispatcherCallback() {
		
		@Override
		public void doFinished(int resultCode, Serializable resultObj) {
			switch (resultCode) {
			case 0:
				@SuppressWarnings("unchecked")
				Map<String,String> dataMap = (Map<String,String>)resultObj;
				// Storing the identify lets later login clicks skip registration. The dialog is
				// deliberately left open because loginCallback dismisses it.
				identify = dataMap.get("identify");
				LoginMessageDataUtils.insertIdentify(context, identify);
				
				/**获取渠道号*/
				String channelID = DeviceTool.getChannelFileName(context);
				// Uses the userName, pwd and code fields captured by the click that started
				// registration.
				dataManager.login(userName, pwd, "1",code,channelID, loginCallback);
                channelID = null;
				break;
			
			default:
				dismissDialog();
				// A failed registration is reported as REGISTER_DIVICE_ERROR, and no login is
				// attempted.
				mySendMsg(Contants.REGISTER_DIVICE_ERROR, (String)resultObj);
				showToast((String)resultObj);
				Log.i(TAG, (String)resultObj);
				break;
			}
		}
	};

	private View.OnClickListener mLoginButtonClickListener = new Button.OnClickListener() {

		public void onClick(View v) {
			// These are fields rather than locals because registerDeviceCallback reads them after
			// the asynchronous registration returns.
			userName = mUserNameET.getText().toString().trim();
			pwd = mPasswordET.getText().toString().trim();
			// Resetting to null means the login sends no code unless the captcha row is visible.
			code = null;//重置验证码
			if (!CommonUtil.assertPhone(userName)) {
				showToast("请输入正确的手机号！");
				return;
			}

			// The length is checked after trimming. For example, "abc12" (5) is rejected and
			// "abc123" (6) up to 16 characters pass.
			if (TextUtils.isEmpty(pwd) || 16 < pwd.length()
					|| 6 > pwd.length()) {
				showToast("密码长度不正确，请输入6-16位密码");
				return;
			}

			/*验证码layout是否显示*/
			if(login_yz_layout.getVisibility() == View.VISIBLE){
				code = login_yz_code.getText().toString();
				// The code is not trimmed and must be exactly four characters long.
				if(code.length()!=4){
					showToast("请输入四位验证码");
					return;
				}
			}
			dataManager = ProtocolManager.getInstance();
			identify = LoginMessageDataUtils.getIdentify(context);
			
			// The identify is empty on the first run or after a FIRST_LOGIN answer, so the device
			// is registered before logging in.
			if(TextUtils.isEmpty(identify)){
				
				/**设备号唯一ID*/
				String uniqueId = DeviceTool.getUniqueId(context);
				
				/**SIM号*/
				String sim = DeviceTool.getSubscriberId(context);
				
				dataManager.registerDevice(context,uniqueId, sim, registerDeviceCallback);
	
			}else{
				/**获取渠道号*/
				String channelID = DeviceTool.getChannelFileName(context);
				
				dataManager.login(userName, pwd, "1",code,channelID, loginCallback);
                channelID = null;
			}
		
			// The dialog is shown after the request is issued; each callback path dismisses it
			// through a code-2 message.
			showDialog("登录中...");
		}
	};

	/**设置回调返回结果*/
	private void mySendMsg(int resultCode, Serializable resultObj){
		/*判断回调是否存在*/
		if (mCallback != null) {
			// Every outcome (success, error, cancel, or a result from the register and recovery
			// screens) ends up here. Without a caller callback, only a toast is shown.
			mCallback.doFinished(resultCode, resultObj);
		}else{
			showToast("调用有误");
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is set first because the handler, CPAPP and every lookup below use this context.
		context = this;
		
		/*自定义application*/
		CPAPP.setInstance(context);
		
		this.intent = getIntent();
		this.setFinishOnTouchOutside(false);//点击窗口外部不关闭界面
		// The launcher supplies this extra. It may be null, in which case mySendMsg falls back to
		// a toast.
		mCallback = (IDispatcherCallback) intent.getSerializableExtra("callback");
		// The layout and view ids are resolved by resource name at run time through
		// ResourcesIdFactoryUtils.
		int xml_id = ResourcesIdFactoryUtils.getLayoutId(context.getApplicationContext(), "cpsdk_login_from_game");
		setContentView(xml_id);
		
		mUserNameET = (EditText) findViewById(ResourcesIdFactoryUtils.getId(context.getApplicationContext(), "login_user_name"));
		mPasswordET = (EditText) findViewById(ResourcesIdFactoryUtils.getId(context.getApplicationContext(), "login_password"));
		findPassword = (TextView)findViewById(ResourcesIdFactoryUtils.getId(context.getApplicationContext(), "login_forget_password"));
		findPassword.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
                /*找回密码Activity，初始化*/
				Matrix.findPassword(context, new IDispatcherCallback() {
					
					@Override
					public void doFinished(int resultCode, Serializable resultObj) {
						// A successful password recovery is forwarded and closes the login screen;
						// a failure is forwarded, but the login screen stays open.
						switch (resultCode) {
						case 0:
							mySendMsg(resultCode, resultObj);
							finish();
							break;
							
						default:
							mySendMsg(resultCode, resultObj);
							break;
						}
					}
				});
			}
		});
		mLoginButton = (Button) findViewById(ResourcesIdFactoryUtils.getId(context.getApplicationContext(), "login_button"));
		mLoginButton.setOnClickListener(mLoginButtonClickListener);
		
		mToRegButton = (Button)findViewById(ResourcesIdFactoryUtils.getId(context.getApplicationContext(), "register_button"));
		mToRegButton.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View view) {
				/*注册Activity初始化*/
				Matrix.register(context, new IDispatcherCallback() {
					
					@Override
					public void doFinished(int resultCode, Serializable resultObj) {
						// This mirrors the recovery flow: a successful registration closes the
						// login screen, and a failure leaves it open.
						switch (resultCode) {
						case 0:
							mySendMsg(resultCode, resultObj);
							finish();
							break;
							
						default:
							mySendMsg(resultCode, resultObj);
							break;
						}
					}
				});
			}
			
		});

		close = (ImageButton)findViewById(ResourcesIdFactoryUtils.getId(context, "ib_close"));
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The close button and the back key both report CANCEL with the same text.
				mySendMsg(Contants.CANCEL, "取消");
				finish();
			}
		});
		// 自己记住用户名
		mUserNameET.setText(LoginMessageDataUtils.getTelNum(context));

		/*获取验证码*/
		login_yz_layout = (RelativeLayout) findViewById(ResourcesIdFactoryUtils.getId(context.getApplicationContext(), "login_yz_layout"));
		login_yz_code = (EditText) findViewById(ResourcesIdFactoryUtils.getId(context.getApplicationContext(), "login_yz_code"));
		login_yz_button = (Button) findViewById(ResourcesIdFactoryUtils.getId(context.getApplicationContext(), "login_yz_button"));
		login_yz_button.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Requests a captcha for the untrimmed user-name text, passing the same "1"
				// argument that login sends.
				dataManager.getCaptcha(mUserNameET.getText().toString(), "1", getCaptchaCallback);
                showDialog("获取验证码...");
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Cancellation is reported before the default back handling finishes the activity.
		mySendMsg(Contants.CANCEL, "取消");
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops the timer from posting TICK or FINISH messages after the activity is
		// gone.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
	}

    /*验证码获取时间回调*/
    private CountDownTimerUtil countDownTimer;
    
	/* 处理等待 */
	private void dismissDialog() {
		// These three helpers only post messages, so callbacks can call them and the UI work runs
		// on the handler's thread.
		Message msg = mHandler.obtainMessage(2);
		mHandler.sendMessage(msg);
	}

	/* 得到等待提示 */
	private void showDialog(String message) {
		Message msg = mHandler.obtainMessage(1);
		msg.obj = message;
		mHandler.sendMessage(msg);
	}

	/* 显示Toast信息 */
	private void showToast(String text) {
		Message msg = mHandler.obtainMessage(0);
		msg.obj = text;
		mHandler.sendMessage(msg);
	}
}
