// Stand-in for the Baidu Push SDK's PushManager: binding answers at once with the bind-result broadcast the app's receiver handles.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.nio.charset.StandardCharsets;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class PushManager {

	private static final String PREFS = "baidu_push";

	/**
	 * Binds the device and sends the app (its own package only) the RECEIVE broadcast with
	 * method "method_bind", errcode 0 and content = {"response_params":{appid, channel_id,
	 * user_id}} as UTF-8 bytes. The ids are generated on the first bind and kept, so later binds
	 * report the same channel.
	 */
	public static void startWork(Context context, int loginType, String apiKey) {
		// loginType and apiKey are ignored and the ids are random numbers made on the device; the
		// Baidu Push SDK registers with its server and reports the ids the server assigns.
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (!sp.contains("channel_id")) {
			Random random = new Random();
			sp.edit().putString("appid", String.valueOf(1000000 + random.nextInt(9000000)))
					.putString("channel_id", String.valueOf(Math.abs(random.nextLong() % 9000000000000000000L) + 1000000000000000000L))
					.putString("user_id", String.valueOf(Math.abs(random.nextLong() % 9000000000000000000L) + 1000000000000000000L))
					.commit();
		}
		String content;
		try {
			JSONObject params = new JSONObject();
			params.put("appid", sp.getString("appid", ""));
			params.put("channel_id", sp.getString("channel_id", ""));
			params.put("user_id", sp.getString("user_id", ""));
			content = new JSONObject().put("response_params", params).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		Intent intent = new Intent(PushConstants.ACTION_RECEIVE);
		intent.setPackage(context.getPackageName());
		intent.putExtra(PushConstants.EXTRA_METHOD, PushConstants.METHOD_BIND);
		intent.putExtra(PushConstants.EXTRA_ERROR_CODE, 0);
		intent.putExtra(PushConstants.EXTRA_CONTENT, content.getBytes(StandardCharsets.UTF_8));
		context.sendBroadcast(intent);
	}
}
