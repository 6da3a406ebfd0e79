/*
 * Robolectric tests for the registration screen. They cover registering from the login screen, the
 * back key answering CANCEL on all four account screens, a taken number being refused, and the
 * agreement check box that gates both buttons. fill types the mobile and the SMS code, and the
 * same password into both password fields.
 */
package com.garretix.sdk.activitis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.garretix.sdk.R;
import com.garretix.sdk.common.Contants;
import com.garretix.sdk.common.Matrix;
import com.garretix.sdk.pojo.UserInfo;
import com.garretix.sdk.protocollManager.SdkTestBase;
import com.garretix.sdk.utils.LoginMessageDataUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RegisterActivityTest extends SdkTestBase {

	private static void fill(RegisterActivity screen, String mobile, String code, String password) {
		((EditText) screen.findViewById(R.id.reg_user_name)).setText(mobile);
		((EditText) screen.findViewById(R.id.reg_yz_code)).setText(code);
		((EditText) screen.findViewById(R.id.reg_password)).setText(password);
		((EditText) screen.findViewById(R.id.reg_password_notarize)).setText(password);
	}

	@Test
	public void registerFromTheLoginScreenAnswersTheNewUser() throws Exception {
		Result r = new Result();
		Matrix.login(host, r);
		LoginActivity login = startedScreen(host, LoginActivity.class);
		// The login screen's register button opens RegisterActivity; the answer still goes to the
		// Result given to Matrix.login.
		login.findViewById(R.id.register_button).performClick();
		RegisterActivity screen = startedScreen(login, RegisterActivity.class);

		String mobile = newMobile();
		// The code is left empty until the server has sent one for this new mobile.
		fill(screen, mobile, "", PASSWORD);
		final Button getCode = (Button) screen.findViewById(R.id.reg_yz_button);
		getCode.performClick();
		waitFor(() -> !getCode.isEnabled());
		((EditText) screen.findViewById(R.id.reg_yz_code)).setText(server.smsCode(mobile));
		submitThroughATick(screen.findViewById(R.id.register_button));

		assertEquals(0, await(r).code);
		UserInfo user = (UserInfo) r.data;
		assertEquals(mobile, user.getMobile());
		assertEquals(user.getUid(), LoginMessageDataUtils.getUID(host));
		assertTrue(screen.isFinishing());
		// A successful registration also closes the login screen that opened it.
		assertTrue(login.isFinishing());
	}

	private void backAnswersMinusOne(Result r, Class<? extends Activity> type) {
		Activity screen = startedScreen(host, type);
		// Down then up is the pair of events a real back press produces.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(Contants.CANCEL, r.code);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void theBackButtonAnswersMinusOneOnEveryAccountScreen() throws Exception {
		Result r = new Result();
		Matrix.register(host, r);
		backAnswersMinusOne(r, RegisterActivity.class);
		Matrix.login(host, r = new Result());
		backAnswersMinusOne(r, LoginActivity.class);
		Matrix.findPassword(host, r = new Result());
		backAnswersMinusOne(r, FindPasswordActiviy.class);
		// The change-password screen opens only for a logged-in user, so one is made first.
		loggedInUser();
		Matrix.modifyPassword(host, r = new Result());
		backAnswersMinusOne(r, ModifyPasswordActivity.class);
	}

	@Test
	public void aTakenNumberAnswers300002() throws Exception {
		String mobile = loggedInUser();
		Result r = new Result();
		Matrix.register(host, r);
		RegisterActivity screen = startedScreen(host, RegisterActivity.class);
		// "1234" is any code: the number already belongs to the logged-in user, so registration is
		// refused with HAVE_USER.
		fill(screen, mobile, "1234", PASSWORD);
		screen.findViewById(R.id.register_button).performClick();
		assertEquals(Contants.HAVE_USER, await(r).code);
		waitFor(() -> "手机号被占用".equals(ShadowToast.getTextOfLatestToast()));
		// After the refusal, the screen stays open for another try.
		assertFalse(screen.isFinishing());
	}

	@Test
	public void theAgreementBoxGatesBothButtonsAndItsLinkOpensTheText() {
		Matrix.register(host, new Result());
		RegisterActivity screen = startedScreen(host, RegisterActivity.class);
		CheckBox agree = (CheckBox) screen.findViewById(R.id.user_agreement_check_box_from_game);
		Button submit = (Button) screen.findViewById(R.id.register_button);
		Button getCode = (Button) screen.findViewById(R.id.reg_yz_button);
		// The box starts checked, with both buttons enabled.
		assertTrue(agree.isChecked() && submit.isEnabled() && getCode.isEnabled());
		// Clicking the agree label unchecks the box and disables both buttons; checking it again
		// re-enables them.
		screen.findViewById(R.id.user_agree_from_game).performClick();
		assertFalse(agree.isChecked() || submit.isEnabled() || getCode.isEnabled());
		agree.setChecked(true);
		assertTrue(submit.isEnabled() && getCode.isEnabled());

		// The agreement link opens the text in an ACTION_VIEW activity.
		screen.findViewById(R.id.user_agreement_from_game).performClick();
		Intent view = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://server.sdkvendor.example/Public/doc/copyright.html", view.getDataString());
	}
}
