/*
 * Reads and writes a few app-wide values in one private SharedPreferences file: the weibo login
 * tokens, the id of the last successful share, and the measured timeline width. Getters fall back
 * to "" or 0 when a value was never saved. Setters commit synchronously, so a value can be read as
 * soon as its setter returns.
 */
package com.zentavel.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用偏好：微博令牌、上次分享的微博ID、时间轴的屏幕宽度
 */
public class AppPrefs {

	public static final String APP_PREFERENCES = "mylyapp.prefs";

	private static SharedPreferences getShare(Context cxt) {
		return cxt.getSharedPreferences(APP_PREFERENCES, 0);
	}

	/** 新浪微博令牌 */
	public static String getSinaToken(Context cxt) {
		return getShare(cxt).getString("sinaToken", "");
	}

	/** 腾讯微博令牌 */
	public static String getAccessToken(Context cxt) {
		return getShare(cxt).getString("accessToken", "");
	}

	/** 腾讯微博 openid */
	public static String getOpenId(Context cxt) {
		return getShare(cxt).getString("openId", "");
	}

	/** 上次分享成功的微博ID，没有时返回"" */
	public static String getWeiboUid(Context cxt) {
		return getShare(cxt).getString("weiboUid", "");
	}

	public static void saveWeiboUid(Context cxt, String uid) {
		getShare(cxt).edit().putString("weiboUid", uid).commit();
	}

	/** MyViewGroup2 量得的宽度，MyViewGroup 用它排列时间轴 */
	public static int getScreenWidth(Context cxt) {
		return getShare(cxt).getInt("screenWidth", 0);
	}

	public static void setScreenWidth(Context cxt, int width) {
		getShare(cxt).edit().putInt("screenWidth", width).commit();
	}
}
