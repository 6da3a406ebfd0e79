/*
 * Singleton that turns UI requests into protocol calls. Each method creates a fresh protocol
 * object bound to the caller's IDispatcherCallback, adds the request fields as name-value pairs
 * and sends it. The result therefore arrives through that callback rather than as a return value.
 * No state is kept between calls apart from the instance itself. The string constants name map
 * keys; IDENTIFY is the key BaseProtocol reads from the device-registration result.
 */
package com.garretix.sdk.protocollManager;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.garretix.sdk.common.IDispatcherCallback;
import com.garretix.sdk.protocol.AddScoreProtocol;
import com.garretix.sdk.protocol.ArcadeLoginProtocol;
import com.garretix.sdk.protocol.ForgetPasswordProtocol;
import com.garretix.sdk.protocol.GameNotifyProtocol;
import com.garretix.sdk.protocol.GetCaptchaProtocol;
import com.garretix.sdk.protocol.GetPayLogProtocol;
import com.garretix.sdk.protocol.GetRechargeLogProtocol;
import com.garretix.sdk.protocol.GetTokenProtocol;
import com.garretix.sdk.protocol.LoginProtocol;
import com.garretix.sdk.protocol.LogoutProtocol;
import com.garretix.sdk.protocol.ModifyPasswordProtocol;
import com.garretix.sdk.protocol.PaymentPayProtocol;
import com.garretix.sdk.protocol.PaymentRechargePotocol;
import com.garretix.sdk.protocol.RegisiterProtocol;
import com.garretix.sdk.protocol.RegisterDeviceProtocol;
import com.garretix.sdk.protocol.SignCheckerProtocol;
import com.garretix.sdk.protocol.UserAccountInfoProtocol;
import com.garretix.sdk.protocol.UserInfoProtocol;
import com.garretix.sdk.utils.DeviceTool;

import org.apache.http.message.BasicNameValuePair;

/**
 * <PRE>
 * 数据管理层，用于使用网络数据功能。
 * 执行哪个网络请求，由界面传入具体的操作命令，由本数据管理层来执行。
 * </PRE>
 * 
 * 
 */
public class ProtocolManager {

	/** 数据返回模块ID：提交成功 */
	public static final int 	NOTIFICATION_SUBMIT_SUCCESS=	2;
	/** 新浪微博认证，weibokey相关推送 */
	public static final int 	NOTIFICATION_WEIBOKEY=	3;
	/** 租用请求服务器响应数据 */
	public static final int 	NOTIFICATION_CHECKINFO=	4;
	/** 取用请求获取验证码响应*/
	public static final int 	NOTIFICATION_SUBMIT_GETCODE=	7;
	/**
	 * Values 2 through 9 match the like-named constants in UIdataPortManager. From 10 upward the
	 * two classes give different meanings to the same numbers, so a code must be read against the
	 * class that defined it.
	 */
	public static final int 	NOTIFICATION_NOTREGISTERLOGIN=	8;
	public static final int 	NOTIFICATION_YANGZHENGCODE=	9;
	/**  数据返回模块ID：密码修改*/
	public static final int    	NOTIFICATION_MODIFY_PASSWORD=	10;
	/**  数据返回模块ID：密码重置*/
	public static final int    	NOTIFICATION_FORGET_PASSWORD=	11;
	
	/***  数据返回模块ID：JSON解析错误*/
	public static final int     NOTIFICATION_PARSE_ERROR =    12;
	
	/**
	 * Result codes span 13 to 16 with REG_SUCCESS declared first but valued last; NO_USER is 14
	 * and HAVE_USER is 15.
	 */
	public static final int     LOGIN_SUCCESS =    13;
	public static final int     REG_SUCCESS =    16;   
	public static final int     NO_USER =    14;
	public static final int     HAVE_USER =    15;
	

	/**
	 * Keys for response maps; most equal their constant's name, but photoUrl maps to the key
	 * "avatar".
	 */
	public static final String  UId = "UId"; 
	public static final String  telNum = "telNum"; 
	public static final String  token = "token"; 
	public static final String  nickName = "nickName"; 
	public static final String  IDENTIFY = "identify";
	public static final String  photoUrl = "avatar";
	public static final String  qrCode = "qrCode";
	public static final String  first = "first";
	
	/**
	 *  私有构造函数
	 */
	private ProtocolManager()
	{
	}
	
	/**
	 * 实例
	 */
	private static ProtocolManager pm;
	/**
	 * 单例模式，获取实例对象
	 * @return
	 */
	public static synchronized ProtocolManager getInstance(){
		// Lazy creation under the class lock, so concurrent first calls still get one shared
		// instance.
		if(null == pm)
			pm = new ProtocolManager();
		return pm;
	}
	

	/**
	 * 注册设备标示获取identify
	 * @param Imei
	 * @param Imsi
	 */
	public boolean registerDevice(Context context,String Imei,String Imsi,
			IDispatcherCallback callback){
	
		// Without a subscriber id no request is made and the callback is never invoked, so callers
		// must act on the false return themselves.
		if(Imsi == null){
			return false;
		}
		RegisterDeviceProtocol rdp = new RegisterDeviceProtocol(callback);

		String macAdress =   DeviceTool.getMac();
		DisplayMetrics dm=context.getResources().getDisplayMetrics();

		rdp.addParam(new BasicNameValuePair("imei",Imei));
		rdp.addParam(new BasicNameValuePair("mac_address",macAdress));
		rdp.addParam(new BasicNameValuePair("model",android.os.Build.MODEL));
		// platform is always sent as the string "0" from this method.
		rdp.addParam(new BasicNameValuePair("platform","0"));
		// Pixel width and height from the current display metrics, joined with x, for example
		// 1080x1920.
		rdp.addParam(new BasicNameValuePair("screen_size",dm.widthPixels+"x"+dm.heightPixels));
		// Sent as "android:" followed by the OS release string.
		rdp.addParam(new BasicNameValuePair("system","android:"+android.os.Build.VERSION.RELEASE));
		
		// BaseProtocol's shared callback makes this call when a token request fails with
		// IDENTIFICATION_ERROR, and it reads IDENTIFY from the result map.
		rdp.sendRequest("post");
		return true;
	}
	
	/**
	 * 登陆
	 * @param userName
	 * @param pwd
	 * @param type
	 * @param YZMCode
	 * @param channelID
	 * @param callback
	 */
	public void login(String userName,String pwd,String type,String YZMCode,String channelID,
			IDispatcherCallback callback){
		// Every field is added as given, including null values and an empty sms_code when no code
		// was requested.
		LoginProtocol loginPro = new LoginProtocol(callback);
		
		loginPro.addParam(new BasicNameValuePair("username",userName));
		loginPro.addParam(new BasicNameValuePair("password",pwd));
		loginPro.addParam(new BasicNameValuePair("type",type));
		loginPro.addParam(new BasicNameValuePair("sms_code",YZMCode));
		loginPro.addParam(new BasicNameValuePair("channel_id",channelID));
		
		loginPro.sendRequest("post");
	}
	

	/**
	 * 游戏厅成功以后向游戏厅的服务器登录
	 * @param userName
	 * @param pwd
	 * @param callback
	 */
	public void loginArcade(String userName,String pwd,
			IDispatcherCallback callback){
		// Arcade login fixes type to "1" and sends an empty sms_code, so only username and
		// password come from the caller.
		ArcadeLoginProtocol loginPro = new ArcadeLoginProtocol(callback);
		
		loginPro.addParam(new BasicNameValuePair("username",userName));
		loginPro.addParam(new BasicNameValuePair("password",pwd));
		loginPro.addParam(new BasicNameValuePair("type","1"));
		loginPro.addParam(new BasicNameValuePair("sms_code",""));
		
		loginPro.sendRequest("post");
	}
	
	/**
	 * 发送验证码
	 * @param phoneNumber
	 * @param callback
	 */
	public void getCaptcha(String phoneNumber,String target,IDispatcherCallback callback){
		// target is passed through unchanged alongside the mobile number under the key mobile.
		GetCaptchaProtocol gcPro = new GetCaptchaProtocol(callback);
		gcPro.addParam(new BasicNameValuePair("mobile",phoneNumber));
		gcPro.addParam(new BasicNameValuePair("target",target));
		gcPro.sendRequest("post");
	}
	
	/**
	 * 注册
	 * @param mobile
	 * @param password
	 * @param sms_code
	 * @param nickname
	 * @param callback
	 */
	public void userRegister(String mobile,String password,String nickname,String sms_code,String channelID,
			IDispatcherCallback callback){
		// nickname precedes sms_code in the parameter list, while the pairs are added with
		// sms_code first; callers must pass them in the declared order.
		RegisiterProtocol regPro = new RegisiterProtocol(callback);
		regPro.addParam(new BasicNameValuePair("mobile",mobile));
		regPro.addParam(new BasicNameValuePair("password",password));
		regPro.addParam(new BasicNameValuePair("sms_code",sms_code));
		regPro.addParam(new BasicNameValuePair("nickname",nickname));
		regPro.addParam(new BasicNameValuePair("channel_id",channelID));
		regPro.sendRequest("post");
	}

	
	/**
	 * 修改密码
	 * @param uid
	 * @param oldPwd
	 * @param newPwd
	 * @param callback
	 */
	public void modifyPassword(String uid,String oldPwd,String newPwd,
			IDispatcherCallback callback){
		// The old password goes under the key original and the new one under password.
		ModifyPasswordProtocol pwpro = new ModifyPasswordProtocol(callback);
		
		pwpro.addParam(new BasicNameValuePair("uid",uid));
		pwpro.addParam(new BasicNameValuePair("original",oldPwd));
		pwpro.addParam(new BasicNameValuePair("password",newPwd));
		
		pwpro.sendRequest("post");
	}
	
	/**
	 * 重置密码
	 * @param phone
	 * @param newPwd
	 * @param validateCode
	 * @param callback
	 */
	public void resetPassword(String phone,String newPwd,String validateCode,
			IDispatcherCallback callback){
		// Sends mobile, sms_code and the new password; unlike modifyPassword, no uid or old
		// password is sent.
		ForgetPasswordProtocol pwpro = new ForgetPasswordProtocol(callback);
		pwpro.addParam(new BasicNameValuePair("mobile",phone));
		pwpro.addParam(new BasicNameValuePair("sms_code",validateCode));
		pwpro.addParam(new BasicNameValuePair("password",newPwd));
		pwpro.sendRequest("post");
	}
	
	/**
	 * 余额支付
	 * @param uid
	 * @param amountStr
	 * @param order_number
	 * @param info
	 * @param callback
	 */
	public void paymentPay(String uid,String amountStr,String order_number,String info,
			IDispatcherCallback callback){
		// amount and order_number are forwarded as strings, with no formatting or checking here.
		PaymentPayProtocol payPro = new PaymentPayProtocol(callback);
		payPro.addParam(new BasicNameValuePair("uid", uid));
		payPro.addParam(new BasicNameValuePair("amount", amountStr));
		payPro.addParam(new BasicNameValuePair("order_number", order_number));
		payPro.addParam(new BasicNameValuePair("info", info));
		payPro.sendRequest("post");
	}
	
	/**
	 * 查询充值记录
	 * @param uid
	 * @param page
	 * @param row
	 * @param callback
	 */
	public void getRechargeLog(String uid,String page,String row,
			IDispatcherCallback callback){
		// Paged queries send page and row as strings and use GET, as do the pay log, pay result,
		// account info, user info and token lookups below.
		GetRechargeLogProtocol grlpro = new GetRechargeLogProtocol(callback);
		grlpro.addParam(new BasicNameValuePair("uid",uid));
		grlpro.addParam(new BasicNameValuePair("page",page));
		grlpro.addParam(new BasicNameValuePair("row",row));
		grlpro.sendRequest("get");		
	}
	
	/**
	 * 查询支付记录
	 * @param uid
	 * @param page
	 * @param row
	 * @param callback
	 */
	public void getPayLog(String uid,String page,String row,
			IDispatcherCallback callback){
		GetPayLogProtocol gplpro = new GetPayLogProtocol(callback);
		gplpro.addParam(new BasicNameValuePair("uid",uid));
		gplpro.addParam(new BasicNameValuePair("page",page));
		gplpro.addParam(new BasicNameValuePair("row",row));
		gplpro.sendRequest("get");
	}
	
	
	/**
	 * 查询支付结果
	 * @param callback
	 * @param order_id
	 */
	public void getPayResult(IDispatcherCallback callback,String order_id){
		// The callback comes first in this parameter list, unlike the other methods; the order id
		// is sent under the key order_number.
		SignCheckerProtocol sprot = new SignCheckerProtocol(callback);
		sprot.addParam(new BasicNameValuePair("order_number", order_id));
		sprot.sendRequest("get");
	}
	
	
	/**
	 * 充值
	 * @param uid
	 * @param amountStr
	 * @param pay_way
	 * @param game_code
	 * @param callback
	 */
	public void paymentRecharge(String uid,String amountStr,String pay_way,String game_code,
			IDispatcherCallback callback){
		// pay_way is sent under the key payment.
		PaymentRechargePotocol prpPro =  new PaymentRechargePotocol(callback);
		prpPro.addParam(new BasicNameValuePair("uid", uid));
		prpPro.addParam(new BasicNameValuePair("amount", amountStr));
		prpPro.addParam(new BasicNameValuePair("payment", pay_way));
		prpPro.addParam(new BasicNameValuePair("game_code", game_code));
		prpPro.sendRequest("post");
	}
	
	/**
	 * 查询账户信息
	 * @param context  上下文
	 * @param callback
	 * @param uid
	 */
	public void getUserAccountInfo(Context context,
			IDispatcherCallback callback,String uid){
		UserAccountInfoProtocol accpro = new UserAccountInfoProtocol(callback);
		accpro.addParam(new BasicNameValuePair("uid", uid));
		accpro.sendRequest("get");
	}
	
	/**
	 * 登出
	 * @param callback
	 */
	public void logout(String uid,IDispatcherCallback callback){
		LogoutProtocol logoutPro = new LogoutProtocol(callback);
		logoutPro.addParam(new BasicNameValuePair("uid", uid));
		// Passes uppercase "POST", unlike the lowercase method strings used elsewhere; sendRequest
		// receives it as given.
		logoutPro.sendRequest("POST");
	}

	/**
	 * 获取用户信息
	 * @param uid
	 * @param callback
	 */
	public void getUserInfo(String uid,IDispatcherCallback callback){
		UserInfoProtocol infoPro = new UserInfoProtocol(callback);
		infoPro.addParam(new BasicNameValuePair("uid", uid));
		infoPro.sendRequest("get");
	}
	
	/**
	 * 游戏通知接口
	 * @param uid
	 * @param type
	 * @param level
	 * @param version
	 * @param info
	 * @param extend
	 * @param callback
	 */
	public void gameNotify(String uid,String type,String level,String version,String info,String extend,IDispatcherCallback callback){
		GameNotifyProtocol notifyPro = new GameNotifyProtocol(callback);
		notifyPro.addParam(new BasicNameValuePair("uid", uid));
		notifyPro.addParam(new BasicNameValuePair("type", type));
		notifyPro.addParam(new BasicNameValuePair("level",level));
		notifyPro.addParam(new BasicNameValuePair("version", version));
		notifyPro.addParam(new BasicNameValuePair("info", info));
		// extend is optional. It is added only when non-null and non-empty, so without it the
		// request carries five pairs.
		if(!(extend==null || "".equals(extend))){
			notifyPro.addParam(new BasicNameValuePair("extend", extend));
		}
		notifyPro.sendRequest("post");
	}
	

	/**
	 * 增加积分 接口
	 * @param uid
	 * @param score
	 * @param order_number
	 * @param info
	 * @param callback
	 */
	public void addScore(String uid,String score,String order_number,String info,IDispatcherCallback callback){
		AddScoreProtocol addScorePro = new AddScoreProtocol(callback);
		addScorePro.addParam(new BasicNameValuePair("uid",uid));
		addScorePro.addParam(new BasicNameValuePair("score", score));
		addScorePro.addParam(new BasicNameValuePair("order_number",order_number));
		addScorePro.addParam(new BasicNameValuePair("info", info));
		addScorePro.sendRequest("post");
	}
	
	/**
	 * 获取token
	 * @param identify
	 * @param callback
	 */
	public void getToken(String identify,IDispatcherCallback callback){
		// Sends only the identify that registerDevice produces. BaseProtocol.toGetToken reads the
		// stored identify and goes through Matrix.getToken rather than calling this method.
		GetTokenProtocol getTokenPro = new GetTokenProtocol(callback);
		getTokenPro.addParam(new BasicNameValuePair("identify", identify));
		getTokenPro.sendRequest("get");
	}
}
