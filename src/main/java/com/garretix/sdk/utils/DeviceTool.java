/*
 * Reads device and package facts: manifest meta-data, the secure Android ID, the subscriber ID,
 * the wlan0 MAC, a channel tag taken from an entry name inside the installed APK, and the version
 * pair. Each method stands alone. Most turn any failure into a fixed fallback (null, "" or "§")
 * instead of throwing.
 */
package com.garretix.sdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 设备信息工具类
 */
public class DeviceTool {
	private static final String CHANNEL_FILE = "META-INF/channel_";

	/**
	 * 读取AndroidManifest中的meta-data，没有时返回null
	 */
	public static String getMetaData(Context context, String key) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// 数字值由aapt存成整数，所以不用getString
			Object value = ai.metaData == null ? null : ai.metaData.get(key);
			// String.valueOf turns an integer meta-data value 123 into "123"; a missing key or an
			// absent bundle gives null.
			return value == null ? null : String.valueOf(value);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 设备唯一ID
	 */
	public static String getUniqueId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	/**
	 * SIM卡号（IMSI），没有SIM卡或无权读取时返回null
	 */
	public static String getSubscriberId(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			return tm.getSubscriberId();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * wlan0的MAC地址，没有时返回""
	 */
	public static String getMac() {
		try {
			// getByName returns null when there is no wlan0, and getHardwareAddress may return
			// null. The exception that follows is caught and gives "".
			byte[] mac = NetworkInterface.getByName("wlan0").getHardwareAddress();
			StringBuilder sb = new StringBuilder();
			for (byte b : mac) {
				// The colon goes before every byte but the first, so six bytes give
				// "0a:1b:2c:3d:4e:5f".
				sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 打包时写入apk的渠道文件META-INF/channel_渠道号，没有时返回""
	 */
	public static String getChannelFileName(Context context) {
		try {
			// Opens the installed APK itself as a zip so its entry names can be scanned.
			ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir);
			try {
				Enumeration<? extends ZipEntry> entries = apk.entries();
				while (entries.hasMoreElements()) {
					String name = entries.nextElement().getName();
					// The first matching entry in zip order wins; "META-INF/channel_abc" yields
					// "abc".
					if (name.startsWith(CHANNEL_FILE)) {
						return name.substring(CHANNEL_FILE.length());
					}
				}
			} finally {
				// Closing in finally releases the file even when a match returns early.
				apk.close();
			}
		} catch (Exception e) {
		}
		return "";
	}

	/**
	 * versionCode + "§" + versionName
	 */
	public static String getLocalVersions(Context context) {
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			// versionCode 3 and versionName "1.2" give "3§1.2"; a null versionName gives "3§null".
			return pi.versionCode + "§" + pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// The bare separator keeps the code§name shape, with both parts empty.
			return "§";
		}
	}
}
