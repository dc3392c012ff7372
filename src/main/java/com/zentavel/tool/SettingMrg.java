/*
 * Reads and writes the user's persisted state in the preference file "mylysetting.info". This
 * covers session id, login flags and credentials, profile fields, device and phone numbers, city,
 * mother and baby measurements, an invite code and a serialized DefBabyInfo. Every method opens
 * the file with mode 0, which is Context.MODE_PRIVATE, and each setter commits at once, so a later
 * getter on any screen sees the value. Getters mostly default to an empty string. Login name and
 * password default to null, flags to false and sex to 0. setStrContent and getStrContent reach any
 * key in the same file.
 */
package com.zentavel.tool;

import android.content.Context;
import android.content.SharedPreferences;

import com.comvee.cache.SerializUtil;
import com.zentavel.model.DefBabyInfo;

public class SettingMrg {
	
	public static final String MYLYSETTING_PREFERENCES = "mylysetting.info";
	
	/**
	 * Wipes every key in this file, including session id, login flags, credentials, DefBabyInfo
	 * and any keys written through setStrContent. SettingLocMrg's file is not touched.
	 */
	public static void clearUserAllInfo(Context cxt) {		
		cxt.getSharedPreferences(MYLYSETTING_PREFERENCES, 0).edit().clear().commit();
	}
	
	/**获得修改胎宝信息返回的数据包*/
	public static DefBabyInfo getDefBabyInfo(Context cxt) {
		
		SharedPreferences share = cxt.getSharedPreferences(MYLYSETTING_PREFERENCES, 0);
		// The null default separates an absent entry from a stored one. When the entry is absent
		// or deserialization throws, a new DefBabyInfo is returned instead.
		String str = share.getString("DefBabyInfo", null);
		if (str != null) {
			try {
				return (DefBabyInfo)SerializUtil.fromString(str);
			} catch (Exception e) {			
				e.printStackTrace();
			}
		}
		return new DefBabyInfo();
	}
	
	/**设置胎宝的宝宝信息*/
	public static void setDefBabyInfo(Context cxt,DefBabyInfo info){
		
		try {
			// A serialization exception is printed and nothing is written, so the previously
			// stored DefBabyInfo stays.
			String str = SerializUtil.toString(info);
			SharedPreferences settings = cxt.getSharedPreferences(MYLYSETTING_PREFERENCES, 0);
			settings.edit().putString("DefBabyInfo", str).commit();
		} catch (Exception e) {			
			e.printStackTrace();
		}
		
	}

	public static String getSessionId(Context cxt){
		SharedPreferences settings = cxt.getSharedPreferences(MYLYSETTING_PREFERENCES, 0);
		// Returns an empty string, not null, before any session id is saved, so callers check for
		// emptiness.
		return settings.getString("sessionID", "");
	}
	public static void setSessionId(Context cxt,String id){
		cxt.getSharedPreferences(MYLYSETTING_PREFERENCES, 0).edit().putString("sessionID", id).commit();
	}
	/**登录状态*/
	public static boolean isLoginStatus(Context cxt) {
		SharedPreferences settings = cxt.getSharedPreferences(MYLYSETTING_PREFERENCES, 0);
	    // false until setLoginStatus stores a value, and false again after clearUserAllInfo.
	    return settings.getBoolean("login", false);
	}
	/**设置登录状态*/
	public static void setLoginStatus(Context cxt,boolean b) {
		cxt.getSharedPreferences(MYLYSETTING_PREFERENCES,0).edit().putBoolean("login", b).commit();
	}
	/**设置登录名*/
	public static void setLoginName(Context cxt,String name) {
		cxt.getSharedPreferences(MYLYSETTING_PREFERENCES,0).edit().putString("login_name", name).commit();
	}
	/**获取登录名*/
	public static String getLoginName(Context cxt) {
		// Unlike most getters here this defaults to null, so callers must null-check the name.
		return cxt.getSharedPreferences(MYLYSETTING_PREFERENCES,0).getString("login_name", null);
	}
	
	/**设置登录密码*/
	public static void setLoginPwd(Context cxt,String pwd) {
		cxt.getSharedPreferences(MYLYSETTING_PREFERENCES,0).edit().putString("login_pwd", pwd).commit();
	}
	/**获取登录密码*/
	public static String getLoginPwd(Context cxt) {
		// Also defaults to null when no password has been saved.
		return cxt.getSharedPreferences(MYLYSETTING_PREFERENCES,0).getString("login_pwd", null);
	}
	
	/**是否自动登录*/
	public static boolean isAutoLogin(Context cxt) {
		// Reads the same auto_login key that setAoutoLogin writes. Renaming the key on one side
		// breaks the pair.
		return  cxt.getSharedPreferences(MYLYSETTING_PREFERENCES,0).getBoolean("auto_login", false);
	}
	/**设置是否自动登录*/
	public static void setAoutoLogin(Context cxt,boolean b) {
		cxt.getSharedPreferences(MYLYSETTING_PREFERENCES,0).edit().putBoolean("auto_login", b).commit();
	}
	
	/**是否游客登录*/
	public static boolean isTourist(Context cxt) {
		// Shares the is_touristor key with setTourist below.
		return  cxt.getSharedPreferences(MYLYSETTING_PREFERENCES,0).getBoolean("is_touristor", false);
	}
	/**是否设置游客登录*/
	public static void setTourist(Context cxt,boolean b) {
		cxt.getSharedPreferences(MYLYSETTING_PREFERENCES,0).edit().putBoolean("is_touristor", b).commit();
	}
	
	
	/**user email*/
	public static String getUserEmailName(Context context) {
		return context.getSharedPreferences(MYLYSETTING_PREFERENCES, 0).getString("UserEmailName","");
	}
	/**user email*/
	public static void setUserEmailName(Context context,String strUserEmailName) {
		SharedPreferences sp= context.getSharedPreferences(MYLYSETTING_PREFERENCES, 0);
		SharedPreferences.Editor editor=sp.edit();
		editor.putString("UserEmailName", strUserEmailName);
		editor.commit();
	}
	
	/**user Mobile*/
	public static String getUserMobile(Context context) {
		return context.getSharedPreferences(MYLYSETTING_PREFERENCES, 0).getString("UserMobile","");
	}
	/**user Mobile*/
	public static void setUserMobile(Context context,String strMobile) {
		SharedPreferences sp= context.getSharedPreferences(MYLYSETTING_PREFERENCES, 0);
		SharedPreferences.Editor editor=sp.edit();
		editor.putString("UserMobile", strMobile);
		editor.commit();
	}
	
	/**user is vip*/
	public static String getUserIsVip(Context context) {
		return context.getSharedPreferences(MYLYSETTING_PREFERENCES, 0).getString("UserIsVip","");
	}
	/**user is vip*/
	public static void setUserIsVip(Context context,String isVip) {
		SharedPreferences sp= context.getSharedPreferences(MYLYSETTING_PREFERENCES, 0);
		SharedPreferences.Editor editor=sp.edit();
		editor.putString("UserIsVip", isVip);
		editor.commit();
	}
	
	/**user nichen*/
	public static String getUserNichen(Context context) {
		return context.getSharedPreferences(MYLYSETTING_PREFERENCES, 0).getString("userNichen","");
	}
	/**user nichen*/
	public static void setUserNichen(Context context,String strUserNichen) {
		SharedPreferences sp= context.getSharedPreferences(MYLYSETTING_PREFERENCES, 0);
		SharedPreferences.Editor editor=sp.edit();
		editor.putString("userNichen", strUserNichen);
		editor.commit();
	}
	
	/**user simple intro*/
	public static String getUserSimpleIntro(Context context) {
		return context.getSharedPreferences(MYLYSETTING_PREFERENCES, 0).getString("userSimpleIntro","");
	}
	/**user simple intro*/
	public static void setUserSimpleIntro(Context context,String strUserSimpleIntro) {
		SharedPreferences sp= context.getSharedPreferences(MYLYSETTING_PREFERENCES, 0);
		SharedPreferences.Editor editor=sp.edit();
		editor.putString("userSimpleIntro", strUserSimpleIntro);
		editor.commit();
	}
	
	/**user sex*/
	public static int getUserSex(Context context) {
		// Stored as an int and 0 when nothing has been saved. The setter's parameter is an int
		// despite its str prefix.
		return context.getSharedPreferences(MYLYSETTING_PREFERENCES, 0).getInt("userSex",0);
	}
	/**user sex*/
	public static void setUserSex(Context context,int strUserSex) {
		SharedPreferences sp= context.getSharedPreferences(MYLYSETTING_PREFERENCES, 0);
		SharedPreferences.Editor editor=sp.edit();
		editor.putInt("userSex", strUserSex);
		editor.commit();
	}
	
	/**user photo url*/
	public static String getUserPhotoUrl(Context context) {
		return context.getSharedPreferences(MYLYSETTING_PREFERENCES, 0).getString("userPhotoUrl","");
	}
	/**user photo url*/
	public static void setUserPhotoUrl(Context context,String strUserPhotoUrl) {
		SharedPreferences sp= context.getSharedPreferences(MYLYSETTING_PREFERENCES, 0);
		SharedPreferences.Editor editor=sp.edit();
		editor.putString("userPhotoUrl", strUserPhotoUrl);
		editor.commit();
	}
	
	/**user born time*/
	public static String getUserBornTime(Context context) {
		return context.getSharedPreferences(MYLYSETTING_PREFERENCES, 0).getString("userBornTime","");
	}
	/**user born time*/
	public static void setUserBornTime(Context context,String strUserBornTime) {
		SharedPreferences sp= context.getSharedPreferences(MYLYSETTING_PREFERENCES, 0);
		SharedPreferences.Editor editor=sp.edit();
		editor.putString("userBornTime", strUserBornTime);
		editor.commit();
	}
	
	/**设备ID*/
	public static String getDeviceID(Context context) {
		// Empty string until a device ID is stored.
		return context.getSharedPreferences(MYLYSETTING_PREFERENCES, 0).getString("deviceID","");
	}
	/**设备ID*/
	public static void setDeviceID(Context context,String strDeviceID) {
		SharedPreferences sp= context.getSharedPreferences(MYLYSETTING_PREFERENCES, 0);
		SharedPreferences.Editor editor=sp.edit();
		editor.putString("deviceID", strDeviceID);
		editor.commit();
	}
	
	/**sim号*/
	public static String getSIMNo(Context context) {
		return context.getSharedPreferences(MYLYSETTING_PREFERENCES, 0).getString("SIMNo","");
	}
	/**sim号*/
	public static void setSIMNo(Context context,String strSIMNo) {
		SharedPreferences sp= context.getSharedPreferences(MYLYSETTING_PREFERENCES, 0);
		SharedPreferences.Editor editor=sp.edit();
		editor.putString("SIMNo", strSIMNo);
		editor.commit();
	}
	
	/**手机号*/
	public static String getLineNo(Context context) {
		return context.getSharedPreferences(MYLYSETTING_PREFERENCES, 0).getString("LineNo","");
	}
	/**手机号*/
	public static void setLineNo(Context context,String strSIMNo) {
		SharedPreferences sp= context.getSharedPreferences(MYLYSETTING_PREFERENCES, 0);
		SharedPreferences.Editor editor=sp.edit();
		// Writes under LineNo. Despite the parameter name strSIMNo, the SIMNo key is left alone.
		editor.putString("LineNo", strSIMNo);
		editor.commit();
	}
	/**保存当前定位城市*/
	public static void setLocalCity(Context context,String city) {
		SharedPreferences sp= context.getSharedPreferences(MYLYSETTING_PREFERENCES, 0);
		SharedPreferences.Editor editor=sp.edit();
		editor.putString("city", city);
		editor.commit();
	}
	/**获取当前定位城市*/
	public static String getLocalCity(Context context) {
		// The key is plain "city", so setStrContent called with "city" changes this same entry.
		return context.getSharedPreferences(MYLYSETTING_PREFERENCES, 0).getString("city","");
	}
	/**保存妈妈的体重*/
	public static void setMontherWeight(Context context,String montherWeight) {
		SharedPreferences sp= context.getSharedPreferences(MYLYSETTING_PREFERENCES, 0);
		SharedPreferences.Editor editor=sp.edit();
		editor.putString("montherWeight", montherWeight);
		editor.commit();
	}
	/**获取妈妈的体重*/
	public static String getMontherWeight(Context context) {
		return context.getSharedPreferences(MYLYSETTING_PREFERENCES, 0).getString("montherWeight","");
	}
	/**保存妈妈的身高*/
	public static void setMontherHeight(Context context,String montherHeight) {
		SharedPreferences sp= context.getSharedPreferences(MYLYSETTING_PREFERENCES, 0);
		SharedPreferences.Editor editor=sp.edit();
		editor.putString("montherHeight", montherHeight);
		editor.commit();
	}
	/**获取妈妈的身高*/
	public static String getMontherHeight(Context context) {
		return context.getSharedPreferences(MYLYSETTING_PREFERENCES, 0).getString("montherHeight","");
	}
	/**保存宝宝的体重*/
	public static void setBabyWeight(Context context,String babayWeight) {
		SharedPreferences sp= context.getSharedPreferences(MYLYSETTING_PREFERENCES, 0);
		SharedPreferences.Editor editor=sp.edit();
		// The stored key is spelled babayWeight, and getBabyWeight reads the same spelling.
		// Changing either string would leave existing saved values unreadable.
		editor.putString("babayWeight", babayWeight);
		editor.commit();
	}
	/**获取宝宝的体重*/
	public static String getBabyWeight(Context context) {
		return context.getSharedPreferences(MYLYSETTING_PREFERENCES, 0).getString("babayWeight","");
	}
	/**保存宝宝的身高*/
	public static void setBabyHeight(Context context,String babayHeight) {
		SharedPreferences sp= context.getSharedPreferences(MYLYSETTING_PREFERENCES, 0);
		SharedPreferences.Editor editor=sp.edit();
		editor.putString("babayHeight", babayHeight);
		editor.commit();
	}
	/**获取宝宝的身高*/
	public static String gettBabyHeight(Context context) {
		// Reads the babayHeight key written by setBabyHeight. The method name carries a double t
		// and callers must use it as spelled.
		return context.getSharedPreferences(MYLYSETTING_PREFERENCES, 0).getString("babayHeight","");
	}
	
	/**保存指定内容*/
	public static void setStrContent(Context context,String key,String value) {
		SharedPreferences sp= context.getSharedPreferences(MYLYSETTING_PREFERENCES, 0);
		SharedPreferences.Editor editor=sp.edit();
		// Any key can be written here, including ones the fixed setters use, so this path can
		// overwrite entries such as sessionID or login.
		editor.putString(key, value);
		editor.commit();
	}
	
	/**获取指定的内容*/
	public static String getStrContent(Context context,String key) {
		// Returns an empty string when the key is missing. The local name time says nothing about
		// what the stored value is.
		String time = context.getSharedPreferences(MYLYSETTING_PREFERENCES, 0).getString(key, "");
		return time;
		
	}
	
	
	
	/**
	 * Plain key strings exposed to other classes. No method in this class reads or writes them.
	 */
	public static final String IS_FIRSTPAGE = "first_web_page";
	/**咨询内容*/
	public static final String ASK_CONTENT = "ask_content";
	public static final String MOM_CONTENT = "mom_content";
	/**自己输入的邀请码*/
	public static void setInviteCode(Context context,String InviteCode) {
		SharedPreferences sp= context.getSharedPreferences(MYLYSETTING_PREFERENCES, 0);
		SharedPreferences.Editor editor=sp.edit();
		// Persisted under InviteCode. This is independent of ParamConfig.strInviteCode, which
		// lives only in memory.
		editor.putString("InviteCode", InviteCode);
		editor.commit();
	}
	public static String getInviteCode(Context context) {
		return context.getSharedPreferences(MYLYSETTING_PREFERENCES, 0).getString("InviteCode", "");
	}
	/**微信*/
	public static final String INVITE_WEIXIN = "invite_weixin_key";
	/**微博*/
	public static final String INVITE_WEIBO = "invite_weibo_key";
	/**短信*/
	public static final String INVITE_SMS = "invite_sms_key";
	/**找朋友*/
	public static final String INVITE_FRIEND = "invite_friend_key";
	

}
