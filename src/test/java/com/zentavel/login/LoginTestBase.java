package com.zentavel.login;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.dravaRia.R;
import com.zentavel.AppTestBase;
import com.zentavel.index.IndexFragment;
import com.zentavel.tool.SettingAppMrg;
import com.zentavel.tool.SettingMrg;

import java.time.LocalDate;

import org.chenai.util.Util;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Helpers for driving the login and registration screens. */
public abstract class LoginTestBase extends AppTestBase {

	/** A seed user of the stand-in (data/users.json) with a baby as default. */
	protected static final String SEED_ACCOUNT = "13800000001";
	protected static final String SEED_PASSWORD = "abc123";

	/** Guide and first registration done, no saved login: the launch path stays on the login screen. */
	protected UserLoginFragment launchToLoginScreen() {
		Util.checkFirst(context, "first");
		SettingAppMrg.setLocalRegister(context, true);
		launch();
		UserLoginFragment f = waitFor(UserLoginFragment.class);
		waitUntil(() -> f.getView().findViewById(R.id.iv_guide).getVisibility() == View.GONE);
		return f;
	}

	/** The seed user's name and password saved by an earlier login: the launch path logs in by itself. */
	protected void launchSeedLoggedIn() {
		Util.checkFirst(context, "first");
		SettingAppMrg.setLocalRegister(context, true);
		SettingMrg.setLoginName(context, SEED_ACCOUNT);
		SettingMrg.setLoginPwd(context, SEED_PASSWORD);
		SettingMrg.setAoutoLogin(context, true);
		launch();
		waitFor(IndexFragment.class);
	}

	protected void type(int id, String text) {
		View v = current().getView().findViewById(id);
		if (!(v instanceof EditText)) {
			fail("no EditText " + id + " in " + current());
		}
		((EditText) v).setText(text);
	}

	protected String text(int id) {
		return ((android.widget.TextView) current().getView().findViewById(id)).getText().toString();
	}

	protected void waitForToast(String text) {
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Picks a date in the date dialog that is showing and confirms it. */
	protected void pickDate(LocalDate d) {
		Dialog dlg = ShadowDialog.getLatestDialog();
		((NumberPicker) dlg.findViewById(R.id.wheel_year)).setValue(d.getYear());
		((NumberPicker) dlg.findViewById(R.id.wheel_month)).setValue(d.getMonthValue());
		((NumberPicker) dlg.findViewById(R.id.wheel_day)).setValue(d.getDayOfMonth());
		dlg.findViewById(R.id.btn_ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The three registration steps from the login screen, up to the invite code screen. */
	protected InviCodeFragment registerInThreeSteps(String mobile, String nickName, String password) {
		click(R.id.grzxlogin_reg1);
		waitFor(UserRegFragment.class);
		type(R.id.grzxreg_telmum, mobile);
		click(R.id.grzxreg_submit);

		waitFor(UserRegVerifyFragment.class);
		type(R.id.grzxregver_vermum, server.store.lastSmsCode(mobile));
		click(R.id.grzxversummit);

		waitFor(UserRegPasswordFragment.class);
		type(R.id.edt_name_value, nickName);
		type(R.id.grzxregp_email_value, password);
		type(R.id.grzxregp_password_value, password);
		click(R.id.reg_submit);
		return waitFor(InviCodeFragment.class);
	}
}
