/*
 * Drives a per-second countdown by posting messages to a Handler: TICK on each interval with the
 * whole seconds left in arg1, then FINISH once at the end. The caller starts it and handles both
 * codes.
 */
package com.garretix.sdk.utils;

import android.os.CountDownTimer;
import android.os.Handler;

/**
 * 验证码倒计时：每秒发送2184（arg1为剩余秒数），结束时发送2457
 */
public class CountDownTimerUtil extends CountDownTimer {
	public static final int TICK = 2184;
	public static final int FINISH = 2457;
	private Handler handler;

	public CountDownTimerUtil(Handler handler, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.handler = handler;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// Integer division truncates, so 59999 ms left gives arg1 = 59.
		handler.obtainMessage(TICK, (int) (millisUntilFinished / 1000), 0).sendToTarget();
	}

	@Override
	public void onFinish() {
		handler.sendEmptyMessage(FINISH);
	}
}
