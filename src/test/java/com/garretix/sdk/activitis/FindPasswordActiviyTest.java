/*
 * Robolectric tests for the password-recovery screen, driven through Matrix.findPassword on the
 * host activity. The first test walks the whole flow against the test server: request a code, type
 * it with a new password, submit, then log in with that password to prove the change took effect.
 * The second checks the code button's countdown by advancing the main looper's clock.
 */
package com.garretix.sdk.activitis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.garretix.sdk.R;
import com.garretix.sdk.common.Matrix;
import com.garretix.sdk.pojo.UserInfo;
import com.garretix.sdk.protocollManager.ProtocolManager;
import com.garretix.sdk.protocollManager.SdkTestBase;

import java.time.Duration;

import org.junit.Test;

public class FindPasswordActiviyTest extends SdkTestBase {

	@Test
	public void findPasswordSetsTheNewPasswordAndAnswersTheUser() throws Exception {
		// The returned mobile belongs to a registered account, so the server can send it a code.
		String mobile = loggedInUser();
		Result r = new Result();
		Matrix.findPassword(host, r);
		FindPasswordActiviy screen = startedScreen(host, FindPasswordActiviy.class);
		((EditText) screen.findViewById(R.id.forget_pass_input_number)).setText(mobile);
		final Button getCode = (Button) screen.findViewById(R.id.forget_pass_button_get_token);
		getCode.performClick();
		// Waits for the button to turn disabled, the sign that the countdown started, before
		// reading the code from the server.
		waitFor(() -> !getCode.isEnabled());

		((EditText) screen.findViewById(R.id.forget_pass_input_token)).setText(server.smsCode(mobile));
		((EditText) screen.findViewById(R.id.forget_pass_new_pass)).setText("newpass99");
		((EditText) screen.findViewById(R.id.forget_password_notarize)).setText("newpass99");
		submitThroughATick(screen.findViewById(R.id.forget_pass_button_submit));
		// Code 0 is the success answer, and its data is the account's UserInfo.
		assertEquals(0, await(r).code);
		assertEquals(mobile, ((UserInfo) r.data).getMobile());
		assertTrue(screen.isFinishing());

		Result login = new Result();
		// Logging in with the new password must succeed, which shows the server changed it.
		ProtocolManager.getInstance().loginArcade(mobile, "newpass99", login);
		assertEquals(0, await(login).code);
	}

	@Test
	public void theCodeButtonCountsDownAndComesBack() throws Exception {
		String mobile = loggedInUser();
		Matrix.findPassword(host, new Result());
		FindPasswordActiviy screen = startedScreen(host, FindPasswordActiviy.class);
		((EditText) screen.findViewById(R.id.forget_pass_input_number)).setText(mobile);
		final Button getCode = (Button) screen.findViewById(R.id.forget_pass_button_get_token);
		getCode.performClick();
		waitFor(() -> !getCode.isEnabled());
		// While the button is disabled, its text is the number of seconds left.
		int seconds = Integer.parseInt(getCode.getText().toString());
		// Just after the click, at least 56 seconds must remain.
		assertTrue(seconds > 55);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertFalse(getCode.isEnabled());
		// Ten idle seconds lower the shown number by exactly ten; for example, 59 becomes 49.
		assertEquals(String.valueOf(seconds - 10), getCode.getText().toString());
		// Another 51 seconds, 61 in all, pass the end of the countdown, so the button is enabled
		// again with its label restored.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(51));
		assertTrue(getCode.isEnabled());
		assertEquals("获取", getCode.getText().toString());
	}
}
