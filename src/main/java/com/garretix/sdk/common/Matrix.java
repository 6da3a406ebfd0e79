/*
 * Static entry point of the SDK: each call checks the stored uid and token through hasLogged, then
 * either opens an SDK screen or hands the request to a lazily cached ProtocolManager. Screens get
 * a serializable wrapper in the "callback" extra, and that wrapper forwards to a callback held in
 * a static field. The field is read only when the result arrives, so a newer call of the same
 * method redirects an earlier screen's result. Most methods report Contants.NOT_LOGIN with "未登录"
 * at once when no login is stored. CPAPP.setInstance runs before every ProtocolManager call, and
 * methods that open screens need an Activity context because it is cast to start them.
 */
package com.garretix.sdk.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.garretix.sdk.activitis.CPAPP;
import com.garretix.sdk.activitis.FindPasswordActiviy;
import com.garretix.sdk.activitis.LoginActivity;
import com.garretix.sdk.activitis.ModifyPasswordActivity;
import com.garretix.sdk.activitis.RegisterActivity;
import com.garretix.sdk.activitis.UserPayActivity;
import com.garretix.sdk.protocollManager.ProtocolManager;
import com.garretix.sdk.utils.DeviceTool;
import com.garretix.sdk.utils.LoginMessageDataUtils;

import java.io.Serializable;

public class Matrix{
	/**
	 * Created on the first network call and then shared by every method of this class.
	 */
	private static ProtocolManager pm;
	/**
	 * Static so the wrappers placed in Bundles can reach the caller's callback; each field is
	 * replaced by the next call of its method.
	 */
	private static IDispatcherCallback loginCallback;
	private static IDispatcherCallback registerCallback;
	private static IDispatcherCallback findPasswordCallback;
	private static IDispatcherCallback modifyPasswordCallback;
	private static IDispatcherCallback payCallback;

	public static void login(final Context context,
			IDispatcherCallback callback) {
		loginCallback = callback;
		// Find-password results also go to the login callback until findPassword replaces this
		// field.
		findPasswordCallback = callback;
		// A null context returns after storing the callbacks, and neither of them is called.
		if (context == null) {
			return;
		}
		CPAPP.setInstance(context);
		// With stored credentials the server is asked for user info first: code 0 passes that info
		// on as the login result, and any other code, for example NOT_LOGIN 4102, opens the login
		// screen instead.
		if (hasLogged(context)) {
			getUserInfo(context, new IDispatcherCallback() {
				@Override
				public void doFinished(final int errorcode,
						final Serializable resultObj) {
					switch (errorcode) {
					case 0:
						loginCallback.doFinished(0, resultObj);
						break;

					default:
						openLoginView(context);
						break;
					}
				}
			});
		} else {
			openLoginView(context);
		}

	}

	/**
	 * 打开登录界面
	 * 
	 * @param context
	 */
	private static void openLoginView(final Context context) {
		// The context must be an Activity, since it is cast to start LoginActivity.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("callback", new IDispatcherCallback() {
			@Override
			public void doFinished(final int errorcode,
					final Serializable resultObj) {
				// Reads loginCallback when the screen reports, not when the screen was opened.
				loginCallback.doFinished(errorcode, resultObj);
			}
		});
		intent.putExtras(bundle);
		intent.setClass(context, LoginActivity.class);
		((Activity) context).startActivity(intent);
		intent = null;
		bundle = null;
	}

	/**
	 * 注册
	 * 
	 * @param context
	 * @param callback
	 */
	public static void register(final Context context,
			IDispatcherCallback callback) {
		// There is no login check; the callback gets whatever RegisterActivity reports.
		registerCallback = callback;
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("callback", new IDispatcherCallback() {
			@Override
			public void doFinished(final int errorcode,
					final Serializable resultObj) {
				registerCallback.doFinished(errorcode, resultObj);
			}
		});
		intent.putExtras(bundle);
		intent.setClass(context, RegisterActivity.class);
		((Activity) context).startActivity(intent);
	}

	/**
	 * 获取用户账户信息
	 * 
	 * @param context
	 * @param uid
	 * @param callback
	 */
	public static final void getUserAccountInfo(Context context, String uid,
			IDispatcherCallback callback) {
		CPAPP.setInstance(context);
		if (hasLogged(context)) {
			// The account request is made only with stored credentials; otherwise NOT_LOGIN is
			// returned through the callback below.
			if (pm == null) {
				pm = ProtocolManager.getInstance();
			}
			pm.getUserAccountInfo(context, callback, uid);
		} else {
			// The callback runs synchronously, before this method returns.
			callback.doFinished(Contants.NOT_LOGIN, "未登录");
		}
	}

	/**
	 * 找回密码
	 * 
	 * @param context
	 * @param callback
	 */
	public final static void findPassword(Context context,
			IDispatcherCallback callback) {
		// There is no login check, so this screen also opens before any login.
		findPasswordCallback = callback;
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("callback", new IDispatcherCallback() {
			@Override
			public void doFinished(final int errorcode,
					final Serializable resultObj) {
				findPasswordCallback.doFinished(errorcode, resultObj);
			}
		});
		intent.putExtras(bundle);
		intent.setClass(context, FindPasswordActiviy.class);
		((Activity) context).startActivity(intent);

	}

	/**
	 * 修改密码
	 * 
	 * @param context
	 * @param callback
	 */
	public final static void modifyPassword(final Context context,
			IDispatcherCallback callback) {
		modifyPasswordCallback = callback;
		// Without stored credentials the caller's callback gets NOT_LOGIN at once and no screen
		// opens, though modifyPasswordCallback has already been replaced.
		if (hasLogged(context)) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("callback", new IDispatcherCallback() {
				@Override
				public void doFinished(final int errorcode,final Serializable resultObj) {
					modifyPasswordCallback.doFinished(errorcode, resultObj);
				}
			});
			intent.putExtras(bundle);
			intent.setClass(context, ModifyPasswordActivity.class);
			((Activity) context).startActivity(intent);
		} else {
			callback.doFinished(Contants.NOT_LOGIN, "未登录");
		}
	}

	/**
	 * 退出账号登录
	 */
	public static void logout(Context context, IDispatcherCallback callback) {
		// The uid is read before the login check and is used only when hasLogged passes.
		String uid = LoginMessageDataUtils.getUID(context);
		CPAPP.setInstance(context);
		if (hasLogged(context)) {
			if (pm == null) {
				pm = ProtocolManager.getInstance();
			}
			pm.logout(uid, callback);
		} else {
			callback.doFinished(Contants.NOT_LOGIN, "未登录");
		}
	}

	// 金额充值
	/**
	 * 参数说明 amount:充值的金额 order_number：充值的订单号 info：描述信息
	 */
	public final static void buy(Context context, int amount,
			String order_number, String info, final IDispatcherCallback callback) {
		// The login check comes before the amount check in openPayView, so a logged-out call with
		// amount 0 gets NOT_LOGIN rather than a toast.
		if (hasLogged(context)) {
			openPayView(context, amount, order_number, info, callback);
		} else {
			callback.doFinished(Contants.NOT_LOGIN, "未登录");
		}

	}


	/**
	 * 获取用户信息
	 * 
	 * @param context
	 * @param callback
	 */
	public final static void getUserInfo(Context context,
			final IDispatcherCallback callback) {
		if (context == null) {
			return;
		}
		CPAPP.setInstance(context);
		if (hasLogged(context)) {
			// The uid comes from the same stored login data that hasLogged just checked.
			String uid = LoginMessageDataUtils.getUID(context);
			if (pm == null) {
				pm = ProtocolManager.getInstance();
			}
			pm.getUserInfo(uid, callback);
		} else {
			callback.doFinished(Contants.NOT_LOGIN, "未登录");
		}
	}




	/**
	 * 获取充值日志
	 * 
	 * @param context
	 * @param page
	 *            页数
	 * @param row
	 *            页面数
	 * @param callback
	 */
	public final static void getRechargeLog(Context context, int page, int row,
			IDispatcherCallback callback) {
		String uid = LoginMessageDataUtils.getUID(context);
		CPAPP.setInstance(context);
		if (hasLogged(context)) {
			if (pm == null) {
				pm = ProtocolManager.getInstance();
			}
			// Page and row go out as decimal strings: page 2 and row 20 become "2" and "20".
			pm.getRechargeLog(uid, page + "", row + "", callback);
		} else {
			callback.doFinished(Contants.NOT_LOGIN, "未登录");
		}
	}

	/**
	 * 获取购买日志
	 * 
	 * @param context
	 * @param page
	 *            页数
	 * @param row
	 *            页面数
	 * @param callback
	 */
	public final static void getPayLog(Context context, int page, int row,
			IDispatcherCallback callback) {
		String uid = LoginMessageDataUtils.getUID(context);
		CPAPP.setInstance(context);
		if (hasLogged(context)) {
			if (pm == null) {
				pm = ProtocolManager.getInstance();
			}
			pm.getPayLog(uid, page + "", row + "", callback);
		} else {
			callback.doFinished(Contants.NOT_LOGIN, "未登录");
		}
	}

	/**
	 * 游戏统计接口
	 * 
	 * @param context
	 * @param type
	 *            事件类型
	 * @param level
	 *            等级
	 * @param info
	 *            事件信息
	 * @param extend
	 *            扩展信息
	 * @param callback
	 */
	public final static void gameNotify(Context context, String type,
			String level, String info, String extend,
			IDispatcherCallback callback) {
		// With a null callback nothing is sent and nothing is reported.
		if (callback == null) {
			return;
		}
		if (!hasLogged(context)) {
			callback.doFinished(Contants.NOT_LOGIN, "未登录");
			return;
		}
		String uid = LoginMessageDataUtils.getUID(context);
		String version = DeviceTool.getLocalVersions(context);
		// The version string must contain "§"; the part after the first one is sent, so "a§b" and
		// "a§b§c" both send "b". Without "§", versions[1] throws ArrayIndexOutOfBoundsException.
		String[] versions = version.split("§");
		version = versions[1];
		CPAPP.setInstance(context);
		if (pm == null) {
			pm = ProtocolManager.getInstance();
		}
		pm.gameNotify(uid, type, level, version, info, extend, callback);
	}

	/**
	 * 加积分的功能
	 * 
	 * @param score
	 *            增加的积分数
	 * @param order_number
	 *            订单id（String）
	 * @param info
	 *            描述信息 (String)
	 */
	public static void addScore(Context context, int score,
			String order_number, String info, IDispatcherCallback callback) {
		CPAPP.setInstance(context);
		if (hasLogged(context)) {
			String uid = LoginMessageDataUtils.getUID(context);
			if (pm == null) {
				pm = ProtocolManager.getInstance();
			}
			// The score goes out as a decimal string, for example 50 becomes "50".
			pm.addScore(uid, score + "", order_number, info, callback);
		} else {
			callback.doFinished(Contants.NOT_LOGIN, "未登录");
		}
	}


	/**
	 * 使用此接口，用于获取开发者服务器登陆信息；
	 * 
	 * @param identify
	 *            获取平台返回的identify
	 * @param callback
	 */
	public static boolean getToken(Context context, String identify,
			IDispatcherCallback callback) {

		// A null identify returns false without calling back. True only means the request went to
		// ProtocolManager, and the outcome arrives through the callback. No login check is made.
		if (identify == null) {
			return false;
		}
		CPAPP.setInstance(context);
		if (pm == null) {
			pm = ProtocolManager.getInstance();
		}
		pm.getToken(identify, callback);
		return true;
	}

	/**
	 * 支付页面
	 * 
	 * @param context
	 * @param amount
	 *            充值金额
	 * @param order_number
	 *            订单号
	 * @param info
	 *            描述信息
	 * @param callback
	 */
	private static void openPayView(final Context context, int amount,
			String order_number, String info, IDispatcherCallback callback) {

		// Stored before the amount check, so a rejected amount still replaces payCallback even
		// though that callback is never called.
		payCallback = callback;
		
	
		String uid = LoginMessageDataUtils.getUID(context);
		String game_code = DeviceTool.getMetaData(context,
				Contants.GARRETIX_APPID);

		// A zero or negative amount shows a toast and returns, and the callback is not invoked in
		// this case.
		if(amount<=0){
			Toast.makeText(context, "输入金额有误",Toast.LENGTH_SHORT).show();
			return;
		}
		
		Intent intent = new Intent();
		intent.putExtra("uid", uid);
		// The amount is passed to the screen as a string, so 600 becomes "600".
		intent.putExtra("amount", amount + "");
		intent.putExtra("game_code", game_code);
		intent.putExtra("order_number", order_number);
		intent.putExtra("info", info);
		Bundle bundle = new Bundle();
		bundle.putSerializable("callback", new IDispatcherCallback() {
			@Override
			public void doFinished(final int errorcode,
					final Serializable resultObj) {
				payCallback.doFinished(errorcode, resultObj);
			}
		});
		intent.putExtras(bundle);
		intent.setClass(context, UserPayActivity.class);
		((Activity) context).startActivity(intent);
	}

	/**
	 * 判断是否成功登录
	 * 
	 * @param context
	 * @return
	 */
	public final static boolean hasLogged(Context context) {
		String uid = LoginMessageDataUtils.getUID(context);
		String token = LoginMessageDataUtils.getToken(context);
		// Logged in means both values are stored and the uid is not "0"; a stored token with uid
		// "0" still gives false.
		if (uid == null || token == null || uid.equals("0")) {
			return false;
		} else {
			return true;
		}
	}

}
