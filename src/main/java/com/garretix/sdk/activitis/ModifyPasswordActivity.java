/*
 * Lets a logged-in user change their password and returns the result to the caller through the
 * IDispatcherCallback passed as the intent extra "callback". Submitting checks the lengths, that
 * both new entries match and that the new password differs from the old one. It then reads the uid
 * stored by the login screen and calls modifyPassword. Toasts and the progress dialog are posted
 * to mHandler with codes 0, 1 and 2, as on the login screen.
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
import android.widget.Toast;

import com.garretix.sdk.common.Contants;
import com.garretix.sdk.common.IDispatcherCallback;
import com.garretix.sdk.protocollManager.ProtocolManager;
import com.garretix.sdk.utils.LoginMessageDataUtils;

import java.io.Serializable;

public class ModifyPasswordActivity extends Activity {
	private EditText mOldPasswordET;
	private EditText mNewPasswordET;
	private EditText mConfirmPasswordET;
	private Button mSubmitButton;
	private Context context;
	private IDispatcherCallback mCallback;
	private Intent intent;
	private ProtocolManager dataManager;
	private ProgressDialog mDialog;
	private static String TAG = "ModifyPasswordActivity";
	private ImageButton close;//修改密码界面关闭按钮
	
	/**
	 * Unhandled message codes also trigger dismissDialog, which posts a code-2 message.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String text0 = (String) msg.obj;
				Toast.makeText(
						context, 
						text0, Toast.LENGTH_SHORT).show();
				break;
			case 1:
				String text1 = (String) msg.obj;
				// The dialog is created once and then reused, so a second code-1 message only
				// retitles it.
				if (null == mDialog) {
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
			default:
				super.handleMessage(msg);
				dismissDialog();
			}
		}
	};
	
	/**设置回调返回结果*/
	private void mySendMsg(int resultCode, Serializable resultObj){
		if (mCallback != null) {
			mCallback.doFinished(resultCode, resultObj);
		}else{
			showToast("调用出错");
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int xml_id = ResourcesIdFactoryUtils.getLayoutId(getApplicationContext(), "cpsdk_modify_password_layout");
		setContentView(xml_id);
		context = this;
		this.setFinishOnTouchOutside(false);//点击窗口外部不关闭界面
		
		/*自定义application*/
		CPAPP.setInstance(context);

		intent = getIntent();
		// This may be null, in which case mySendMsg shows a toast instead of reporting.
		mCallback = (IDispatcherCallback)intent.getSerializableExtra("callback");
		dataManager = ProtocolManager.getInstance();
		
		close = (ImageButton) findViewById(ResourcesIdFactoryUtils.getId(getApplicationContext(), "ib_close"));
		
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mySendMsg(Contants.CANCEL, "取消");
				finish();
			}
		});
		mOldPasswordET = (EditText)findViewById(ResourcesIdFactoryUtils.getId(getApplicationContext(), "change_password_oldpass"));
		mNewPasswordET = (EditText)findViewById(ResourcesIdFactoryUtils.getId(getApplicationContext(), "change_password_newpass"));
		mConfirmPasswordET = (EditText)findViewById(ResourcesIdFactoryUtils.getId(getApplicationContext(), "change_password_repass"));
		// The submit action is bound to the view named "register_button" in this layout.
		mSubmitButton = (Button) findViewById(ResourcesIdFactoryUtils.getId(getApplicationContext(), "register_button"));
		mSubmitButton.setOnClickListener(mOnSubmitListener);
	}

	@Override
	public void onBackPressed() {
		// The back key reports CANCEL, as the close button does.
		mySendMsg(Contants.CANCEL, "取消");
		super.onBackPressed();
	}
	
	/* 修改密码回调 */
	private IDispatcherCallback modifyPassCallback = new IDispatcherCallback() {
		
		@Override
		public void doFinished(int resultCode, Serializable resultObj) {
			// Dismissing first closes the dialog whatever the outcome.
			dismissDialog();
			switch (resultCode) {
			// On success the caller is notified and the screen closes. On failure the result is
			// forwarded and shown as text, and the form stays open for another try.
			case 0:
				mySendMsg(resultCode, resultObj);
				showToast("密码设置成功");
				finish();
				break;
			default:
				mySendMsg(resultCode, resultObj);
				showToast((String)resultObj);
				Log.i(TAG, (String)resultObj);
				break;
			}
		}
	};
	
	private View.OnClickListener mOnSubmitListener = new View.OnClickListener() {
		public void onClick(View v) {
			String oldPwd = mOldPasswordET.getText().toString();
			String newPwd = mNewPasswordET.getText().toString().trim();
			String confirmPwd = mConfirmPasswordET.getText().toString().trim();

			// The new password is trimmed, as the login screen trims it; the old one is checked as
			// typed. Both must be 6–16 characters.
			if (16 < oldPwd.length() || 6 > oldPwd.length()) {
				showToast("旧密码长度不正确");
				return;
			}

			if (16 < newPwd.length() || 6 > newPwd.length()) {
				showToast("新密码长度不正确");
				return;
			}
			
			// The comparison happens after both values are trimmed, so "abcdef " and "abcdef"
			// count as matching.
			if (!newPwd.equals(confirmPwd)) {
				showToast("两次输入密码不一致");
				return;
			}

			// The old password is compared untrimmed, so old " abcdef" and new "abcdef" are
			// treated as different.
			if(newPwd.equals(oldPwd)){
				showToast("请设置跟旧密码不同的新密码");
				return;
			}
			
			/**获取登录uid*/
			String uid = LoginMessageDataUtils.getUID(ModifyPasswordActivity.this);
			
			// An empty uid or "0" means no successful login has stored a uid yet.
			if(TextUtils.isEmpty(uid) || uid.equals("0")){
				showToast("您没有登录");
                return;
			}
			// The request is issued before the dialog is shown; modifyPassCallback dismisses the
			// dialog when the result arrives.
			dataManager.modifyPassword(uid, oldPwd, newPwd, modifyPassCallback);
			showDialog("处理中...");
		}
	};
	
	/** 处理等待 */
	private void dismissDialog() {
		// These helpers only post messages, so the callback can call them and the dialog and toast
		// work runs on the handler's thread.
		Message msg = mHandler.obtainMessage(2);
		mHandler.sendMessage(msg);
	}

	/** 得到等待提示 */
	private void showDialog(String message) {
		Message msg = mHandler.obtainMessage(1);
		msg.obj = message;
		mHandler.sendMessage(msg);
	}
	
	/** 显示Toast信息 */
	private void showToast(String text) {
		Message msg = mHandler.obtainMessage(0);
		msg.obj = text;
		mHandler.sendMessage(msg);
	}
	
}
