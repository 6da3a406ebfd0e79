/*
 * Robolectric tests for the change-password screen reached through Matrix.modifyPassword. With a
 * logged-in user, the change is confirmed by a later login with the new password. Without one, the
 * call answers NOT_LOGIN and starts no screen.
 */
package com.garretix.sdk.activitis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.garretix.sdk.R;
import com.garretix.sdk.common.Contants;
import com.garretix.sdk.common.Matrix;
import com.garretix.sdk.protocollManager.ProtocolManager;
import com.garretix.sdk.protocollManager.SdkTestBase;

import org.junit.Test;

public class ModifyPasswordActivityTest extends SdkTestBase {

	@Test
	public void modifyPasswordChangesIt() throws Exception {
		String mobile = loggedInUser();
		Result r = new Result();
		Matrix.modifyPassword(host, r);
		ModifyPasswordActivity screen = startedScreen(host, ModifyPasswordActivity.class);
		((EditText) screen.findViewById(R.id.change_password_oldpass)).setText(PASSWORD);
		((EditText) screen.findViewById(R.id.change_password_newpass)).setText("changed77");
		((EditText) screen.findViewById(R.id.change_password_repass)).setText("changed77");
		// The submit button on this screen has the id register_button.
		screen.findViewById(R.id.register_button).performClick();
		assertEquals(0, await(r).code);
		assertTrue(screen.isFinishing());

		Result login = new Result();
		// Logging in with the new password succeeds only if the server changed it.
		ProtocolManager.getInstance().loginArcade(mobile, "changed77", login);
		assertEquals(0, await(login).code);
	}

	@Test
	public void notLoggedInAnswers4102() {
		Result r = new Result();
		Matrix.modifyPassword(host, r);
		// This test logs no user in, so the answer comes synchronously and no screen opens.
		assertEquals(Contants.NOT_LOGIN, r.code);
		assertNull(shadowOf(host).getNextStartedActivity());
	}
}
