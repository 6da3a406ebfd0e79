package com.unionpay;

import android.app.Activity;

/**
 * Stand-in for the UnionPay payment plug-in's UPPayAssistEx (UPPayPluginEx.jar), which is outside
 * this project and not served by any registry. The real plug-in is a separate app; this stand-in
 * always answers that the plug-in is not installed, so the pay screen offers to install it.
 */
public class UPPayAssistEx {
	public static final int PLUGIN_NOT_FOUND = -1;

	public static int startPay(Activity activity, String spId, String sysProvider,
			String orderInfo, String mode) {
		return PLUGIN_NOT_FOUND;
	}
}
