/*
 * Receives push broadcasts and routes them by intent action. The login action starts push work
 * with the supplied access token. The message action parses the JSON payload and either posts a
 * status-bar notification (type "2") or opens PushMessageRemindActivity (type "1"). The receive
 * action handles the bind reply: it saves appid, channel_id and user_id to the default
 * SharedPreferences and posts the channel and user ids to UrlMrg.BIND_PUSH. cxt is set at the
 * start of every onReceive and read by the helpers, so notifyMessage, initPush and the no-argument
 * bindPush depend on a prior onReceive.
 */
package com.zentavel.pushmessage;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.baidu.android.pushservice.PushManager;
import com.zentavel.MainActivity;
import com.zentavel.http.ComveeHttp;
import com.zentavel.model.RemindInfo;
import com.zentavel.tool.SettingMrg;
import com.zentavel.tool.UrlMrg;
import com.dravaRia.R;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageReceiver extends BroadcastReceiver {

	public static final String TAG = PushMessageReceiver.class.getSimpleName();
	/**
	 * Seeded once per process. It supplies both the PendingIntent request code and the
	 * notification id. Distinct draws keep a new notification from replacing an earlier one, and
	 * keep FLAG_UPDATE_CURRENT from overwriting an earlier notification's extras.
	 */
	private static final Random random = new Random(System.currentTimeMillis());
	private Context cxt;

	@Override
	public void onReceive(Context context, Intent intent) {
		cxt = context;
		Log.d(TAG, ">>> Receive intent: \r\n" + intent);
		// A broadcast with a null action throws NullPointerException here, before any branch runs.
		if (intent.getAction().equals("com.baidu.pushdemo.action.LOGIN")) {
			String accessToken = intent.getStringExtra("access_token");
			PushManager.startWork(cxt, 1, accessToken);
		} else if (intent.getAction().equals("com.baidu.android.pushservice.action.MESSAGE")) {
			String message = intent.getExtras().getString("message_string");
			try {
				JSONObject obj = new JSONObject(message);
				String title = obj.optString("title");
				String msg = obj.optString("description");
				// getJSONObject throws when custom_content is missing, and the catch then drops
				// the whole message. The optString calls around it give "" for absent keys, so
				// those strings are never null.
				JSONObject jObject = obj.getJSONObject("custom_content");
				String busiType = jObject.optString("busi_type");
				String id = jObject.optString("foreign_id");
				String type = jObject.optString("type");
				String webTitle = jObject.optString("web_title");
				// Session id "abc" with url "page" gives "page?key=android&sessionID=abc"; with no
				// url the result starts at "?key=".
				String url = jObject.optString("url") + "?key=android&sessionID=" + SettingMrg.getSessionId(cxt);
				Log.i(TAG, "onMessage: " + message);
				// Any type other than "1" or "2" is logged and otherwise ignored.
				if (type.equals("2")) {

					notifyMessage(busiType, id, title, msg, webTitle, url);
				} else if (type.equals("1")) {
					Intent responseIntent = new Intent("com.baiud.pushdemo.action.MESSAGE");
					responseIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					responseIntent.putExtra("title", title);
					responseIntent.putExtra("msg", msg);
					responseIntent.putExtra("busiType", busiType);
					responseIntent.putExtra("id", id);
					responseIntent.putExtra("webTitle", webTitle);
					responseIntent.putExtra("url", url);

					responseIntent.setClass(context, PushMessageRemindActivity.class);
					// Needed because the start happens from a receiver context rather than an
					// Activity.
					responseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(responseIntent);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (intent.getAction().equals("com.baidu.android.pushservice.action.RECEIVE")) {
			initPush(intent);
		} else if (intent.getAction().equals("com.baidu.android.pushservice.action.notification.CLICK")) {
		}
	}

	private void notifyMessage(String busiType, String id, String title, String content, String web_title, String url) {
		NotificationManager mNotificationManager = (NotificationManager) cxt
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// 定义Notification的各种属性
		Notification notification = new Notification();
		// 使用默认的灯光和声音
		notification.defaults = Notification.DEFAULT_LIGHTS;
		notification.defaults |= Notification.DEFAULT_SOUND;
		// icon属性设置要在顶部状态栏显示的图标(很小的图)
		notification.icon = R.drawable.ic_launcher;
		// 通知来时在顶部状态栏显示的内容
		notification.tickerText = content.trim();
		// 发送该通知时notification的when属性设置为System.currentTimeMillis()
		notification.when = System.currentTimeMillis();
		// 点击后自动消失
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		// 点击通知后跳转到主页面
		Intent notificationIntent = new Intent(cxt, MainActivity.class);
		// Clears activities above an existing MainActivity so it receives these extras instead of
		// a new copy stacking on top.
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Bundle bundle = new Bundle();
		bundle.putString("busiType", busiType);
		bundle.putString("id", id);
		bundle.putString("webTitle", web_title);
		bundle.putString("url", url);
		// The "remind" key carries a freshly constructed RemindInfo with no fields set here;
		// PushMessageRemindActivity sends the same keys, so MainActivity gets one extras layout
		// from both paths.
		RemindInfo rInfo = new RemindInfo();

		bundle.putSerializable("remind", rInfo);

		notificationIntent.putExtras(bundle);

		PendingIntent contentIntent = PendingIntent.getActivity(cxt, random.nextInt(), notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(cxt, title, content,
				contentIntent);
		mNotificationManager.notify(random.nextInt(), notification);

	}

	private void initPush(Intent intent) {
		String method = intent.getStringExtra("method");
		// Bind回调：初始化开始／初始化失败／初始化成功
		if ("method_bind".equals(method)) {
			Log.d("MainActivity", "Handle bind response");
			// A missing errcode extra defaults to 0 and is treated as a successful bind.
			int errorCode = intent.getIntExtra("errcode", 0);
			if (errorCode == 0) {
				String content = new String(intent.getByteArrayExtra("content"));

				String appid = "";
				String channelid = "";
				String userid = "";
				try {
					// If parsing stops partway, the fields not yet read stay "" and bindPush is
					// skipped. The preferences below are still written, with those partial values.
					JSONObject params = new JSONObject(content).getJSONObject("response_params");
					appid = params.getString("appid");
					channelid = params.getString("channel_id");
					userid = params.getString("user_id");
					this.bindPush(channelid, userid);
				} catch (JSONException e) {
					Log.e("MainActivity", "Parse bind json infos error: " + e);
				}

				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(cxt);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("appid", appid);
				editor.putString("channel_id", channelid);
				editor.putString("user_id", userid);
				editor.commit();

				System.out.println(String.format("appid:%s\nchannel_id:%s\nuser_id%s", appid, channelid, userid));

			} else {

				String s = "Bind Fail, Error Code: " + errorCode;
				// Both failure paths only log; 30607 adds one extra debug line.
				if (errorCode == 30607) {
					Log.d("Bind Fail", "update channel token-----!");
				}

			}
		}
	}

	/**
	 * No listener is set, so the server's reply to the bind is not handled here.
	 */
	public void bindPush(String channelId, String userId) {
		System.out.println("绑定推送");
		ComveeHttp http = new ComveeHttp(cxt, UrlMrg.BIND_PUSH);
		http.setPostValueForKey("channelId", channelId);
		http.setPostValueForKey("pushTokenKey", userId);
		http.startAsynchronous();
	}

	/**
	 * Reads the values saved by initPush; before any bind both are "", and those empty strings are
	 * posted.
	 */
	public void bindPush() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(cxt);
		this.bindPush(sp.getString("channel_id", ""), sp.getString("user_id", ""));
	}

}
