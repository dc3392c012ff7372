// Stand-in for the Umeng Feedback SDK's FeedbackAgent: keeps the user's contact info in SharedPreferences.
package com.umeng.fb;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.fb.model.UserInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackAgent {

	private static final String PREFS = "umeng_feedback";
	private static final String KEY_CONTACT = "contact";
	private static final String KEY_UPDATE_AT = "contact_update_at";

	private final SharedPreferences prefs;

	public FeedbackAgent(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** The stored info, or null when none was set yet. */
	public UserInfo getUserInfo() {
		String json = prefs.getString(KEY_CONTACT, null);
		if (json == null) {
			return null;
		}
		Map<String, String> contact = new HashMap<String, String>();
		try {
			JSONObject obj = new JSONObject(json);
			Iterator<String> keys = obj.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				contact.put(key, obj.getString(key));
			}
		} catch (JSONException e) {
			return null;
		}
		UserInfo info = new UserInfo();
		info.setContact(contact);
		return info;
	}

	public void setUserInfo(UserInfo info) {
		JSONObject obj = new JSONObject();
		try {
			if (info.getContact() != null) {
				for (Map.Entry<String, String> e : info.getContact().entrySet()) {
					obj.put(e.getKey(), e.getValue());
				}
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		prefs.edit().putString(KEY_CONTACT, obj.toString())
				.putLong(KEY_UPDATE_AT, System.currentTimeMillis()).commit();
	}

	/** When the info was last set, in ms, or 0 when never. */
	public long getUserInfoLastUpdateAt() {
		return prefs.getLong(KEY_UPDATE_AT, 0);
	}
}
