// Stand-in for the maker's in-house library (app update download listener), written for this project.
package com.comvee.http;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.io.File;

/** Shows the download's progress in a notification and opens the installer for the finished package. */
public class KWAppDownloadListener {
	private static final String CHANNEL = "kw_download";
	private final Activity mActivity;
	private final NotificationManager mNotifyMrg;

	public KWAppDownloadListener(Activity activity) {
		mActivity = activity;
		mNotifyMrg = (NotificationManager) activity.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= 26)
			mNotifyMrg.createNotificationChannel(new NotificationChannel(CHANNEL, "下载", NotificationManager.IMPORTANCE_LOW));
	}

	void onProgress(KWDownloadFileParams params, int percent) {
		notify(params, android.R.drawable.stat_sys_download, "正在下载 " + percent + "%", percent, true);
	}

	void onFinished(KWDownloadFileParams params, File file) {
		notify(params, android.R.drawable.stat_sys_download_done, "下载完成", 100, false);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			mActivity.getApplicationContext().startActivity(intent);
		} catch (Exception e) {
			Log.w("KWAppDownloadListener", "no installer for " + file, e);
		}
	}

	void onFailed(KWDownloadFileParams params) {
		notify(params, android.R.drawable.stat_notify_error, "下载失败", 0, false);
	}

	@SuppressWarnings("deprecation")
	private void notify(KWDownloadFileParams params, int icon, String text, int percent, boolean ongoing) {
		Notification.Builder b = Build.VERSION.SDK_INT >= 26 ? new Notification.Builder(mActivity, CHANNEL)
				: new Notification.Builder(mActivity);
		b.setSmallIcon(icon).setContentTitle(params.title).setContentText(text).setOngoing(ongoing)
				.setAutoCancel(!ongoing);
		if (ongoing)
			b.setProgress(100, percent, false);
		mNotifyMrg.notify(params.notifyId, b.getNotification());
	}
}
