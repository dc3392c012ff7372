/*
 * Registers a new number through the screens and checks the stored user, the session and the first
 * baby record. The other tests cover the refusals at each step and the SMS code countdown. MOBILE
 * must be free to register at the start, unlike SEED_ACCOUNT, which the server refuses as already
 * registered.
 */
package com.zentavel.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dravaRia.R;
import com.zentavel.index.IndexFragment;
import com.zentavel.model.DefBabyInfo;
import com.zentavel.more.WebFragment;
import com.zentavel.registration.FirstRegisterFragment;
import com.zentavel.registration.HasBabyRegFragment;
import com.zentavel.tool.SettingMrg;

import java.time.Duration;
import java.time.LocalDate;
import java.util.List;

import org.chenai.util.MD5Util;
import org.junit.Test;

import stubserver.Store;

/** Registration in three steps, the invite code and the first registration of the baby. */
public class RegisterTest extends LoginTestBase {

	private static final String MOBILE = "13700001111";

	@Test
	public void registerSkipInviteCodeThenRegisterTheBaby() {
		launchToLoginScreen();
		registerInThreeSteps(MOBILE, "乐乐妈", "pass12");
		Store.User user = server.store.findUser(MOBILE);
		assertEquals("乐乐妈", user.nickName);
		// The server keeps the MD5 of the typed password, not the password itself.
		assertEquals(MD5Util.getMD5String("pass12"), user.password);
		assertEquals(user, server.store.session(SettingMrg.getSessionId(context)));

		// Skips the invite code step.
		click(R.id.btn_top_right); // 跳过
		waitFor(FirstRegisterFragment.class);
		// the welcome overlay after registration shows the server's text
		assertEquals("注册成功！再告诉我宝宝的状态，马上开始你的专属孕育之旅吧。", text(R.id.tv_dialog_body_c));
		// Dismisses the welcome overlay so the baby choice can be tapped.
		click(R.id.btn_experise_c);
		click(R.id.firstbaby);

		waitFor(HasBabyRegFragment.class);
		LocalDate birthday = LocalDate.now().minusDays(100);
		type(R.id.edtBabyName, "乐乐");
		// Choosing girl is stored as sex "1", as checked below.
		click(R.id.img_sexwoman);
		click(R.id.babybirthday);
		pickDate(birthday);
		click(R.id.btn_top_right); // 保存
		waitFor(IndexFragment.class);

		List<Store.Yc> ycs = server.store.ycsOf(user);
		assertEquals(1, ycs.size());
		Store.Yc baby = ycs.get(0);
		assertEquals(0, baby.status);
		assertEquals("乐乐", baby.name);
		assertEquals("1", baby.sex);
		// The birthday picked in the dialog reaches the server in ISO form and is also saved
		// locally as the default baby.
		assertEquals(birthday.toString(), baby.birthday);
		DefBabyInfo def = SettingMrg.getDefBabyInfo(context);
		assertEquals(baby.id, def.getStrYcpk());
		assertEquals(birthday.toString(), def.getStrBabyBirthday());
	}

	@Test
	public void emptyPhoneAndWrongSmsCodeAreRefused() {
		launchToLoginScreen();
		click(R.id.grzxlogin_reg1);
		waitFor(UserRegFragment.class);
		click(R.id.grzxreg_submit);
		waitToast("手机号码不能为空!");
		type(R.id.grzxreg_telmum, SEED_ACCOUNT);
		click(R.id.grzxreg_submit);
		waitToast("该手机号码已注册，请直接登录");

		type(R.id.grzxreg_telmum, MOBILE);
		click(R.id.grzxreg_submit);
		waitFor(UserRegVerifyFragment.class);
		assertEquals("验证码短信已发送至" + MOBILE, text(R.id.grzxregver_text));
		String code = server.store.lastSmsCode(MOBILE);
		// Types a code that cannot match: 654321 if the code sent was 123456, otherwise 123456.
		type(R.id.grzxregver_vermum, code.equals("123456") ? "654321" : "123456");
		click(R.id.grzxversummit);
		waitToast("验证码错误，请重新输入");
		assertTrue(current() instanceof UserRegVerifyFragment);

		// the countdown ends, then a new code can be asked for
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("重新获取", text(R.id.btn_top_right));
		click(R.id.btn_top_right);
		waitToast("验证码已发送，请注意查收");
		// The resent code differs from the first one.
		waitUntil(() -> !code.equals(server.store.lastSmsCode(MOBILE)));
	}

	@Test
	public void passwordsMustMatchAndInviteCodeMustExist() {
		launchToLoginScreen();
		click(R.id.grzxlogin_reg1);
		waitFor(UserRegFragment.class);
		type(R.id.grzxreg_telmum, MOBILE);
		click(R.id.grzxreg_submit);
		waitFor(UserRegVerifyFragment.class);
		type(R.id.grzxregver_vermum, server.store.lastSmsCode(MOBILE));
		click(R.id.grzxversummit);
		waitFor(UserRegPasswordFragment.class);
		// The terms link opens a web page titled 服务条款 and returns to the password step.
		click(R.id.service_claim); // the terms open from the server's address
		waitFor(WebFragment.class);
		assertEquals("服务条款", text(R.id.tv_center));
		back();
		waitFor(UserRegPasswordFragment.class);
		type(R.id.edt_name_value, "乐乐妈");
		type(R.id.grzxregp_email_value, "pass12");
		type(R.id.grzxregp_password_value, "pass13");
		click(R.id.reg_submit);
		waitToast("两次输入的密码不一致，请重新输入!");
		type(R.id.grzxregp_password_value, "pass12");
		click(R.id.reg_submit);

		waitFor(InviCodeFragment.class);
		type(R.id.edt_invite_code, "NOSUCH");
		click(R.id.tv_sure);
		waitToast("邀请码无效");
		assertTrue(current() instanceof InviCodeFragment);
		// An unknown invite code leaves the new user's invitedBy empty.
		assertEquals("", server.store.findUser(MOBILE).invitedBy);
	}
}
