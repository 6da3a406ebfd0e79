/*
 * Robolectric tests for the purchase screen opened by Matrix.buy. openPay logs a user in,
 * optionally tops up gold, and waits until the balance shows. openChannels turns the balance off
 * to reveal the channel buttons. order clicks a channel and waits for the server's newest recharge
 * order to change. The tests cover paying from the balance, a refused zero amount, and each
 * channel's answer, using WalletStandIn, a replayed cashier page and Robolectric's SMS shadow.
 */
package com.garretix.sdk.activitis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.garretix.sdk.R;
import com.garretix.sdk.common.Contants;
import com.garretix.sdk.common.Matrix;
import com.garretix.sdk.pojo.UserAccountInfo;
import com.garretix.sdk.protocollManager.SdkTestBase;
import com.garretix.sdk.utils.LoginMessageDataUtils;

import java.time.Duration;
import java.util.Objects;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import standin.WalletStandIn;

public class UserPayActivityTest extends SdkTestBase {

	/** The pay screen of a logged-in user with the given gold, once it shows the balance. */
	private UserPayActivity openPay(String gold, int amount, Result r) throws Exception {
		loggedInUser();
		// A null gold skips the top-up and keeps whatever balance the user has.
		if (gold != null) {
			giveGold(gold);
		}
		Matrix.buy(host, amount, "G-1", "道具", r);
		final UserPayActivity screen = startedScreen(host, UserPayActivity.class);
		final TextView balance = (TextView) screen.findViewById(R.id.recharg_balance);
		// A non-empty balance text shows that the account query has returned.
		waitFor(() -> balance.length() > 0);
		return screen;
	}

	/** The pay screen with "use balance" off, showing the channel buttons. */
	private UserPayActivity openChannels(int amount, Result r) throws Exception {
		UserPayActivity screen = openPay(null, amount, r);
		((CheckBox) screen.findViewById(R.id.use_balance)).setChecked(false);
		// With the balance off, the channel row recharge_layout4 is shown.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.recharge_layout4).getVisibility());
		return screen;
	}

	/** Clicks a channel and waits for the server to hold the new recharge order. */
	private static String order(UserPayActivity screen, int button) throws Exception {
		final String before = server.lastOrderNumber();
		screen.findViewById(button).performClick();
		// Polls every 10 ms, for up to 20 seconds, until a new order number appears.
		long end = System.currentTimeMillis() + 20000;
		while (Objects.equals(before, server.lastOrderNumber()) && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		assertNotEquals(before, server.lastOrderNumber());
		return server.lastOrderNumber();
	}

	@Test
	public void buyPaysFromTheBalance() throws Exception {
		Result r = new Result();
		UserPayActivity screen = openPay("10", 6, r);
		assertEquals("账户:" + LoginMessageDataUtils.getTelNum(host),
				((TextView) screen.findViewById(R.id.recharge_user_name)).getText().toString());
		// Enough gold hides the channel row, so the single button pays from the balance.
		assertEquals(View.GONE, screen.findViewById(R.id.recharge_layout4).getVisibility());
		screen.findViewById(R.id.recharge_button).performClick();
		assertEquals(0, await(r).code);
		assertTrue(screen.isFinishing());
		Result account = new Result();
		Matrix.getUserAccountInfo(host, screen.getIntent().getStringExtra("uid"), account);
		// 10 gold minus the 6 spent leaves "4".
		assertEquals("4", ((UserAccountInfo) await(account).data).getGold());
	}

	@Test
	public void anAmountOfZeroIsRefused() throws Exception {
		loggedInUser();
		Result r = new Result();
		// A zero amount is refused with a toast before any screen starts.
		Matrix.buy(host, 0, "G-1", "道具", r);
		assertEquals("输入金额有误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(host).getNextStartedActivity());
	}

	@Test
	public void alipayUnpaidAnswersCancel() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		PackageInfo wallet = new PackageInfo();
		wallet.packageName = "com.alipay.android.app";
		// Installing a package under the name MobileSecurePayHelper checks for lets the detection
		// pass.
		shadowOf(app.getPackageManager()).installPackage(wallet);
		// WalletStandIn answers the bind that MobileSecurePayer makes, so the pay call receives
		// its reply.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(wallet.packageName, "IAlixPay"), new WalletStandIn());
		Result r = new Result();
		UserPayActivity screen = openChannels(5, r);
		order(screen, R.id.ib_recharge_zhifubao);
		// The pay result ends as CANCEL, with "支付取消" as data.
		assertEquals(Contants.CANCEL, await(r).code);
		assertEquals("支付取消", r.data);
	}

	@Test
	public void unionPayOffersToInstallThePlugin() throws Exception {
		final UserPayActivity screen = openChannels(5, new Result());
		order(screen, R.id.ib_recharge_chinaunionpay);
		waitFor(() -> "完成购买需要安装银联支付控件，是否安装？".equals(
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button of this dialog is the one that opens the plugin download as an
		// ACTION_VIEW intent.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		assertEquals(Intent.ACTION_VIEW, shadowOf(screen).getNextStartedActivity().getAction());
	}

	private Result yeePay(boolean paid) throws Exception {
		Result r = new Result();
		UserPayActivity screen = openChannels(5, r);
		// The recharge order number is what the cashier URL must carry.
		String orderNumber = order(screen, R.id.ib_recharge_yibao);
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		// The cashier page is started for a result, so its intent is replayed into a real
		// YeePayActivity.
		Intent cashier = shadowOf(screen).getNextStartedActivityForResult().intent;
		YeePayActivity page = Robolectric.buildActivity(YeePayActivity.class, cashier).setup().get();
		// YeePayActivity's content view is the WebView itself, the first child of
		// android.R.id.content.
		WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/cashier?order_number=" + orderNumber));
		// Finishing first fixes the page's result code before it is delivered back.
		page.finish();
		if (paid) {
			// Marking the order paid on the server before the result arrives decides which answer
			// the pay screen gives after its order query.
			server.markPaid(orderNumber);
		}
		// Delivering the page's result code and intent to the pay screen triggers its order check.
		shadowOf(screen).receiveResult(cashier, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		return await(r);
	}

	@Test
	public void yeePayUnpaidAnswersFailure() throws Exception {
		Result r = yeePay(false);
		assertEquals(Contants.FAILURE, r.code);
		assertEquals("支付失败", r.data);
	}

	@Test
	public void yeePayPaidOnTheServerPaysTheGameOrder() throws Exception {
		assertEquals(0, yeePay(true).code);
	}

	@Test
	public void smsPayRefusesOtherAmounts() throws Exception {
		// 7 is not one of the amounts the toast lists, so the SMS channel refuses it.
		UserPayActivity screen = openChannels(7, new Result());
		screen.findViewById(R.id.ib_recharge_smspay).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("短信支付支持金额：\n1、2、5、8、10、20、30元。", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void smsPaySendsTheOrderAndChecksItWhenSent() throws Exception {
		Result r = new Result();
		UserPayActivity screen = openChannels(5, r);
		screen.findViewById(R.id.ib_recharge_smspay).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The confirm dialog shows the amount with two decimals, so 5 appears as "5.00元".
		assertEquals("5.00元", ((TextView) confirm.findViewById(R.id.wopay_jiage)).getText().toString());
		String before = server.lastOrderNumber();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		waitFor(() -> sms.getLastSentTextMessageParams() != null);
		assertNotEquals(before, server.lastOrderNumber());
		// The SMS text is "CZ" followed by the new order number.
		assertEquals("CZ" + server.lastOrderNumber(), sms.getLastSentTextMessageParams().getText());
		// Broadcasting SENT_SMS_ACTION with RESULT_OK plays the system's report of a successful
		// send.
		screen.sendOrderedBroadcast(new Intent("SENT_SMS_ACTION"), null, null, null, Activity.RESULT_OK, null, null);
		// the order is checked three seconds after the SMS is sent
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// The order was never marked paid, so the check answers FAILURE with "支付失败".
		assertEquals(Contants.FAILURE, await(r).code);
		assertEquals("支付失败", r.data);
	}
}
