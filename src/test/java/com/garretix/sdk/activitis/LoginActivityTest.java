/*
 * Robolectric tests for the login screen opened through Matrix.login. They cover a full login from
 * a fresh install, a stored session that answers without any screen, the extra SMS-code step after
 * a wrong password, input checks that send nothing, and the close button answering CANCEL. Each
 * test reads the answer from a Result callback, using await where the answer comes from a worker
 * thread.
 */
package com.garretix.sdk.activitis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.garretix.sdk.R;
import com.garretix.sdk.common.Contants;
import com.garretix.sdk.common.Matrix;
import com.garretix.sdk.pojo.UserInfo;
import com.garretix.sdk.protocollManager.SdkTestBase;
import com.garretix.sdk.utils.LoginMessageDataUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends SdkTestBase {

	/**
	 * Starts the login flow on the host activity and returns the screen it launched.
	 */
	private LoginActivity openLogin(Result r) {
		Matrix.login(host, r);
		return startedScreen(host, LoginActivity.class);
	}

	private static void type(LoginActivity screen, String mobile, String password) {
		((EditText) screen.findViewById(R.id.login_user_name)).setText(mobile);
		((EditText) screen.findViewById(R.id.login_password)).setText(password);
	}

	@Test
	public void loginRegistersTheDeviceFetchesATokenAndAnswersTheUser() throws Exception {
		String mobile = loggedInUser();
		// a new install: nothing stored
		host.getSharedPreferences("LoginMessage", 0).edit().clear().commit();
		Result r = new Result();
		LoginActivity screen = openLogin(r);
		type(screen, mobile, PASSWORD);
		screen.findViewById(R.id.login_button).performClick();
		assertEquals(0, await(r).code);
		UserInfo user = (UserInfo) r.data;
		assertEquals(mobile, user.getMobile());
		// The uid stored locally must match the one answered, which shows the session was saved
		// for later calls.
		assertEquals(user.getUid(), LoginMessageDataUtils.getUID(host));
		assertTrue(Matrix.hasLogged(host));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aStoredSessionAnswersTheUserWithoutTheScreen() throws Exception {
		String mobile = loggedInUser();
		Result r = new Result();
		// With a saved session, Matrix.login answers at once and starts no activity.
		Matrix.login(host, r);
		assertEquals(0, await(r).code);
		assertEquals(mobile, ((UserInfo) r.data).getMobile());
		assertNull(shadowOf(host).getNextStartedActivity());
	}

	@Test
	public void afterAWrongPasswordTheLoginNeedsAnSmsCode() throws Exception {
		String mobile = loggedInUser();
		// Removing only the uid forces the screen to appear while the other stored values stay.
		LoginMessageDataUtils.deleteUID(host);
		Result r = new Result();
		LoginActivity screen = openLogin(r);
		type(screen, mobile, "wrong-pass");
		screen.findViewById(R.id.login_button).performClick();
		assertEquals(Contants.OTHER_ERROR, await(r).code);

		// Reset so the test can see that the next click gives no answer yet.
		r.done = false;
		type(screen, mobile, PASSWORD);
		screen.findViewById(R.id.login_button).performClick();
		final View codeLayout = screen.findViewById(R.id.login_yz_layout);
		// The retry with the right password shows the code row instead of answering, so r.done
		// stays false.
		waitFor(() -> codeLayout.getVisibility() == View.VISIBLE);
		assertFalse(r.done);

		final Button getCode = (Button) screen.findViewById(R.id.login_yz_button);
		getCode.performClick();
		waitFor(() -> !getCode.isEnabled());
		((EditText) screen.findViewById(R.id.login_yz_code)).setText(server.smsCode(mobile));
		// Once the code is typed, the same login button completes the login.
		submitThroughATick(screen.findViewById(R.id.login_button));
		assertEquals(0, await(r).code);
		assertEquals(mobile, ((UserInfo) r.data).getMobile());
	}

	@Test
	public void aBadPhoneOrPasswordLengthToastsAndSendsNothing() throws Exception {
		Result r = new Result();
		LoginActivity screen = openLogin(r);
		// "1380000" has 7 digits, short of 11, so the phone check refuses it with a toast.
		type(screen, "1380000", PASSWORD);
		screen.findViewById(R.id.login_button).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("请输入正确的手机号！", ShadowToast.getTextOfLatestToast());
		// A 5-character password falls below the 6 to 16 range named in the toast.
		type(screen, newMobile(), "12345");
		screen.findViewById(R.id.login_button).performClick();
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("密码长度不正确，请输入6-16位密码", ShadowToast.getTextOfLatestToast());
		// Gives any stray request time to land before checking that nothing was stored or
		// answered.
		Thread.sleep(200);
		assertNull(LoginMessageDataUtils.getIdentify(host));
		assertFalse(r.done);
	}

	@Test
	public void theCloseButtonAnswersMinusOne() {
		Result r = new Result();
		LoginActivity screen = openLogin(r);
		screen.findViewById(R.id.ib_close).performClick();
		// The close click answers synchronously, so no await is needed.
		assertEquals(Contants.CANCEL, r.code);
		assertTrue(screen.isFinishing());
	}
}
