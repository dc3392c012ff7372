/*
 * Service with two entry paths chosen by the start intent's action. An ACTION_REMIND start, sent
 * by the alarm RemindMrg scheduled, marks that alarm fired, schedules the next one, and, when the
 * master switch and the switch for the reminder's type are both on, opens the reminder dialog and
 * plays the notification sound. Any other start runs PrepareRemindTask on a new thread.
 */
package com.zentavel.remind;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;

import com.zentavel.model.AlarmInfo;
import com.zentavel.model.RemindInfo;

public class RemindService extends Service
{

	@Override
	public IBinder onBind(Intent intent)
	{
		// Returning null means the service can only be started, not bound.
		return null;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	private void playAlarmRingtone(Context context)
	{
		Uri ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		Ringtone rt = RingtoneManager.getRingtone(context, ringtoneUri);
		rt.play();
	}

	/**
	 * 当提醒条目的时候处理显示的动作
	 * 
	 * @param intent
	 * @param remindMrg
	 */
	private void showRemindFromAlarm(Intent intent, RemindMrg remindMrg)
	{
		Context context = getApplicationContext();
		// 数据库有任务要提醒
		String id = intent.getStringExtra("id");
		AlarmInfo alarmInfo = remindMrg.getAlarmInfoById(id);
		// Status must be 1 before startNextAlarm runs, because that query skips status 1 and the
		// alarm that just fired would otherwise be picked again.
		alarmInfo.setStatus(1);// 当前任务已经提醒过，状态改为1
		remindMrg.updateAlarmInfo(alarmInfo);// 数据库更新
		remindMrg.startNextAlarm();// 开启下一个闹钟

		String remindId = alarmInfo.getRmdID();
		System.out.println("remind id----->" + remindId);
		RemindInfo remindInfo = remindMrg.getRemindInfoById(remindId);
		// If the reminder row no longer exists, the alarm is still marked fired but nothing is
		// shown.
		if (remindInfo != null)
		{
			boolean set_all = remindMrg.getRemindSet();// 所有提醒总设置
			boolean set_cj = remindMrg.getCJRemindSet();// 产检提醒开关
			boolean set_ym = remindMrg.getYMRemindSet();// 接种提醒开关
			boolean set_other = remindMrg.getOtherRemindSet();// 其他提醒开关

			// Example: type 2 with the vaccine switch off fails the third clause; type 3 passes
			// the cj and ym clauses whatever those switches are.
			int type = remindInfo.getType();
			// 只有当总开关打开，并且该类型提醒的开关也打开时才会弹窗提醒
			if (set_all && (set_cj || type != 1) && (set_ym || type != 2) && (set_other || type != 3))
			{
				// 显示提醒对话框
				Intent dialogIntent = new Intent(context, RemindDialogActivity.class);
				// NEW_TASK is needed to start an activity from a service context.
				dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				dialogIntent.putExtra("obj", remindInfo);
				dialogIntent.putExtra("id", alarmInfo.getId());
				context.startActivity(dialogIntent);
				playAlarmRingtone(context);
			}
		}
	}

	@Override
	public void onStart(Intent intent, int startId)
	{
		super.onStart(intent, startId);
		RemindMrg remindMrg = RemindMrg.getInstance(getApplicationContext());

		try
		{
			// A null intent or any other action takes the prepare path.
			if (intent != null && RemindMrg.ACTION_REMIND.equalsIgnoreCase(intent.getAction()))// 如果是AlarmManager开启的
			{
				try
				{
					showRemindFromAlarm(intent, remindMrg);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			} else
			{
				System.out.println("remind prepare。。。。。。");
				// 如果说RemindService单独开启
				PrepareRemindTask task = new PrepareRemindTask(this, remindMrg);
				Thread t = new Thread(task);
				t.start();
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
