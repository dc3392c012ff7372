/*
 * Keeps the app's settings in one private SharedPreferences file: server-sent config values,
 * one-time guide flags, the local-registration flag, serialized list caches with their refresh
 * times, rating-prompt state and the host address. Every setter commits synchronously. Server
 * config arrives through setConfig from the login reply. updateConfig then copies three image
 * addresses into ParamConfig and starts their downloads, so it must run after setConfig to see
 * fresh values.
 */
package com.zentavel.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.comvee.cache.SerializUtil;
import com.zentavel.model.MomInfo;
import com.zentavel.model.QuestionInfo;
import com.zentavel.util.ShareUtil;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * 应用设置：服务器配置、首次使用引导标记、本地注册标记、列表缓存、服务器地址
 */
public class SettingAppMrg {

	public static final String MYLYAPPSETTING_PREFERENCES = "mylyappsetting.info";

	/**
	 * Prefix for server config keys, so a server key such as firstOpen is stored as
	 * config_firstOpen and can never overwrite the app's own flags in the same file.
	 */
	private static final String CONFIG_PREFIX = "config_";

	private static SharedPreferences getShare(Context cxt) {
		return cxt.getSharedPreferences(MYLYAPPSETTING_PREFERENCES, 0);
	}

	/** 获取服务器配置的内容(引导文字、分享图片地址、服务条款地址等)，没有时返回"" */
	public static String getConfig(Context cxt, String key) {
		return getShare(cxt).getString(CONFIG_PREFIX + key, "");
	}

	/** 保存登录返回的服务器配置 {key:value,...} */
	public static void setConfig(Context cxt, JSONObject config) {
		// A reply without config saves nothing, and keys missing from a later config keep their
		// earlier values because nothing is ever removed.
		if (config == null)
			return;
		SharedPreferences.Editor editor = getShare(cxt).edit();
		Iterator<?> keys = config.keys();
		while (keys.hasNext()) {
			String key = (String) keys.next();
			// optString turns non-string values into text, so a number 3 is stored as "3" and
			// getConfig always hands back strings.
			editor.putString(CONFIG_PREFIX + key, config.optString(key));
		}
		// A single commit writes all keys together.
		editor.commit();
	}

	/** 按保存的配置更新分享图片 */
	public static void updateConfig(Context cxt) {
		ParamConfig.strDefUrl = getConfig(cxt, "shareImage");
		ParamConfig.strLogUrl = getConfig(cxt, "logImage");
		ParamConfig.strWeiboUrl = getConfig(cxt, "weiboImage");
		// Empty means the key was never sent, and no download is started for it.
		if (!TextUtils.isEmpty(ParamConfig.strDefUrl))
			ShareUtil.downDefPic(cxt, ParamConfig.strDefUrl);
		if (!TextUtils.isEmpty(ParamConfig.strLogUrl))
			ShareUtil.downLogPic(cxt, ParamConfig.strLogUrl);
		if (!TextUtils.isEmpty(ParamConfig.strWeiboUrl))
			ShareUtil.downWeiboPic(cxt, ParamConfig.strWeiboUrl);
	}

	/** 是否已在本地走过注册流程 */
	public static boolean getLocalRegister(Context cxt) {
		return getShare(cxt).getBoolean("localRegister", false);
	}

	public static void setLocalRegister(Context cxt, boolean b) {
		getShare(cxt).edit().putBoolean("localRegister", b).commit();
	}

	/** 第一次打开(1显示引导，0已看过) */
	public static int getFirstOpen(Context cxt) {
		// Defaults to 1, so a fresh install reports the guide as unseen until setFirstOpen(0) is
		// called.
		return getShare(cxt).getInt("firstOpen", 1);
	}

	public static void setFirstOpen(Context cxt, int n) {
		getShare(cxt).edit().putInt("firstOpen", n).commit();
	}

	/** 注册后第一次(1显示引导，2已看过) */
	public static int getFirstReg(Context cxt) {
		// Defaults to 0 until a caller stores 1 or 2.
		return getShare(cxt).getInt("firstReg", 0);
	}

	public static void setFirstReg(Context cxt, int n) {
		getShare(cxt).edit().putInt("firstReg", n).commit();
	}

	/** 注册后第一次进入首页(1显示引导，2已看过) */
	public static int getFirstRegToIndex(Context cxt) {
		return getShare(cxt).getInt("firstRegToIndex", 0);
	}

	public static void setFirstRegToIndex(Context cxt, int n) {
		getShare(cxt).edit().putInt("firstRegToIndex", n).commit();
	}

	public static int getFirstIndex(Context cxt) {
		// The remaining first-use flags (firstIndex, firstAsk, firstCenter, firstMom) all default
		// to 1 on a fresh install.
		return getShare(cxt).getInt("firstIndex", 1);
	}

	public static void setFirstIndex(Context cxt, int n) {
		getShare(cxt).edit().putInt("firstIndex", n).commit();
	}

	public static int getFirstAsk(Context cxt) {
		return getShare(cxt).getInt("firstAsk", 1);
	}

	public static void setFirstAsk(Context cxt, int n) {
		getShare(cxt).edit().putInt("firstAsk", n).commit();
	}

	public static int getFirstCenter(Context cxt) {
		return getShare(cxt).getInt("firstCenter", 1);
	}

	public static void setFirstCenter(Context cxt, int n) {
		getShare(cxt).edit().putInt("firstCenter", n).commit();
	}

	public static int getFirstMom(Context cxt) {
		return getShare(cxt).getInt("firstMom", 1);
	}

	public static void setFirstMom(Context cxt, int n) {
		getShare(cxt).edit().putInt("firstMom", n).commit();
	}

	/** 宝宝满六岁的提示：返回0表示该宝宝还没提示过，并记下已提示 */
	public static int getIsOverSix(Context cxt, String ycpk) {
		SharedPreferences share = getShare(cxt);
		// The flag is kept per baby because the key appends ycpk. Two calls with "12" return 0 and
		// then 1, while a later call with "13" returns 0 again.
		int n = share.getInt("isOverSix" + ycpk, 0);
		if (n == 0) {
			share.edit().putInt("isOverSix" + ycpk, 1).commit();
		}
		return n;
	}

	/** 问题列表缓存 */
	@SuppressWarnings("unchecked")
	public static LinkedList<QuestionInfo> getQuesLinkedList(Context cxt, String key) {
		Object obj = readObject(cxt, key);
		// An absent key or an unreadable stored string gives an empty list, never null.
		return obj == null ? new LinkedList<QuestionInfo>() : (LinkedList<QuestionInfo>) obj;
	}

	public static void setQuesLinkedList(Context cxt, String key, LinkedList<QuestionInfo> list) {
		writeObject(cxt, key, list);
	}

	/** 妈妈圈列表缓存 */
	@SuppressWarnings("unchecked")
	public static LinkedList<MomInfo> getMomLinkedList(Context cxt, String key) {
		Object obj = readObject(cxt, key);
		return obj == null ? new LinkedList<MomInfo>() : (LinkedList<MomInfo>) obj;
	}

	public static void setMomLinkedList(Context cxt, String key, LinkedList<MomInfo> list) {
		writeObject(cxt, key, list);
	}

	private static Object readObject(Context cxt, String key) {
		// The value is a string made by SerializUtil.toString, and the null default tells an
		// absent key apart from a stored value.
		String str = getShare(cxt).getString(key, null);
		if (str != null) {
			try {
				return SerializUtil.fromString(str);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	private static void writeObject(Context cxt, String key, java.io.Serializable obj) {
		try {
			// If serialization throws, nothing is written and the previously cached list stays.
			String str = SerializUtil.toString(obj);
			getShare(cxt).edit().putString(key, str).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 列表最后刷新时间 */
	public static String getLastRefreshTime(Context cxt, String key) {
		// The key is "refreshTime" plus the list key, so each cached list keeps its own time, and
		// "" is returned when it was never refreshed.
		return getShare(cxt).getString("refreshTime" + key, "");
	}

	public static void setLastRefreshTime(Context cxt, String key, String time) {
		getShare(cxt).edit().putString("refreshTime" + key, time).commit();
	}

	/** 上次提示评价的日期 */
	public static String getCommentTime(Context cxt) {
		return getShare(cxt).getString("commentTime", "");
	}

	public static void setCommentTime(Context cxt, String time) {
		getShare(cxt).edit().putString("commentTime", time).commit();
	}

	/** 是否已去评价 */
	public static boolean getHasToComment(Context cxt) {
		return getShare(cxt).getBoolean("hasToComment", false);
	}

	public static void setHasToComment(Context cxt, boolean b) {
		getShare(cxt).edit().putBoolean("hasToComment", b).commit();
	}

	/** 保存的服务器地址 */
	public static String getHostAdrr(Context cxt) {
		return getShare(cxt).getString("hostAddr", "");
	}

	public static void setHostAddr(Context cxt, String host) {
		getShare(cxt).edit().putString("hostAddr", host).commit();
	}
}
