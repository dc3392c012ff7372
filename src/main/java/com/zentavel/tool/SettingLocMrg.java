/*
 * Persists a small preference file separate from SettingMrg. It holds a status int, a baby's
 * birthday, name and sex, and a serialized EvaluteInfo. Each setter commits its edit at once, and
 * each getter returns a default when the key is absent. clearLocAllInfo wipes the whole file, but
 * only when a birthday has been stored.
 */
package com.zentavel.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.comvee.cache.SerializUtil;
import com.zentavel.model.EvaluteInfo;

public class SettingLocMrg {
	
	public static final String MYLYLOCSETTING_PREFERENCES = "mylylocsetting.info";
	
	public static void clearLocAllInfo(Context cxt) {		
		// With no birthday saved the file is left as is, so a stored locstatus or EvaluteInfo
		// survives this call.
		if (!TextUtils.isEmpty(SettingLocMrg.getLocBabyBirthday(cxt))) 
			cxt.getSharedPreferences(MYLYLOCSETTING_PREFERENCES, 0).edit().clear().commit();			
	}
	
	public static void setLocStatus(Context context,int status) {
		SharedPreferences sp = context.getSharedPreferences(MYLYLOCSETTING_PREFERENCES, 0);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("locstatus", status);
		// commit writes synchronously on the calling thread before returning, as do the other
		// setters here.
		editor.commit();
	}
	
	public static int getLocStatus(Context context) {
		// Returns 2 when no status has been stored yet.
		return context.getSharedPreferences(MYLYLOCSETTING_PREFERENCES, 0).getInt("locstatus", 2);
	}

	public static void setLocBabyBirthday(Context context,String strBabyBirthday) {
		SharedPreferences sp = context.getSharedPreferences(MYLYLOCSETTING_PREFERENCES, 0);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("locbabyBirthday", strBabyBirthday);
		editor.commit();
	}
	
	public static String getLocBabyBirthday(Context context) {
		return context.getSharedPreferences(MYLYLOCSETTING_PREFERENCES, 0).getString("locbabyBirthday","");
	}	
	
	public static void setLocBabyName(Context context,String strBabyName) {
		SharedPreferences sp = context.getSharedPreferences(MYLYLOCSETTING_PREFERENCES, 0);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("locbabyName", strBabyName);
		editor.commit();
	}
	
	public static String getLocBabyName(Context context) {
		return context.getSharedPreferences(MYLYLOCSETTING_PREFERENCES, 0).getString("locbabyName","");
	}	
	
	public static void setLocBabySex(Context context,String strBabySex) {
		SharedPreferences sp = context.getSharedPreferences(MYLYLOCSETTING_PREFERENCES, 0);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("locbabySex", strBabySex);
		editor.commit();
	}
	
	public static String getLocBabySex(Context context) {
		return context.getSharedPreferences(MYLYLOCSETTING_PREFERENCES, 0).getString("locbabySex","");
	}
	
	/**获得评估用到的用户输入参数*/
	public static EvaluteInfo getEvaluteInfo(Context cxt) {
		
		SharedPreferences share = cxt.getSharedPreferences(MYLYLOCSETTING_PREFERENCES, 0);
		// The null default separates a missing entry from a stored one. A missing entry or a
		// deserialization exception falls through to a new EvaluteInfo.
		String str = share.getString("EvaluteInfo", null);
		if (str != null) {
			try {
				return (EvaluteInfo)SerializUtil.fromString(str);
			} catch (Exception e) {			
				e.printStackTrace();
			}
		}
		return new EvaluteInfo();
	}
	
	/**设置胎宝的指标评估用到 的用户输入参数*/
	public static void setEvaluteInfo(Context cxt,EvaluteInfo info){
		
		try {
			// If serialization throws, the trace is printed and nothing is written, so the earlier
			// stored EvaluteInfo remains.
			String str = SerializUtil.toString(info);
			SharedPreferences settings = cxt.getSharedPreferences(MYLYLOCSETTING_PREFERENCES, 0);
			settings.edit().putString("EvaluteInfo", str).commit();
		} catch (Exception e) {			
			e.printStackTrace();
		}
		
	}

}
