/*
 * Covers the first registration of a baby or a pregnancy: a tourist on first run, a refused due
 * date, a tourist baby uploaded on registering, an account in preparation after logging in, a baby
 * added from the right menu, and a pregnancy turned into a born baby. Each test launches the app,
 * picks firstbaby or firsting on FirstRegisterFragment, fills HasBabyRegFragment or
 * UnHasBabyRegFragment with dates counted from today, then compares local settings with the
 * store's ycs records.
 */
package com.zentavel.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.dravaRia.R;
import com.zentavel.GuideFragment;
import com.zentavel.index.IndexFragment;
import com.zentavel.login.LoginTestBase;
import com.zentavel.login.UserLoginFragment;
import com.zentavel.model.DefBabyInfo;
import com.zentavel.tool.ParamConfig;
import com.zentavel.tool.SettingAppMrg;
import com.zentavel.tool.SettingLocMrg;
import com.zentavel.tool.SettingMrg;

import java.time.LocalDate;
import java.util.List;

import org.chenai.util.Util;
import org.junit.Test;

import stubserver.Store;

/** The first registration of a baby or a pregnancy, on first run and after registering. */
public class FirstRegistrationTest extends LoginTestBase {

	/** Leaves the guide from its last page. */
	private void finishGuide() {
		ViewPager pager = (ViewPager) current().getView().findViewById(R.id.view_pager);
		// false turns off smooth scrolling, so the last page is set at once.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
		idle();
		for (int i = 0; i < pager.getChildCount(); i++) {
			View start = ((ViewGroup) pager.getChildAt(i)).findViewById(R.id.btn_start);
			if (start.getVisibility() == View.VISIBLE) {
				start.performClick();
				idle();
				return;
			}
		}
	}

	@Test
	public void firstRunGuideThenPregnancyKeptLocally() {
		launch();
		waitFor(GuideFragment.class);
		finishGuide();
		// The guide leads to the login screen first and then on to FirstRegisterFragment.
		waitFor(UserLoginFragment.class);

		waitFor(FirstRegisterFragment.class);
		assertEquals(View.VISIBLE, current().getView().findViewById(R.id.anim_layout).getVisibility());
		click(R.id.iv_close);
		// Closing the overlay clears the first-open flag.
		assertEquals(0, SettingAppMrg.getFirstOpen(context));
		click(R.id.firsting);

		waitFor(UnHasBabyRegFragment.class);
		// 120 days ahead is accepted, while the refusal test shows 300 days is not.
		LocalDate due = LocalDate.now().plusDays(120);
		type(R.id.babytext, "团团");
		click(R.id.firstbreedingpreretext2);
		pickDate(due);
		// The label has no zero padding, for example 2025年3月7日.
		assertEquals(due.getYear() + "年" + due.getMonthValue() + "月" + due.getDayOfMonth() + "日",
				text(R.id.firstbreedingpreretext));
		click(R.id.btn_top_right); // 保存
		waitFor(IndexFragment.class);

		// The pregnancy is kept only on the phone: status 1 in local settings, the local-register
		// flag set, IS_REGISTER_USER false, and no store record with its name.
		assertEquals(1, SettingLocMrg.getLocStatus(context));
		assertEquals(due.toString(), SettingLocMrg.getLocBabyBirthday(context));
		DefBabyInfo def = SettingMrg.getDefBabyInfo(context);
		assertEquals(1, def.getStrStatus());
		assertEquals("团团", def.getStrBabyName());
		assertTrue(SettingAppMrg.getLocalRegister(context));
		assertFalse(ParamConfig.IS_REGISTER_USER);
		for (Store.Yc y : server.store.ycs.values()) {
			assertFalse("团团".equals(y.name)); // kept on the phone only
		}
	}

	@Test
	public void dueDateTooFarIsRefused() {
		// Without this call the first test meets the guide; with it, launch goes straight to
		// FirstRegisterFragment.
		Util.checkFirst(context, "first");
		launch();
		waitFor(FirstRegisterFragment.class);
		click(R.id.firsting);
		waitFor(UnHasBabyRegFragment.class);
		click(R.id.btn_top_right);
		// The empty name is refused before the due date is checked.
		waitToast("宝宝名字不能为空!");
		type(R.id.babytext, "豆豆");
		click(R.id.firstbreedingpreretext2);
		pickDate(LocalDate.now().plusDays(300));
		click(R.id.btn_top_right);
		waitToast("不小心手抖了，预产期输错了哦！");
		// After the refusal the registration screen stays open.
		assertTrue(current() instanceof UnHasBabyRegFragment);
	}

	@Test
	public void touristBabyIsUploadedWhenTheUserRegisters() {
		Util.checkFirst(context, "first");
		launch();
		waitFor(FirstRegisterFragment.class);
		click(R.id.firstbaby);
		waitFor(HasBabyRegFragment.class);
		LocalDate birthday = LocalDate.now().minusDays(40);
		type(R.id.edtBabyName, "小米");
		click(R.id.babybirthday);
		pickDate(birthday);
		click(R.id.btn_top_right);
		waitFor(IndexFragment.class);
		// As a tourist, the baby's birthday is kept only in local settings.
		assertEquals(birthday.toString(), SettingLocMrg.getLocBabyBirthday(context));

		// log in from the left menu, then register there with a friend's invite code
		clickMenu(R.id.frame_left, R.id.btn_unregist);
		waitFor(UserLoginFragment.class);
		registerInThreeSteps("13700002222", "小米妈", "pass12");
		type(R.id.edt_invite_code, "MAMA01");
		click(R.id.tv_sure);
		waitFor(IndexFragment.class);

		Store.User user = server.store.findUser("13700002222");
		// The invite code links the new user to the seed account.
		assertEquals(server.store.findUser(SEED_ACCOUNT).id, user.invitedBy);
		List<Store.Yc> ycs = server.store.ycsOf(user);
		assertEquals(1, ycs.size());
		assertEquals("小米", ycs.get(0).name);
		assertEquals(birthday.toString(), ycs.get(0).birthday);
		assertEquals(ycs.get(0).id, SettingMrg.getDefBabyInfo(context).getStrYcpk());
		// After upload, the local birthday is cleared and the default baby points at the new
		// server record.
		assertEquals("", SettingLocMrg.getLocBabyBirthday(context));
		assertEquals(1, SettingAppMrg.getFirstRegToIndex(context));
	}

	@Test
	public void preparingAccountRegistersAPregnancyAfterLogIn() {
		Store.User user = addMother("13700003333", "备孕妈妈");
		// The user's only record is created with status 2, and logging in then lands on
		// FirstRegisterFragment with a toast.
		server.store.addYc(user, 2);
		launchToLoginScreen();
		logIn("13700003333", PASSWORD);
		waitFor(FirstRegisterFragment.class);
		waitToast("您的默认孕程是备孕孕程，来选择宝宝状态吧！");
		click(R.id.firsting);

		waitFor(UnHasBabyRegFragment.class);
		LocalDate due = LocalDate.now().plusDays(200);
		type(R.id.babytext, "糖糖");
		click(R.id.firstbreedingpreretext2);
		pickDate(due);
		click(R.id.btn_top_right);
		waitFor(IndexFragment.class);

		// The user's default record now has status 1, the name and the due date, and the phone's
		// default baby points at it.
		Store.Yc preg = server.store.defaultYc(user);
		assertEquals(1, preg.status);
		assertEquals("糖糖", preg.name);
		assertEquals(due.toString(), preg.dueDate);
		assertEquals(preg.id, SettingMrg.getDefBabyInfo(context).getStrYcpk());
	}

	@Test
	public void addingABabyFromTheRightMenu() {
		launchLoggedIn(SEED_ACCOUNT);
		Store.User user = server.store.findUser(SEED_ACCOUNT);
		// Waits until the default baby id is loaded, so adding starts from a settled logged-in
		// state.
		waitUntil(() -> SettingMrg.getDefBabyInfo(context).getStrYcpk() != null);
		clickMenu(R.id.frame_right, R.id.btn_add_member);

		waitFor(FirstRegisterFragment.class);
		click(R.id.firstbaby);
		waitFor(HasBabyRegFragment.class);
		LocalDate birthday = LocalDate.now().minusYears(2);
		type(R.id.edtBabyName, "大宝");
		click(R.id.babybirthday);
		pickDate(birthday);
		click(R.id.btn_top_right);
		waitFor(IndexFragment.class);

		Store.Yc baby = server.store.defaultYc(user);
		// The new baby is added to the user's records and becomes the default, both on the server
		// and on the phone.
		assertEquals(3, server.store.ycsOf(user).size());
		assertEquals("大宝", baby.name);
		assertEquals(birthday.toString(), baby.birthday);
		assertEquals(baby.id, SettingMrg.getDefBabyInfo(context).getStrYcpk());
	}

	@Test
	public void pregnancyNearItsEndBecomesABornBaby() {
		Store.Yc preg = addPregnancy(addMother("13700004444", "待产妈妈"), "笑笑", 20);
		launchLoggedIn("13700004444", preg); // the pregnancy kept on the phone by the earlier session
		// pregnant_tips may not exist yet, so it is checked for null before its visibility.
		waitUntil(() -> activity.findViewById(R.id.pregnant_tips) != null
				&& activity.findViewById(R.id.pregnant_tips).getVisibility() == View.VISIBLE);
		activity.findViewById(R.id.pregnant_tips).performClick();
		idle();

		waitFor(HasBabyRegFragment.class);
		// The form opens already holding the pregnancy's name.
		assertEquals("笑笑", text(R.id.edtBabyName));
		LocalDate birthday = LocalDate.now().minusDays(1);
		click(R.id.img_sexwoman);
		click(R.id.babybirthday);
		pickDate(birthday);
		click(R.id.btn_top_right);
		waitFor(IndexFragment.class);

		// preg is read again after saving and now shows status 0, sex "1" for the woman icon, and
		// the chosen birthday; the default baby's status is 0 as well.
		assertEquals(0, preg.status);
		assertEquals("笑笑", preg.name);
		assertEquals("1", preg.sex);
		assertEquals(birthday.toString(), preg.birthday);
		assertEquals(0, SettingMrg.getDefBabyInfo(context).getStrStatus());
	}
}
