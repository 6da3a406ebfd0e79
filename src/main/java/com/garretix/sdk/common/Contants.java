package com.garretix.sdk.common;

/**
 * 常量定义
 */
public class Contants {

	/**
	 * 应用id
	 */
	public static final String GARRETIX_APPID = "GARRETIX_APPID";
	/**
	 * 应用签名key
	 */
	public static final String GARRETIX_APPKEY = "GARRETIX_APPKEY";
	/**
	 * 操作成功errorcode
	 */
	public static final int SUCCESS = 0;
	/**
	 * 用户取消errorcode
	 */
	public static final int CANCEL = -1;
	/**
	 * 失败
	 */
	public static final int FAILURE = 1;
	/**
	 * 网络错误errorcode
	 */
	public static final int NETWORK_ERROR = 4097;
	/**
	 * 访问超时errorcode
	 */
	public static final int TIMEOUT_ERROR = 4098;
	/**
	 * 其它异常errorcode
	 */
	public static final int OTHER_ERROR = 4099;

	/**
	 * 注册设备失败
	 */
	public static final int REGISTER_DIVICE_ERROR = 4100;

	/**
	 * 获取验证码失败
	 */
	public static final int GET_CAPTCHA_ERROR = 4101;
	/**
	 * 没有登陆
	 */
	public static final int NOT_LOGIN = 4102;
	

	/**
	 * token为空
	 */
	public static final int NO_TOKEN=100004;
	/**
	 * token过期
	 */
	public static final int EXPIRE_TOKEN=100005;
	/**
	 * 无此用户
	 */
	public static final int NO_USER=300010;
	/**
	 * 已经有此用户
	 */
	public static final int HAVE_USER=300002;

	/**
	 * json解析错误
	 */
	public static final int JSON_PARSE_ERROR = 20;
	/**
	 * 通用回调resultCode
	 */
	public static final int COMMON_SESULT_CODE = 12;
	/**
	 * 成功toast
	 */
	public static final String RET_SUCCESS = "成功";
	/**
	 * 失败toast
	 */
	public static final String RET_FAILURE = "失败";
	/**
	 * 取消toast
	 */
	public static final String RET_CANCEL = "取消";
	
	/**
	 * 网络错误toast
	 */
	public static final String RET_NETWORK_ERROR = "网络错误";
	/**
	 * 订单状态未支付
	 */
	public static final String ORDER_STATUS_CANCEL = "0";
	/**
	 * 订单状态已支付,未发货
	 */
	public static final String ORDER_STATUS_PAID_NO = "1";
	/**
	 * 订单状态已支付
	 */
	public static final String ORDER_STATUS_PAID = "2";
	
	/**
	 * 第一次登录
	 */
	public static final int FIRST_LOGIN = 300016;
	
	/**
	 * 效验不正确
	 */
	public static final int IDENTIFICATION_ERROR = 200006;
}
