/*
 * Keeps the login session (uid, token, identify, phone number and nickname) in one private
 * SharedPreferences file named LoginMessage. Each insert or delete opens the file through getSp
 * and commits one key at once. Each getter returns null for an absent key. The tests clear this
 * same file by name to simulate a fresh install.
 */
package com.garretix.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 登录信息（uid、token、identify、手机号、昵称）的本地存储
 */
public class LoginMessageDataUtils {
	private static final String LOGIN_MESSAGE = "LoginMessage";
	private static final String UID = "uid";
	private static final String TOKEN = "token";
	private static final String IDENTIFY = "identify";
	private static final String TEL_NUM = "telNum";
	private static final String NICK_NAME = "nickName";

	private static SharedPreferences getSp(Context context) {
		return context.getSharedPreferences(LOGIN_MESSAGE, Context.MODE_PRIVATE);
	}

	private static void insert(Context context, String key, String value) {
		// commit writes synchronously, so the value is persisted by the time insert returns; a
		// null value removes the key, as putString defines.
		getSp(context).edit().putString(key, value).commit();
	}

	private static void delete(Context context, String key) {
		getSp(context).edit().remove(key).commit();
	}

	public static void insertUID(Context context, String uid) {
		insert(context, UID, uid);
	}

	public static String getUID(Context context) {
		// null means the uid was never stored or was deleted; the tests read it to check which uid
		// the last login left.
		return getSp(context).getString(UID, null);
	}

	public static void deleteUID(Context context) {
		delete(context, UID);
	}

	public static void insertToken(Context context, String token) {
		insert(context, TOKEN, token);
	}

	public static String getToken(Context context) {
		return getSp(context).getString(TOKEN, null);
	}

	public static void insertIdentify(Context context, String identify) {
		insert(context, IDENTIFY, identify);
	}

	public static String getIdentify(Context context) {
		return getSp(context).getString(IDENTIFY, null);
	}

	public static void deleteIdentify(Context context) {
		delete(context, IDENTIFY);
	}

	public static void inserttelNum(Context context, String telNum) {
		insert(context, TEL_NUM, telNum);
	}

	public static String getTelNum(Context context) {
		return getSp(context).getString(TEL_NUM, null);
	}

	public static void insertNickName(Context context, String nickName) {
		insert(context, NICK_NAME, nickName);
	}
}
