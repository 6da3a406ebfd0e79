package com.garretix.sdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.garretix.sdk.activitis.CPAPP;
import com.garretix.sdk.pojo.PayLog;
import com.garretix.sdk.pojo.RechargeLog;
import com.garretix.sdk.pojo.UserAccountInfo;
import com.garretix.sdk.pojo.UserInfo;
import com.garretix.sdk.protocollManager.ProtocolManager;
import com.garretix.sdk.protocollManager.SdkTestBase;
import com.garretix.sdk.utils.LoginMessageDataUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import standin.PlatformServer;

public class MatrixTest extends SdkTestBase {

	@Test
	public void getUserInfoAnswersTheStoredUser() throws Exception {
		String mobile = loggedInUser();
		Result r = new Result();
		Matrix.getUserInfo(host, r);
		assertEquals(0, await(r).code);
		assertEquals(mobile, ((UserInfo) r.data).getMobile());
	}

	@Test
	public void getUserAccountInfoAnswersTheBalance() throws Exception {
		loggedInUser();
		giveGold("5");
		Result r = new Result();
		Matrix.getUserAccountInfo(host, LoginMessageDataUtils.getUID(host), r);
		assertEquals(0, await(r).code);
		assertEquals("5", ((UserAccountInfo) r.data).getGold());
	}

	@Test
	public void getRechargeLogListsThePaidOrder() throws Exception {
		loggedInUser();
		giveGold("8");
		Result r = new Result();
		Matrix.getRechargeLog(host, 1, 10, r);
		assertEquals(0, await(r).code);
		@SuppressWarnings("unchecked")
		ArrayList<RechargeLog> logs = (ArrayList<RechargeLog>) r.data;
		assertEquals(1, logs.size());
		assertEquals("8", logs.get(0).getAmount());
		assertEquals(Contants.ORDER_STATUS_PAID, logs.get(0).getOrder_status());
	}

	@Test
	public void getPayLogListsThePayment() throws Exception {
		loggedInUser();
		giveGold("3");
		Result pay = new Result();
		ProtocolManager.getInstance().paymentPay(LoginMessageDataUtils.getUID(host), "2", "G-1", "道具", pay);
		assertEquals(0, await(pay).code);
		Result r = new Result();
		Matrix.getPayLog(host, 1, 10, r);
		assertEquals(0, await(r).code);
		@SuppressWarnings("unchecked")
		ArrayList<PayLog> logs = (ArrayList<PayLog>) r.data;
		assertEquals(1, logs.size());
		assertEquals("G-1", logs.get(0).getOrder_number());
		assertEquals("道具", logs.get(0).getInfo());
	}

	@Test
	public void gameNotifySendsTheVersionName() throws Exception {
		loggedInUser();
		Result r = new Result();
		Matrix.gameNotify(host, "levelup", "3", "升级", "", r);
		assertEquals(0, await(r).code);
		List<Map<String, String>> notifies = server.notifies();
		Map<String, String> last = notifies.get(notifies.size() - 1);
		assertEquals("1.0", last.get("version"));
		assertEquals("升级", last.get("info"));
	}

	@Test
	public void addScoreAddsToTheUsersScore() throws Exception {
		loggedInUser();
		Result r = new Result();
		Matrix.addScore(host, 10, "S-1", "奖励", r);
		assertEquals(0, await(r).code);
		Result user = new Result();
		Matrix.getUserInfo(host, user);
		assertEquals("10", ((UserInfo) await(user).data).getScore());
	}

	@Test
	public void getTokenAnswersTokenExpiresAndUid() throws Exception {
		loggedInUser();
		Result r = new Result();
		assertTrue(Matrix.getToken(host, LoginMessageDataUtils.getIdentify(host), r));
		@SuppressWarnings("unchecked")
		Map<String, String> token = (Map<String, String>) await(r).data;
		assertEquals(0, r.code);
		assertEquals(LoginMessageDataUtils.getUID(host), token.get("uid"));
		assertEquals("7200", token.get("expires"));
		assertNotNull(token.get("token"));
	}

	@Test
	public void logoutDropsTheLogin() throws Exception {
		loggedInUser();
		assertTrue(Matrix.hasLogged(host));
		Result r = new Result();
		Matrix.logout(host, r);
		assertEquals(0, await(r).code);
		assertFalse(Matrix.hasLogged(host));
	}

	@Test
	public void loginArcadeAnswersTheUserAndAsksForACodeAfterAWrongPassword() throws Exception {
		String mobile = loggedInUser();
		Result r = new Result();
		ProtocolManager.getInstance().loginArcade(mobile, PASSWORD, r);
		assertEquals(0, await(r).code);
		assertEquals(mobile, ((UserInfo) r.data).getMobile());

		Result wrong = new Result();
		ProtocolManager.getInstance().loginArcade(mobile, "wrong-pass", wrong);
		assertEquals(Contants.OTHER_ERROR, await(wrong).code);
		Result again = new Result();
		ProtocolManager.getInstance().loginArcade(mobile, PASSWORD, again);
		assertEquals(Contants.TIMEOUT_ERROR, await(again).code);
	}

	@Test
	public void callsWhileNotLoggedInAnswer4102AtOnce() {
		Result r = new Result();
		Matrix.getUserInfo(host, r);
		assertTrue(r.done);
		assertEquals(Contants.NOT_LOGIN, r.code);
		Result buy = new Result();
		Matrix.buy(host, 10, "G-1", "道具", buy);
		assertEquals(Contants.NOT_LOGIN, buy.code);
		assertEquals(null, shadowOf(host).getNextStartedActivity());
	}

	@Test
	public void anExpiredTokenIsRefreshedAndTheRequestSentAgain() throws Exception {
		loggedInUser();
		String old = LoginMessageDataUtils.getToken(host);
		// a second token for this device expires the stored one
		Result other = new Result();
		Matrix.getToken(host, LoginMessageDataUtils.getIdentify(host), other);
		await(other);
		Result r = new Result();
		Matrix.getUserInfo(host, r);
		assertEquals(0, await(r).code);
		assertNotEquals(old, LoginMessageDataUtils.getToken(host));
	}

	@Test
	public void anUnknownDeviceIsRegisteredBeforeTheTokenIsFetched() throws Exception {
		loggedInUser();
		LoginMessageDataUtils.insertIdentify(host, "unknown");
		LoginMessageDataUtils.insertToken(host, "unknown");
		Result r = new Result();
		Matrix.addScore(host, 1, "S-2", "奖励", r);
		assertEquals(0, await(r).code);
		assertNotEquals("unknown", LoginMessageDataUtils.getIdentify(host));
	}

	@Test
	public void aServerErrorMessageReachesTheCallback() throws Exception {
		loggedInUser();
		Result r = new Result();
		Matrix.getUserAccountInfo(host, "999999", r);
		assertEquals(Contants.OTHER_ERROR, await(r).code);
		assertEquals("用户不存在", r.data);
	}

	@Test
	public void noReplyGives4097() throws Exception {
		loggedInUser();
		int port = server.getPort();
		server.stop();
		try {
			Result r = new Result();
			Matrix.getUserInfo(host, r);
			assertEquals(Contants.NETWORK_ERROR, await(r).code);
		} finally {
			server = new PlatformServer(port, APPID, APPKEY);
		}
	}

	@Test
	public void cpappSendsTheObtainedMessageWithIdAndObject() {
		final List<Message> got = new ArrayList<Message>();
		CPAPP app = new CPAPP();
		app.sendHandlerMessage(1, "lost");
		app.setHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				got.add(Message.obtain(msg));
			}
		});
		app.obtainMessage(5);
		app.sendHandlerMessage(7, "data");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, got.size());
		assertEquals(5, got.get(0).what);
		assertEquals(7, got.get(0).arg1);
		assertEquals("data", got.get(0).obj);
	}

	@Test
	public void hasLoggedNeedsUidAndTokenAndNoUidZero() {
		LoginMessageDataUtils.insertToken(host, "t");
		assertFalse(Matrix.hasLogged(host));
		LoginMessageDataUtils.insertUID(host, "0");
		assertFalse(Matrix.hasLogged(host));
		LoginMessageDataUtils.insertUID(host, "10001");
		assertTrue(Matrix.hasLogged(host));
	}
}
