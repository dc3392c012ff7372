/*
 * Tests reminders built from the task list and fired through AlarmManager. Robolectric only
 * records startService calls, so runStartedRemindService finds the recorded RemindService intent
 * and runs the service by hand each time the app asks for it. The tests then read the alarm
 * through ShadowAlarmManager, fire it, run the service again, and follow the reminder dialog into
 * MainActivity. weekStart computes the expected trigger times from the pregnancy's due date. Every
 * test follows the same order: launchMother, then runStartedRemindService, and only after that the
 * alarm helpers, because nothing is armed until the service has run.
 */
package com.zentavel.remind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.dravaRia.R;
import com.zentavel.MainActivity;
import com.zentavel.index.IndexFragment;
import com.zentavel.model.RemindInfo;
import com.zentavel.task.MyTaskListFragment;
import com.zentavel.task.PrenatalTaskFragment;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/**
 * Reminders from the task list: fetched after login, kept in myly.db, armed one at a time on
 * AlarmManager; the alarm opens the reminder dialog, which leads into the app; boot re-arms.
 */
public class RemindTest extends RemindTestBase {

	/**
	 * The shadow lets the tests look at scheduled alarms and fire them without waiting for real
	 * time.
	 */
	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
	}

	/** Runs RemindService for the next start the app asked for, as Android would. */
	private void runStartedRemindService() {
		// A one-element array, because the lambda can only capture an effectively final variable
		// and still has to hand back the intent it found.
		Intent[] started = new Intent[1];
		waitUntil(() -> {
			Intent it;
			// Takes started-service intents off the queue until RemindService turns up and drops
			// any others on the way, so a later call only sees starts made after this one.
			while ((it = shadowOf(app()).getNextStartedService()) != null) {
				if (RemindService.class.getName().equals(it.getComponent().getClassName())) {
					started[0] = it;
					return true;
				}
			}
			return false;
		});
		// create() and then startCommand with flags 0 and startId 1 do what Android would do for
		// this start.
		Robolectric.buildService(RemindService.class, started[0]).create().startCommand(0, 1);
	}

	/** The reminder dialog the app started since the last look, or null. */
	private Intent startedDialog() {
		Intent it;
		// Drains the started-activity queue, so intents for other activities are lost and a second
		// call returns null until the app starts a new dialog.
		while ((it = shadowOf(app()).getNextStartedActivity()) != null) {
			if (RemindDialogActivity.class.getName().equals(it.getComponent().getClassName())) {
				return it;
			}
		}
		return null;
	}

	/** Waits until an alarm is armed and returns it. */
	private ScheduledAlarm armedAlarm() {
		// peek only looks and leaves the alarm scheduled, so the same alarm can be fired or
		// cancelled afterwards.
		waitUntil(() -> alarms().peekNextScheduledAlarm() != null);
		return alarms().peekNextScheduledAlarm();
	}

	/** 09:00 on the first day of the given pregnancy week, as the task list sets rmdTime. */
	private long weekStart(int week) {
		// The pregnancy is counted from the due date minus 280 days, and week w starts (w-1)*7
		// days after that. With the due date 200 days ahead, day one was 80 days ago, which falls
		// in week 12; week 15 starts 98 days after day one, which is 18 days from today.
		LocalDate day = LocalDate.parse(pregnancy.dueDate).minusDays(280).plusDays((week - 1) * 7);
		// Turned into epoch millis in the system time zone, the same unit as
		// ScheduledAlarm.triggerAtTime.
		return LocalDateTime.of(day.getYear(), day.getMonth(), day.getDayOfMonth(), 9, 0)
				.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	@Test
	public void loginStoresRemindersAndArmsTheNextOne() {
		launchMother();
		runStartedRemindService();

		ScheduledAlarm alarm = armedAlarm();
		// the NT check (weeks 11-14) has begun; the next to come is the Down screening (week 15)
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertEquals(weekStart(15), alarm.triggerAtTime);
		RemindMrg mrg = RemindMrg.getInstance(context);
		// All six prenatal-check reminders from the task list are stored, not only the one that is
		// armed.
		assertEquals(6, mrg.getRemindInfos().size());
		RemindInfo info = mrg.getRemindInfoById("P103");
		// P103 is the reminder that is armed, and its status stays 0 until its alarm has fired.
		assertEquals(0, info.getStatus());
		assertEquals("孕15-20周", info.getConDt());
		// A static flag that lasts as long as the JVM does; bootRearmsTheReminders resets it by
		// hand to act like a new process.
		assertTrue(RemindMrg.IS_PREPARE_REMINDED);
	}

	@Test
	public void firedAlarmShowsTheDialogWhichOpensTheTask() {
		launchMother();
		runStartedRemindService();
		ScheduledAlarm alarm = armedAlarm();

		// Firing sends the alarm's PendingIntent, which asks for another RemindService start; the
		// next line runs that start.
		alarms().fireAlarm(alarm);
		runStartedRemindService();

		// this alarm is marked, the next one (the feedback a day later) is armed
		assertEquals(alarm.triggerAtTime + 24 * 60 * 60 * 1000L, armedAlarm().triggerAtTime);
		Intent dialogIntent = startedDialog();
		assertNotNull(dialogIntent);
		RemindDialogActivity dialogAct = Robolectric.buildActivity(RemindDialogActivity.class, dialogIntent)
				.setup().get();
		Dialog dialog = latestDialog();
		assertEquals("产检提醒", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
		assertTrue(((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString().contains("唐氏筛查"));

		// OK closes the dialog and opens MainActivity for reminder P103 with busiType "5000".
		dialog.findViewById(R.id.btn_ok).performClick();
		idle();
		assertTrue(dialogAct.isFinishing());
		Intent toMain = shadowOf(dialogAct).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
		assertEquals("5000", toMain.getStringExtra("busiType"));
		assertEquals("P103", toMain.getStringExtra("id"));

		deliver(toMain);
		waitFor(PrenatalTaskFragment.class);
		// The task screen was opened above the task list, so each back goes up one level, first to
		// the list and then to home.
		back();
		waitForOnly(MyTaskListFragment.class);
		back();
		waitForOnly(IndexFragment.class);
	}

	@Test
	public void switchedOffCheckRemindersRingNoDialog() {
		launchMother();
		runStartedRemindService();
		// Only the dialog is switched off: the alarm still fires and the next reminder is still
		// armed, as the checks below show.
		RemindMrg.getInstance(context).setCJRemindSet(false);

		alarms().fireAlarm(armedAlarm());
		runStartedRemindService();

		assertNull(startedDialog());
		assertNotNull(armedAlarm());
	}

	@Test
	public void bootRearmsTheReminders() {
		launchMother();
		runStartedRemindService();
		long armed = armedAlarm().triggerAtTime;

		// after a reboot AlarmManager has forgotten the alarm and the process starts afresh
		((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).cancel(armedAlarm().operation);
		assertNull(alarms().peekNextScheduledAlarm());
		// This static flag would otherwise keep its value from the first start in this JVM.
		RemindMrg.IS_PREPARE_REMINDED = false;
		// The boot broadcast makes the app ask for RemindService again, and
		// runStartedRemindService runs it.
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app().getPackageName()));
		idle();

		runStartedRemindService();
		// The reminder is armed again for the same instant it had before the reboot.
		assertEquals(armed, armedAlarm().triggerAtTime);
	}
}
