// Stand-in for the developer's util jar (org.chenai.util), written for this project.
package org.chenai.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;

public class Util {

	public static int dip2px(Context cxt, float dip) {
		return (int) (dip * cxt.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** True when external storage is mounted read-write. */
	public static boolean SDCardExists() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** The application's manifest meta-data value name, or def when absent. */
	public static String getMetaData(Context cxt, String name, String def) {
		try {
			ApplicationInfo info = cxt.getPackageManager().getApplicationInfo(cxt.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle meta = info.metaData;
			if (meta != null && meta.get(name) != null)
				return String.valueOf(meta.get(name));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return def;
	}

	/** True the first time it is asked for key (on this install), false afterwards. */
	public static boolean checkFirst(Context cxt, String key) {
		SharedPreferences share = cxt.getSharedPreferences("chenai_first", Context.MODE_PRIVATE);
		if (share.getBoolean(key, false))
			return false;
		share.edit().putBoolean(key, true).commit();
		return true;
	}
}
