/*
 * Drives login, logout, password recovery, a tourist logging in and the update download through
 * the real screens, with LoginTestBase reaching the login screen and typing the credentials. Each
 * test checks what the app keeps afterwards. That covers the session id SettingMrg saves, matched
 * against server.store's sessions, and the ParamConfig.IS_REGISTER_USER flag. It also covers the
 * left menu button's label and, for the update, the notification and the file written to external
 * storage.
 */
package com.zentavel.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;
import android.widget.TextView;

import com.dravaRia.R;
import com.zentavel.index.IndexFragment;
import com.zentavel.tool.ParamConfig;
import com.zentavel.tool.SettingMrg;
import com.zentavel.widget.CustomAcessDialog;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.Json;
import stubserver.Store;

/** Log in, log out, forgotten password and the update check, driven from MainActivity. */
public class LoginTest extends LoginTestBase {

	/**
	 * The left menu's account button; its label shows whether someone is logged in.
	 */
	private TextView leftMenuButton() {
		return (TextView) menuView(R.id.frame_left, R.id.btn_unregist);
	}

	@Test
	public void logInReachesHomeWithSessionSaved() {
		launchToLoginScreen();
		logIn(SEED_ACCOUNT, PASSWORD);
		waitFor(IndexFragment.class);

		Store.User user = server.store.findUser(SEED_ACCOUNT);
		// The session id saved on the device must resolve on the server to the account that logged
		// in.
		assertEquals(user, server.store.session(SettingMrg.getSessionId(context)));
		assertTrue(ParamConfig.IS_REGISTER_USER);
		assertFalse(SettingMrg.isTourist(context));
		assertTrue(SettingMrg.isAutoLogin(context));
		assertEquals("小雨妈妈", SettingMrg.getUserNichen(context));
		assertEquals("退     出", leftMenuButton().getText().toString());
		// the right menu refresh brings the account's default baby
		waitUntil(() -> "小雨".equals(SettingMrg.getDefBabyInfo(context).getStrBabyName()));
	}

	/** A bad account or password is refused before sending; a wrong password by the server. */
	@Test
	public void refusedLogIns() {
		launchToLoginScreen();
		// An empty account, a malformed one and a short password are each refused with a toast,
		// and the empty sessions list shows none of them opened a session.
		logIn("", PASSWORD);
		waitToast("请输入您的帐号！");
		logIn("mama", PASSWORD);
		waitToast("您输入的帐号格式有误,请重新输入！");
		logIn(SEED_ACCOUNT, "abc");
		waitToast("您输入的密码不正确，请重新输入！");
		assertTrue(server.store.sessions.isEmpty());

		// This password passes the local checks, so it goes to the server, which refuses it and
		// opens no session.
		logIn(SEED_ACCOUNT, "abc999");
		waitToast("用户名或密码错误");
		assertTrue(current() instanceof UserLoginFragment);
		assertTrue(server.store.sessions.isEmpty());
	}

	@Test
	public void logOutFromLeftMenu() {
		launchLoggedIn(SEED_ACCOUNT);
		clickMenu(R.id.frame_left, R.id.btn_unregist);

		waitFor(UserLoginFragment.class);
		assertTrue(SettingMrg.isTourist(context));
		assertFalse(ParamConfig.IS_REGISTER_USER);
		assertEquals("注册/登录", leftMenuButton().getText().toString());

		// From the login screen after logout, the title's left button goes to the home screen.
		click(R.id.btn_top_left); // back goes home as a tourist
		waitFor(IndexFragment.class);
	}

	@Test
	public void forgottenPasswordThenLogInWithTheNewOne() {
		launchToLoginScreen();
		click(R.id.forgetpassword);
		waitFor(ForgetAccountFragment.class);
		type(R.id.grzxreg_telmum, SEED_ACCOUNT);
		click(R.id.grzxreg_submit);

		waitFor(ForgetVerifyFragment.class);
		// Reads the code the server last sent to this number.
		type(R.id.grzxregver_vermum, server.store.lastSmsCode(SEED_ACCOUNT));
		click(R.id.grzxversummit);

		waitFor(ForgetPasswordFragment.class);
		type(R.id.grzxregp_email_value, "newpw8");
		type(R.id.grzxregp_password_value, "newpw8");
		click(R.id.grzxsummit);

		waitFor(UserLoginFragment.class);
		waitToast("密码重置成功，请重新登录");
		assertEquals(SEED_ACCOUNT, text(R.id.grzxlogin_email_value));
		// The old password no longer works once the reset is done.
		logIn(SEED_ACCOUNT, PASSWORD);
		waitToast("用户名或密码错误");
		logIn(SEED_ACCOUNT, "newpw8");
		waitFor(IndexFragment.class);
	}

	@Test
	public void wrongCodeForForgottenPasswordIsRefused() {
		launchToLoginScreen();
		click(R.id.forgetpassword);
		waitFor(ForgetAccountFragment.class);
		type(R.id.grzxreg_telmum, "13999999999");
		click(R.id.grzxreg_submit);
		waitToast("该账号尚未注册");

		type(R.id.grzxreg_telmum, SEED_ACCOUNT);
		click(R.id.grzxreg_submit);
		waitFor(ForgetVerifyFragment.class);
		click(R.id.grzxversummit);
		waitToast("验证码不能为空!");
		// Types a code that cannot match: 000000, or 111111 when 000000 was the code actually
		// sent.
		type(R.id.grzxregver_vermum, "000000".equals(server.store.lastSmsCode(SEED_ACCOUNT)) ? "111111" : "000000");
		click(R.id.grzxversummit);
		waitToast("验证码错误，请重新输入");
		assertTrue(current() instanceof ForgetVerifyFragment);
	}

	private Dialog updateDialog() {
		// Only a showing custom dialog titled as the update prompt counts, so other dialogs and
		// ones already closed are ignored.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof CustomAcessDialog && d.isShowing()
					&& "更新提示".equals(((TextView) d.findViewById(R.id.tv_title)).getText().toString())) {
				return d;
			}
		}
		return null;
	}

	@Test
	public void touristLogsInFromTheUserCentreButton() {
		afterFirstRun();
		// Auto-login is set but no account is logged in, so launch reaches home with
		// IS_REGISTER_USER still false.
		SettingMrg.setAoutoLogin(context, true); // a tourist who kept the first registration on the phone
		launch();
		waitFor(IndexFragment.class);
		assertFalse(ParamConfig.IS_REGISTER_USER);

		click(R.id.btn_usercenter);
		waitFor(UserLoginFragment.class);
		click(R.id.btn_top_left); // back to where the user came from
		waitFor(IndexFragment.class);
		click(R.id.btn_usercenter);
		waitFor(UserLoginFragment.class);
		logIn(SEED_ACCOUNT, PASSWORD);
		waitFor(IndexFragment.class);
		assertTrue(ParamConfig.IS_REGISTER_USER);
		// An empty back stack shows that logging in from the user centre leaves no login screens
		// behind.
		assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
	}

	@Test
	public void newerVersionOffersTheUpdateAndDownloadsIt() {
		byte[] apk = new byte[20000];
		// Serves a 20000-byte file under the returned key; its length is compared with the
		// downloaded file at the end.
		String key = server.store.putFile("app", "myly.apk", apk);
		// versionNum 2 makes the server report a newer version, and the download address points at
		// the file just stored.
		server.store.appVersion = Json.obj().put("versionNum", 2).put("download", server.store.fileUrl(key))
				.put("message", "新版本上线啦").put("isChange", 0);
		// Mounted external storage lets the download be written under .myly/app.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		launchLoggedIn(SEED_ACCOUNT);

		waitUntil(() -> updateDialog() != null);
		Dialog dlg = updateDialog();
		assertEquals("新版本上线啦", ((TextView) dlg.findViewById(R.id.tv_msg)).getText().toString());
		dlg.findViewById(R.id.btn_ok).performClick();
		idle();

		// The download lands under external storage in .myly/app, named by the key the store gave.
		File file = new File(Environment.getExternalStorageDirectory() + "/.myly/app/" + key);
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Waits for the notification with id 10010 to report that the download finished, then
		// compares the file size.
		waitUntil(() -> shadowOf(nm).getNotification(10010) != null && "下载完成".equals(
				shadowOf(nm).getNotification(10010).extras.getString(Notification.EXTRA_TEXT)));
		assertEquals(apk.length, file.length());
		assertTrue(current() instanceof IndexFragment);
	}
}
