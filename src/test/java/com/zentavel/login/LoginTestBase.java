/*
 * Helpers shared by the login and registration tests: reach the login screen from a fresh launch,
 * submit an account and password, and register through the three steps. The SMS step uses the code
 * that server.store last sent to the number.
 */
package com.zentavel.login;

import android.view.View;

import com.dravaRia.R;
import com.zentavel.AppTestBase;

/** Helpers for driving the login and registration screens. */
public abstract class LoginTestBase extends AppTestBase {

	/** Guide and first registration done, no saved login: the launch path stays on the login screen. */
	protected UserLoginFragment launchToLoginScreen() {
		afterFirstRun();
		launch();
		UserLoginFragment f = waitFor(UserLoginFragment.class);
		// Waits for the guide image to be hidden before the login form is used.
		waitUntil(() -> f.getView().findViewById(R.id.iv_guide).getVisibility() == View.GONE);
		return f;
	}

	/** Account and password typed in the login screen and sent. */
	protected void logIn(String account, String password) {
		type(R.id.grzxlogin_email_value, account);
		type(R.id.grzxlogin_password_value, password);
		click(R.id.grzxlogin_submit);
	}

	/** The three registration steps from the login screen, up to the invite code screen. */
	protected InviCodeFragment registerInThreeSteps(String mobile, String nickName, String password) {
		click(R.id.grzxlogin_reg1);
		waitFor(UserRegFragment.class);
		type(R.id.grzxreg_telmum, mobile);
		click(R.id.grzxreg_submit);

		waitFor(UserRegVerifyFragment.class);
		// Types the code the server recorded, so the verification always passes.
		type(R.id.grzxregver_vermum, server.store.lastSmsCode(mobile));
		click(R.id.grzxversummit);

		waitFor(UserRegPasswordFragment.class);
		type(R.id.edt_name_value, nickName);
		type(R.id.grzxregp_email_value, password);
		type(R.id.grzxregp_password_value, password);
		click(R.id.reg_submit);
		// Returns once the invite code screen shows, which is where all three steps end.
		return waitFor(InviCodeFragment.class);
	}
}
