package com.garretix.sdk.protocollManager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import com.garretix.sdk.activitis.CPAPP;
import com.garretix.sdk.common.IDispatcherCallback;
import com.garretix.sdk.pojo.UserInfo;
import com.garretix.sdk.utils.LoginMessageDataUtils;

import java.io.Serializable;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.PlatformServer;

/**
 * Each test runs as a fresh game process: a host Activity, a SIM, and the SDK pointed at one
 * platform-server stand-in on this machine, started once for the whole run.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
	protected static final String APPID = "100001";
	protected static final String APPKEY = "appkey-placeholder";
	protected static final String PASSWORD = "secret12";
	protected static PlatformServer server;
	private static int nextMobile = 1;
	protected Activity host;

	@Before
	public void startGame() throws Exception {
		if (server == null) {
			server = new PlatformServer(0, APPID, APPKEY);
			System.setProperty("garretix.server", "http://127.0.0.1:" + server.getPort() + "/");
		}
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
				.setSubscriberId("460001234567890");
		host = Robolectric.buildActivity(Activity.class).setup().get();
		CPAPP.setInstance(host);
		// BaseProtocol keeps the first context it sees, as in one process; each test is a new one.
		BaseProtocol.context = host;
	}

	protected static String newMobile() {
		return String.format("138%08d", nextMobile++);
	}

	/** Runs the main looper until the condition holds (work posted by request threads runs there). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Submits while the server holds the request: a countdown tick passes, the dialog stays up. */
	protected static void submitThroughATick(View submit) {
		synchronized (server) {
			submit.performClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
		}
	}

	protected static Result await(final Result result) throws Exception {
		waitFor(() -> result.done);
		return result;
	}

	/** Registers a new user as the register screen does and stores the login; returns the mobile. */
	protected String loggedInUser() throws Exception {
		final String mobile = newMobile();
		ProtocolManager pm = ProtocolManager.getInstance();
		registerDevice();
		Result code = new Result();
		pm.getCaptcha(mobile, "0", code);
		await(code);
		Result user = new Result();
		pm.userRegister(mobile, PASSWORD, "", server.smsCode(mobile), "", user);
		UserInfo info = (UserInfo) await(user).data;
		LoginMessageDataUtils.insertUID(host, info.getUid());
		LoginMessageDataUtils.inserttelNum(host, mobile);
		return mobile;
	}

	/** Registers the device and stores its identify, as the screens do before their first request. */
	protected void registerDevice() throws Exception {
		Result device = new Result();
		ProtocolManager.getInstance().registerDevice(host, "device", "460001234567890", device);
		@SuppressWarnings("unchecked")
		Map<String, String> ids = (Map<String, String>) await(device).data;
		LoginMessageDataUtils.insertIdentify(host, ids.get("identify"));
	}

	/** Credits gold to the logged-in user: a recharge order that the test marks paid. */
	protected void giveGold(String amount) throws Exception {
		Result order = new Result();
		ProtocolManager.getInstance().paymentRecharge(LoginMessageDataUtils.getUID(host), amount, "2", APPID, order);
		@SuppressWarnings("unchecked")
		HashMap<String, String> info = (HashMap<String, String>) await(order).data;
		server.markPaid(info.get("order_number"));
	}

	protected <T extends Activity> T startedScreen(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("no " + type.getSimpleName(), intent != null
				&& type.getName().equals(intent.getComponent().getClassName()));
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	public static class Result implements IDispatcherCallback {
		public volatile boolean done;
		public volatile int code;
		public volatile Serializable data;

		@Override
		public void doFinished(int errorcode, Serializable stringlist) {
			code = errorcode;
			data = stringlist;
			done = true;
		}
	}
}
