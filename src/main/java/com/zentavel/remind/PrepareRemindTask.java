/*
 * Runnable that only hands off to RemindMrg.startRemindInfoAlarm, so the thread that runs it does
 * the alarm setup instead of the caller.
 */
package com.zentavel.remind;

/**
 * RemindService's preparation step, run off the main thread: rebuilds the alarms from the stored
 * reminders and arms the next one.
 */
public class PrepareRemindTask implements Runnable {

	private final RemindMrg mRemindMrg;

	public PrepareRemindTask(RemindService service, RemindMrg remindMrg) {
		mRemindMrg = remindMrg;
	}

	@Override
	public void run() {
		mRemindMrg.startRemindInfoAlarm();
	}
}
