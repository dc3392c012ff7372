package com.zentavel.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.NumberPicker;

import com.dravaRia.R;
import com.zentavel.tool.SettingMrg;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

public class ModifyBabyTest extends CenterTestBase {

	private Store.Yc baby() {
		return server.store.defaultYc(user());
	}

	/** Picks a date in the date dialog and confirms it. */
	private void pickDate(LocalDate d) {
		click(R.id.baby_birthday);
		Dialog dlg = ShadowDialog.getLatestDialog();
		((NumberPicker) dlg.findViewById(R.id.wheel_year)).setValue(d.getYear());
		((NumberPicker) dlg.findViewById(R.id.wheel_month)).setValue(d.getMonthValue());
		((NumberPicker) dlg.findViewById(R.id.wheel_day)).setValue(d.getDayOfMonth());
		dlg.findViewById(R.id.btn_ok).performClick();
		idle();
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
		LocalDate birthday = LocalDate.now().minusYears(1).withDayOfMonth(15);
		pickDate(birthday);
		assertEquals(birthday.getYear() + "年" + birthday.getMonthValue() + "月15日", text(R.id.tv_baby_birthday));

		click(R.id.btn_top_right);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(confirm.isShowing());
		confirm.findViewById(R.id.btn_ok).performClick();
		waitFor(PersonalCenterFragment.class);

		assertEquals("小雨点", baby().name);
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
		String before = baby().birthday;
		pickDate(LocalDate.now().plusDays(10));
		assertEquals("当前时间宝宝还未出生哦！", ShadowToast.getTextOfLatestToast());
		click(R.id.btn_top_right);
		waitFor(PersonalCenterFragment.class);
		assertEquals(before, baby().birthday);
	}
}
