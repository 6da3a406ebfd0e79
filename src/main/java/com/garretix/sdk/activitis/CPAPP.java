package com.garretix.sdk.activitis;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

public class CPAPP extends Application {
	private static Context instance = null;
	private Message msg;
	private Handler handler;

	/**
	 * Returns whatever setInstance stored last; the password activity stores itself in onCreate.
	 */
	public static Context getInstance() {
		if (instance == null) {
			instance = new CPAPP();
		}
		return instance;
	}

	public static void setInstance(Context mInstance) {
		instance = mInstance;
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Reuses the message from the last obtainMessage call, so nothing is sent unless that call ran
	 * first and found a handler. msgId goes into arg1, while what keeps the id given to
	 * obtainMessage.
	 */
	public void sendHandlerMessage(int msgId, Object obj) {
		setMsg(msgId, obj);
		sendMessage(getMsg());
	}

	public Message obtainMessage(int msgId) {
		msg = null;
		if (getHandler() != null) {
			msg = getHandler().obtainMessage(msgId);
		}
		return msg;
	}

	private void sendMessage(Message msg) {
		if (msg != null && getHandler() != null) {
			getHandler().sendMessage(msg);
		}
	}

	private void setMsg(int msgId, Object obj) {
		if (getMsg() != null) {
			getMsg().arg1 = msgId;
			getMsg().obj = obj;
		}
	}

	private Message getMsg() {
		return msg;
	}

}
