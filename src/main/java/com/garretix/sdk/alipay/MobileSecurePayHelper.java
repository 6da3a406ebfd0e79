/*
 * Tells whether the secure-pay package is installed, and shows a short toast and returns false
 * when it is not; MobileSecurePayer binds to that package by this same name.
 */
package com.garretix.sdk.alipay;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.Toast;

/**
 * 检测支付宝安全支付服务是否已安装
 */
public class MobileSecurePayHelper {
	/** 支付宝安全支付服务的包名 */
	public static final String MOBILE_SP_PACKAGE = "com.alipay.android.app";
	private Activity activity;

	public MobileSecurePayHelper(Activity activity) {
		this.activity = activity;
	}

	public boolean detectMobile_sp() {
		try {
			// Flags 0 fetch no extra data, because only whether the lookup throws
			// NameNotFoundException matters.
			activity.getPackageManager().getPackageInfo(MOBILE_SP_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			Toast.makeText(activity, "请先安装支付宝安全支付服务", Toast.LENGTH_SHORT).show();
			return false;
		}
	}
}
