/*
 * Sends an order string to the secure-pay service over a raw Binder call and reports the reply
 * string to a Handler. pay binds the service; once it is connected, a worker thread writes the
 * order, waits for the reply, unbinds and posts one message with the caller's what code. Any
 * failure becomes a result string of the same resultStatus/memo/result shape, so the handler
 * parses success and failure alike.
 */
package com.garretix.sdk.alipay;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcel;

/**
 * 把订单交给支付宝安全支付服务，在子线程中等待结果，
 * 再把结果串（resultStatus={..};memo={..};result={..}）以what发给handler
 */
public class MobileSecurePayer {
	/** 支付宝安全支付服务的action */
	public static final String ALIX_PAY_ACTION = "com.alipay.android.app.IAlixPay";

	public void pay(final String orderInfo, final Handler handler, final int what,
			final Activity activity) {
		Intent intent = new Intent(ALIX_PAY_ACTION);
		intent.setPackage(MobileSecurePayHelper.MOBILE_SP_PACKAGE);
		ServiceConnection connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, final IBinder service) {
				// Keeps this connection so the worker thread can unbind it after the reply.
				final ServiceConnection connection = this;
				// transact blocks until the service replies, so the call runs off the main thread
				// that delivered onServiceConnected.
				new Thread(new Runnable() {
					@Override
					public void run() {
						String result;
						Parcel data = Parcel.obtain();
						Parcel reply = Parcel.obtain();
						try {
							data.writeString(orderInfo);
							// The request carries only the order string and the reply is read as
							// one string; flags 0 make the call wait for that reply.
							service.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
							result = reply.readString();
						} catch (Exception e) {
							result = failure(e.toString());
						} finally {
							// Parcels come from a pool, so both are recycled on success and
							// failure alike.
							data.recycle();
							reply.recycle();
						}
						activity.unbindService(connection);
						handler.obtainMessage(what, result).sendToTarget();
					}
				}).start();
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		};
		// When binding is refused no callback will come, so the failure message is sent at once on
		// the caller's thread.
		if (!activity.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			handler.obtainMessage(what, failure("支付服务连接失败")).sendToTarget();
		}
	}

	/** 4000：订单支付失败 */
	private static String failure(String memo) {
		return "resultStatus={4000};memo={" + memo + "};result={}";
	}
}
