/*
 * Copies a login or registration reply body into settings. Profile fields go to SettingMrg, the
 * config object goes to SettingAppMrg.setConfig, and the default baby goes through saveDefBaby.
 * Missing fields become "" or 0 through optString and optInt instead of failing.
 */
package com.zentavel.tool;

import android.content.Context;
import android.text.TextUtils;

import com.zentavel.model.DefBabyInfo;

import org.json.JSONObject;

/**
 * 登录/注册成功后保存服务器返回的用户信息
 */
public class UserLoginMrg {

	public static void parseUserInfo(Context cxt, JSONObject body) {
		SettingMrg.setUserNichen(cxt, body.optString("nickName"));
		SettingMrg.setUserPhotoUrl(cxt, body.optString("headImgUrl"));
		SettingMrg.setUserMobile(cxt, body.optString("mobile"));
		SettingMrg.setUserEmailName(cxt, body.optString("email"));
		SettingMrg.setUserSex(cxt, body.optInt("sex"));
		SettingMrg.setUserSimpleIntro(cxt, body.optString("signature"));
		SettingMrg.setUserIsVip(cxt, body.optString("isVip"));
		SettingAppMrg.setConfig(cxt, body.optJSONObject("config"));
		saveDefBaby(cxt, body.optJSONObject("defPregBean"));
	}

	/** 默认宝宝(孕程), 字段与右侧成员列表的 defPregBean 相同; 首页马上要用 */
	private static void saveDefBaby(Context cxt, JSONObject def) {
		// Without a bid no default baby is saved, and any previously stored one is left in place.
		if (def == null || !def.has("bid")) {
			return;
		}
		DefBabyInfo info = new DefBabyInfo();
		int status = def.optInt("defStatus");
		info.setStrStatus(status);
		info.setStrYcpk(def.optString("bid"));
		info.setStrBabyImgUrl(def.optString("babyImgUrl"));
		info.setStrBabySex(def.optString("sex"));
		// A defStatus of 1 reads the expect-date fields and any other value reads the birthday
		// fields; either way the values fill the same DefBabyInfo slots.
		if (status == 1) {
			info.setStrBabyBirthday(def.optString("expectDate"));
			info.setStrBabyName(def.optString("babyName"));
			info.setStrOverdue(def.optInt("overdue"));
		} else {
			info.setStrBabyBirthday(def.optString("birthdayString"));
			info.setStrBabyName(def.optString("trueName"));
			info.setStrOverdue(def.optInt("isAlter"));
		}
		if (TextUtils.isEmpty(info.getStrBabyName())) {
			info.setStrBabyName("宝宝");
		}
		SettingMrg.setDefBabyInfo(cxt, info);
	}
}
