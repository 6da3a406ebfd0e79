/*
 * Small static helpers for checking a phone number and parsing a numeric string.
 */
package com.garretix.sdk.utils;

import java.util.regex.Pattern;

public class CommonUtil {
	/**
	 * A 1 followed by exactly ten digits: "13800000000" matches, and the 7-digit "1380000" does
	 * not.
	 */
	private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");

	/**
	 * 是否为11位手机号
	 */
	public static boolean assertPhone(String phone) {
		return phone != null && PHONE.matcher(phone).matches();
	}

	public static double String2Double(String str) {
		return Double.parseDouble(str);
	}
}
