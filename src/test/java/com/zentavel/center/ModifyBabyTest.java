/*
 * Edits the seed user's default baby from the centre and checks three places: the stub server's
 * record, the baby saved on the device and the hub's labels. A birthday refused by the picker must
 * leave the stored one unchanged.
 */
package com.zentavel.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dravaRia.R;
import com.zentavel.tool.SettingMrg;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

public class ModifyBabyTest extends CenterTestBase {

	private Store.Yc baby() {
		// Read again on every call, so the checks see the store as it is after the save.
		return server.store.defaultYc(user());
	}

	/** Name, sex and a new birthday (confirmed, as it clears the records) are saved and shown. */
	@Test
	public void editBabyNameSexAndBirthday() {
		openHub();
		click(R.id.babybirthday);
		waitFor(ModifyBabyFragment.class);
		assertEquals("小雨", text(R.id.edt_baby_name));
		type(R.id.edt_baby_name, "小雨点");
		click(R.id.baby_sex_imageman);
		// Day 15 of the same month one year back is always in the past and exists in every month.
		LocalDate birthday = LocalDate.now().minusYears(1).withDayOfMonth(15);
		click(R.id.baby_birthday);
		pickDate(birthday);
		// The month is not zero-padded, so a March birthday shows as 年3月15日 after the year.
		assertEquals(birthday.getYear() + "年" + birthday.getMonthValue() + "月15日", text(R.id.tv_baby_birthday));

		click(R.id.btn_top_right);
		assertTrue(latestDialog().isShowing());
		clickInDialog(R.id.btn_ok);
		waitFor(PersonalCenterFragment.class);

		assertEquals("小雨点", baby().name);
		// Tapping baby_sex_imageman stores the sex as "0".
		assertEquals("0", baby().sex);
		assertEquals(birthday.toString(), baby().birthday);
		assertEquals(birthday.toString(), SettingMrg.getDefBabyInfo(context).getStrBabyBirthday());
		assertEquals("小雨点", text(R.id.tvBabyName));
		assertEquals(birthday.toString(), text(R.id.babybirthdaytext));
	}

	/** A birthday in the future is refused in the picker; the old one stays. */
	@Test
	public void futureBirthdayRefused() {
		openHub();
		click(R.id.babybirthday);
		waitFor(ModifyBabyFragment.class);
		// Read before the picker so it can be compared after saving.
		String before = baby().birthday;
		click(R.id.baby_birthday);
		pickDate(LocalDate.now().plusDays(10));
		assertEquals("当前时间宝宝还未出生哦！", ShadowToast.getTextOfLatestToast());
		click(R.id.btn_top_right);
		waitFor(PersonalCenterFragment.class);
		assertEquals(before, baby().birthday);
	}
}
