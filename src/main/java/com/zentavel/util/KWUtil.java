/*
 * Small device queries: whether external storage is mounted, and the version code or version name
 * of an installed package.
 */
package com.zentavel.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

public class KWUtil {

	public static boolean SDCardExists() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static int getAppVersionCode(Context cxt, String packageName) {
		try {
			// A package that is not installed yields 0 for the code and "" for the name instead of
			// an exception.
			return cxt.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}

	public static String getAppVersionName(Context cxt, String packageName) {
		try {
			return cxt.getPackageManager().getPackageInfo(packageName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}
}
