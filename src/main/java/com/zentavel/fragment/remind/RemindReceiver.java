/*
 * Broadcast receiver that starts the reminder service for any intent whose action is not the
 * remind action, unless an alarm is already scheduled.
 */
package com.zentavel.fragment.remind;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RemindReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent intent)
	{
		RemindMrg remindMrg = RemindMrg.getInstance(context);
		if (!RemindMrg.ACTION_REMIND.equals(intent.getAction()))
		{
			if (!RemindMrg.IS_PREPARE_REMINDED)
			{
				remindMrg.startRemindInfoAlarmService();
			}
		}
	}
}
