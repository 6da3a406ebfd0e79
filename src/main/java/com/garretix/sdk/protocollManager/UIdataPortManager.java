/*
 * Constants shared with the UI layer: int codes used as Handler message what-values for network,
 * server, token and list results, plus map key names. BaseProtocol.sendFailMsg posts NO_TOKEN or
 * EXPIRE_TOKEN from here as the what of a message whose obj is the error text. The class holds no
 * behavior, only these values and private references for a context, handler and host fragment.
 */
package com.garretix.sdk.protocollManager;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.Fragment;

/**
 * <PRE>
 * 标识UI 传递各协议所需要的参数,附件提出HTTP错误种类。
 * </PRE>
 */
public class UIdataPortManager {
	/** 数据返回模块ID：网络异常 */
	public static final int NETWORK_ERROR = 		0;
	/**
	 * Codes 0 to 24 are distinct within this class, but many of them reuse numbers that
	 * ProtocolManager assigns to other meanings.
	 */
	public static final int NOTIFICATION = 		1;
	/** 数据返回模块ID：提交成功 */
	public static final int 	NOTIFICATION_SUBMIT_SUCCESS=	2;
	/** 新浪微博认证，weibokey相关推送 */
	public static final int 	NOTIFICATION_WEIBOKEY=	3;
	/** 服务器部分异常通知处理 */
	public static final int 	NOTIFICATION_CHECKINFO=	4;
	/** 数据返回模块 服务器返回错误 */
	public static final int 	NOTIFICATION_RESPONSE_ERRORINFO=	5;
	/** 数据返回模块ID：访问超时 */
	public static final int		TIMEOUT_ERROR =				6;
	/** 取用请求获取验证码响应*/
	public static final int 	NOTIFICATION_SUBMIT_GETCODE=	7;
	
	public static final int 	NOTIFICATION_NOTREGISTERLOGIN=	8;
	
	public static final int 	NOTIFICATION_YANGZHENGCODE=	9;
	
	/**
	 * NOTIFICATION_GameCategory through NOTIFICATION_5 take the consecutive values 10 to 15.
	 */
	public static final int 	NOTIFICATION_GameCategory=	10;
	public static final int 	NOTIFICATION_1=	11;
	public static final int 	NOTIFICATION_2=	12;
	public static final int 	NOTIFICATION_3=	13;
	public static final int 	NOTIFICATION_4=	14;
	public static final int 	NOTIFICATION_5=	15;
	/** 数据列表返回空 */
	public static final int 	PULL_LIST_NULL=	16;
	/** 数据返回模块ID:大客户登录，获取token失败*/
	public static final int 	TOKEN_FAIL=	17;
	/** 数据返回模块ID：大客户登录，积分不足*/
	public static final int 	SCORE_NO_ENOUGH=	18;
	/** 数据返回模块ID：大客户登录，无激活码*/
	public static final int 	NO_ACTIVATION_CODE=	19;
	/** 数据返回模块ID：JSON解析错误*/
	public static final int 	JSON_PARSE_ERROR=	20;
	
	/** 其他失败 */
	public static final int     OTHER_FAILED =    21;
	/** token 正确,可以获取到*/
	public static final int 	TOKEN_SUCCESS=	22;
	/** token 为空*/
	public static final int 	NO_TOKEN=	23;
	/** 数据错误，token 无效或过期 */
	public static final int     EXPIRE_TOKEN =    24;
	
	
	
	/**
	 * Same key strings as ProtocolManager's UId, telNum and token, so maps filled using either
	 * class's keys read alike.
	 */
	public static final String UId = "UId";
	public static final String telNum = "telNum";
	public static final String token = "token";
	
	
	// -----------------------------------------------------------
	// 控制变量参数区域
	//-----------------------------------------------------------
	/** 上下文参数  */
	private Context 		mContext;
	/** 消息模型  */
	private Handler		mHandler;
	/** 宿主Fragment对象  */
	private Fragment 	mFragment;
	
	
	
	// -----------------------------------------------------------
	// 控制变量参数区域
	//-----------------------------------------------------------
	/*控制翻页参数*/
	/** 翻页标识 */
	public static final int		isMore = 1;
	/** 是否第一次请求 */
	public static final int		isFirstInvoke = 1;
	//===========================================================
}
