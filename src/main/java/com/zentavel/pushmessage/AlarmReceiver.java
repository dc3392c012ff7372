/*
 * Broadcast receiver that, on boot, clock change or connectivity change, asks PushScheduler to
 * reschedule. On any broadcast it refreshes RemindMrg's configuration when the stored push state
 * is 1. It also acts as an HTTP listener: reply id 1 carries a list of pushes turned into
 * status-bar notifications, and reply id 2, when ok is 1, sets the push state to 1. The Context
 * used by the notification code is whatever onReceive last stored, so onReceive must run on this
 * instance before loadFinished.
 */
package com.zentavel.pushmessage;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.comvee.http.KWHttpRequest.KwHttpRequestListener;
import com.zentavel.fragment.remind.RemindMrg;
import com.zentavel.prefs.AppPrefs;
import com.dravaRia.MainActivity;
import com.dravaRia.R;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 闹铃监听器：收到系统广播时重新调度，并显示推送通知
 */
public class AlarmReceiver extends BroadcastReceiver implements
		KwHttpRequestListener {
	// 用于标识通知
	private static final Random random = new Random(System.currentTimeMillis());
	/**
	 * Set in onReceive and used by showNotification and loadFinished; it is null until onReceive
	 * runs.
	 */
	private Context context;
	public static int pushCounter = 0;

	public void onSyncFinished() {
	}

	/**
	 * 显示提醒通知
	 * 
	 * @param title
	 * @param content
	 */
	public void showNotification(String title, String content) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification();
		notification.defaults = Notification.DEFAULT_LIGHTS;// 闪关指示灯
		notification.defaults |= Notification.DEFAULT_SOUND;// 铃声默认
		notification.flags |= Notification.FLAG_AUTO_CANCEL;// 点击后自动删除通知
		// 状态栏显示的图标
		notification.icon = R.drawable.ic_launcher;
		notification.tickerText = title;
		notification.when = System.currentTimeMillis();
		Intent notificationIntent = new Intent(this.context, MainActivity.class);

		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// A random request code gives each notification its own PendingIntent instead of updating
		// a shared one. Tapping the notification opens MainActivity, reusing it if it is already
		// on top.
		PendingIntent contentIntent = PendingIntent.getActivity(this.context, random.nextInt(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context, title, content, contentIntent);
		// A random notification id keeps notifications from replacing each other, unless two draws
		// happen to collide.
		notificationManager.notify(random.nextInt(), notification);
	}

	@Override
	public void loadFailed(int requestId, int error) {

	}

	/**
	 * Request 1 expects ok equal to 1 and a pushInfo string holding a JSON array. Each element's
	 * title and pushInfo fields become one notification, so a three-element array posts three. Any
	 * parse error stops the loop and is only logged.
	 */
	@Override
	public void loadFinished(int requestId, byte[] responseBody) {
		if (responseBody == null) {
			return;
		}
		String responseStr = new String(responseBody);
		if (requestId == 1) {
			try {
				JSONObject json = new JSONObject(responseStr);
				int ok = Integer.parseInt(json.getString("ok"));
				if (ok == 1) {
					String messageinfo = json.getString("pushInfo");

					JSONArray mArray = new JSONArray(messageinfo);
					for (int i = 0; i < mArray.length(); i++) {
						showNotification(((JSONObject) mArray.opt(i))
								.getString("title"), ((JSONObject) mArray
								.opt(i)).getString("pushInfo"));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (requestId == 2) {
			try {
				JSONObject object = new JSONObject(responseStr);
				int ok = Integer.parseInt(object.getString("ok"));
				if (ok == 1) {
					AppPrefs.setPushState(context, 1);
					onSyncFinished();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (Intent.ACTION_BOOT_COMPLETED.equals(action)
				|| Intent.ACTION_TIME_CHANGED.equals(action)
				|| ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
			PushScheduler.schedule(context, false);
		}
		this.context = context;
		// Push state 1 is the value set by the request-2 reply above; only then is the reminder
		// configuration updated.
		if (AppPrefs.getPushState(this.context) == 1) {
			RemindMrg mrg = RemindMrg.getInstance(context);
			mrg.updateConfig();
		}

	}

}
