// Stand-in for the maker's in-house library (string cache with expiry), written for this project.
package com.comvee.cache;

import android.content.Context;
import android.content.SharedPreferences;

/** Strings kept under a key until now + duration (ms); stored in the "comvee_cache" preferences. */
public class CacheMrg {
	private static CacheMrg instance;
	private final SharedPreferences mShare;

	private CacheMrg(Context cxt) {
		mShare = cxt.getApplicationContext().getSharedPreferences("comvee_cache", Context.MODE_PRIVATE);
	}

	public static synchronized CacheMrg getInstance(Context cxt) {
		if (instance == null)
			instance = new CacheMrg(cxt);
		return instance;
	}

	public void putStringCache(String key, String data, long duration) {
		mShare.edit().putString("d_" + key, data)
				.putLong("e_" + key, System.currentTimeMillis() + duration).commit();
	}

	/** The stored string, expired or not; null when none. */
	public String getStringCache(String key) {
		return mShare.getString("d_" + key, null);
	}

	/** True when an entry for key exists and has not expired. */
	public boolean checkLately(String key) {
		return key != null && mShare.contains("d_" + key)
				&& mShare.getLong("e_" + key, 0) > System.currentTimeMillis();
	}

	public void deleteCache(String key) {
		mShare.edit().remove("d_" + key).remove("e_" + key).commit();
	}

	public void clear() {
		mShare.edit().clear().commit();
	}
}
