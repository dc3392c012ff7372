/*
 * Handles broadcasts: ACTION_REMIND only logs, and any other action starts the reminder alarm
 * service through RemindMrg, unless RemindMrg.IS_PREPARE_REMINDED is already set.
 */
package com.zentavel.remind;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class RemindReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		RemindMrg rMgr = RemindMrg.getInstance(context);
		String action = intent.getAction();
		if ("ACTION_REMIND".equals(action)) {
			Log.i("RemindReceiver","====================receiver remind=================");
		} else {
			if (!RemindMrg.IS_PREPARE_REMINDED) {
				rMgr.startRemindInfoAlarmService();
			}
		}
	}

}
