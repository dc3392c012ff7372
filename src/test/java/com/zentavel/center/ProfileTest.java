/*
 * Drives the profile editor opened from the hub: nickname, sex, avatar, password change and phone
 * binding. Each test checks both the stub server's user record and what the app saved on the
 * device. Refused input must leave the editor open and the stored value as it was.
 */
package com.zentavel.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.dravaRia.R;
import com.zentavel.index.IndexFragment;
import com.zentavel.tool.SettingMrg;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.Store;

public class ProfileTest extends CenterTestBase {

	private UpdateUserSaveEditFragment openProfile() {
		openHub();
		click(R.id.grzxmyhappyplace_user);
		return waitFor(UpdateUserSaveEditFragment.class);
	}

	/** Nickname in its own editor, sex, avatar from the gallery (cropped, uploaded), then save. */
	@Test
	public void editProfileNicknameSexAndAvatar() {
		openProfile();
		click(R.id.grzxuserupdate_name_r2);
		waitFor(UserEditInfoFragment.class);
		// The surrounding spaces are trimmed, so the profile then shows "雨妈".
		type(R.id.babayname, " 雨妈 ");
		click(R.id.btn_top_right);
		waitFor(UpdateUserSaveEditFragment.class);
		assertEquals("雨妈", text(R.id.grzxupdatemydata_name_value));
		click(R.id.grzxupdatemydata_sexman);

		click(R.id.grzxupdatemydata_headerimage);
		// Item 1 of the avatar dialog is the gallery.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 相册
		answerGallery(Uri.parse("content://media/external/images/media/7"));
		ShadowActivity sa = shadowOf(activity);
		// After the gallery pick, the app starts the system crop action for a result; the reply
		// below carries the bitmap under "data".
		Intent crop = sa.getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		final Bitmap photo = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xFFFF82A9);
		sa.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		// Compared by identity, so the view must show the very bitmap returned by the crop.
		waitUntil(() -> {
			Drawable d = ((ImageView) view(R.id.grzxupdatemydata_headerimage)).getDrawable();
			return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() == photo;
		});

		click(R.id.btn_top_right); // 保存
		waitFor(PersonalCenterFragment.class);
		Store.User u = user();
		assertEquals("雨妈", u.nickName);
		// Tapping grzxupdatemydata_sexman stores the sex as 0.
		assertEquals(0, u.sex);
		// The avatar was uploaded: the store holds a file for headImg, and the device saved that
		// file's URL.
		assertNotNull(server.store.file(u.headImg));
		assertEquals("雨妈", SettingMrg.getUserNichen(context));
		assertEquals(server.store.fileUrl(u.headImg), SettingMrg.getUserPhotoUrl(context));
		assertEquals("雨妈", text(R.id.grzxmyhappyplace_name));
	}

	/** An empty nickname is refused in the editor, which stays open. */
	@Test
	public void emptyNicknameRefused() {
		openProfile();
		click(R.id.grzxuserupdate_name_r2);
		waitFor(UserEditInfoFragment.class);
		// Only spaces, which trim to an empty nickname.
		type(R.id.babayname, "  ");
		click(R.id.btn_top_right);
		// No navigation happened, and the server still has the seed nickname.
		assertTrue(current() instanceof UserEditInfoFragment);
		assertEquals("小雨妈妈", user().nickName);
	}

	/** Old password and the new one twice; the account then takes the new one. */
	@Test
	public void changePassword() {
		openProfile();
		click(R.id.grzxupdatemydata_password_r3);
		waitFor(UpdatePasswordFragment.class);
		type(R.id.grzxupdatepassword_pre_value, PASSWORD);
		type(R.id.grzxupdatepassword_new_value, "newpw123");
		type(R.id.grzxupdatepassword_new1_value, "newpw123");
		click(R.id.btn_top_right);
		// A successful change goes all the way back to IndexFragment.
		waitFor(IndexFragment.class);
		// The server keeps the MD5 of the new password, while the device keeps the plain password
		// for its next login.
		assertEquals(Store.md5("newpw123"), user().password);
		assertEquals("newpw123", SettingMrg.getLoginPwd(context));
	}

	/** A wrong old password is refused by the server; the password stays. */
	@Test
	public void wrongOldPasswordRefused() {
		openProfile();
		click(R.id.grzxupdatemydata_password_r3);
		waitFor(UpdatePasswordFragment.class);
		type(R.id.grzxupdatepassword_pre_value, "wrong99");
		type(R.id.grzxupdatepassword_new_value, "newpw123");
		type(R.id.grzxupdatepassword_new1_value, "newpw123");
		click(R.id.btn_top_right);
		waitToast("原密码错误");
		assertTrue(current() instanceof UpdatePasswordFragment);
		assertEquals(Store.md5(PASSWORD), user().password);
	}

	/** A phone number is bound with the code the SMS gateway sent; a wrong code is refused first. */
	@Test
	public void bindPhoneWithSmsCode() {
		Store.User u = user();
		openProfile();
		click(R.id.grzxupdatemydata_tel_r4);
		waitFor(ConnectTelFragment.class);
		type(R.id.grzxconnecttel_teltext, "13912345678");
		click(R.id.grzxconnecttel_yzmpic);
		waitToast("发送成功,请查收短信!"); // the app has the gateway's reply
		// The code is read from the store that the SMS request filled.
		String code = server.store.lastSmsCode("13912345678");

		// Any six digits other than the real code: 111111 if the code happens to be 000000,
		// otherwise 000000.
		type(R.id.grzxconnecttel_yzmtextputin, code.equals("000000") ? "111111" : "000000");
		click(R.id.grzxconnecttel_submit);
		waitToast("验证码错误，请重新输入");
		// After the wrong code, the mobile is still the seed account.
		assertEquals(SEED_ACCOUNT, u.mobile);

		type(R.id.grzxconnecttel_yzmtextputin, code);
		click(R.id.grzxconnecttel_submit);
		waitFor(UpdateUserSaveEditFragment.class);
		assertEquals("13912345678", u.mobile);
		assertEquals("13912345678", SettingMrg.getUserMobile(context));
		assertEquals("13912345678", text(R.id.grzxupdatemydata_tel_value));
	}
}
