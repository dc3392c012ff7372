/*
 * Shows a reminder as a dialog, opened by an intent that carries an alarm id and a serialized
 * RemindInfo. onCreate looks up the AlarmInfo for that id through RemindMrg. For alarm types 1 and
 * 2 it shows a CustomAcessDialog whose confirm button opens MainActivity with the reminder; other
 * types finish at once. The activity is also the cancel listener, so cancelling a dialog ends it.
 * toAlarm builds AlertDialogs from the RemindInfo alone and picks their buttons by reminder type
 * and by whether the reminder time has passed.
 */
package com.zentavel.remind;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.zentavel.MainActivity;
import com.zentavel.widget.CustomAcessDialog;
import com.zentavel.model.AlarmInfo;
import com.zentavel.model.RemindInfo;
import com.zentavel.util.TimeUtil;

public class RemindDialogActivity extends Activity implements
		DialogInterface.OnCancelListener, android.content.DialogInterface.OnClickListener {
	/**
	 * The reminder from the intent's "obj" extra. The confirm button reads its id when clicked, so
	 * it must be set before the dialog can be used.
	 */
	private RemindInfo mInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 根据ID获取信息
		String id = getIntent().getStringExtra("id");
		RemindInfo info = (RemindInfo) getIntent()
				.getSerializableExtra("obj");
		mInfo = info;
		RemindMrg rmdMrg = RemindMrg.getInstance(getApplicationContext());
		// Precondition: the id must resolve to an AlarmInfo, because getType is called on the
		// result directly.
		AlarmInfo ainfo = rmdMrg.getAlarmInfoById(id);

		int type = ainfo.getType();
		// Only alarm types 1 and 2 open a dialog; any other type (the feedback alarm) just closes.
		if (type == 1 || type == 2) {
			CustomAcessDialog.Builder builder = new CustomAcessDialog.Builder(
					RemindDialogActivity.this);
			builder.setTitle(ainfo.getTitle());
			builder.setMessage(ainfo.getMsg());
			builder.setOnCancelListener(this);
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							Intent it = new Intent(RemindDialogActivity.this,
									MainActivity.class);
							// CLEAR_TOP with the MAIN action and LAUNCHER category returns to the
							// MainActivity already in the task and closes the activities above it,
							// instead of stacking a second copy.
							it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							it.setAction("android.intent.action.MAIN");
							it.addCategory("android.intent.category.LAUNCHER");
							Bundle bundle = new Bundle();
							bundle.putString("busiType", "5000");
							// The id passed on comes from the serialized RemindInfo, not from the
							// "id" extra used for the alarm lookup.
							bundle.putString("id", mInfo.getId());
							bundle.putSerializable("remind", mInfo);
							it.putExtras(bundle);
							startActivity(it);
							dialog.cancel();
						}
					});
			builder.create().show();
		} else {
			finish();
		}
	}

	private void toAlarm() {
		try {
			RemindInfo remind = (RemindInfo) getIntent()
					.getSerializableExtra("obj");
			mInfo = remind;
			AlertDialog dialog = null;
			// The type is compared as a string, so type 1 becomes "1". Any other value, including
			// 0, falls to the last branch.
			String type = String.valueOf(mInfo.getType());
			String con = mInfo.getCon();
			String time = mInfo.getRmdDt();
			String timeCon = mInfo.getConDt();
			String title = "";
			String text = "";
			if (type.equals("1")) {
				title = "产检提醒";
				text = String.format("接种时间：%s\n疫苗：%s", con, timeCon);
				long cTime = System.currentTimeMillis();
				long rTime = TimeUtil.getUTC(time, "yyyy-MM-dd HH:mm:ss");
				// A reminder time earlier than now gives a three-button dialog handled by
				// afterDayListener. A reminder still in the future gets two buttons handled by
				// this activity's onClick.
				if (rTime < cTime) {
					dialog = new AlertDialog.Builder(RemindDialogActivity.this)
							.setTitle(title)
							.setMessage(text)
							.setPositiveButton("已完成", afterDayListener)
							.setNeutralButton("修改提醒时间", afterDayListener)
							.setNegativeButton("不再提醒", afterDayListener)
							.setOnCancelListener(this).show();
				} else {
					dialog = new AlertDialog.Builder(RemindDialogActivity.this)
							.setTitle(title).setMessage(text)
							.setPositiveButton("知道了", this)
							.setNegativeButton("修改提醒时间", this)
							.setOnCancelListener(this).show();
				}

			} else if (type.equals("2")) {
				title = "疫苗接种提醒";
				text = String.format("项目：%s\n时间：%s", con, timeCon);
				long cTime = System.currentTimeMillis();
				long rTime = TimeUtil.getUTC(time, "yyyy-MM-dd HH:mm:ss");
				if (rTime < cTime) {
					dialog = new AlertDialog.Builder(RemindDialogActivity.this)
							.setTitle(title).setMessage(text)
							.setPositiveButton("已完成", afterDayListener)
							.setNeutralButton("修改提醒时间", afterDayListener)
							.setNegativeButton("不再提醒", afterDayListener)
							.setOnCancelListener(this).show();
				} else {
					dialog = new AlertDialog.Builder(RemindDialogActivity.this)
							.setTitle(title).setMessage(text)
							.setPositiveButton("知道了", this)
							.setNegativeButton("修改提醒时间", this)
							.setOnCancelListener(this).show();
				}

			} else {
				// This fallback branch never checks the time and always shows the two-button
				// dialog.
				title = "孕育提醒";
				text = String.format("项目：%s\n时间：%s", con, timeCon);
				dialog = new AlertDialog.Builder(RemindDialogActivity.this)
						.setTitle(title).setMessage(text)
						.setPositiveButton("知道了", this)
						.setNegativeButton("修改提醒时间", this)
						.setOnCancelListener(this).show();
			}
		} catch (Exception e) {
			// Any failure, such as a missing "obj" extra, is logged and the activity closes
			// instead of staying up with no dialog.
			e.printStackTrace();
			finish();
		}
	}

	/**
	 * Maps type 1, type 2 and any other type to the same three titles toAlarm uses. The type is
	 * read from mInfo.
	 */
	private String getTitleByRemindInfo(RemindInfo remind) {
		String title = "";
		String type = String.valueOf(mInfo.getType());
		if (type.equals("1")) {
			title = "产检提醒";
		} else if (type.equals("2")) {
			title = "疫苗接种提醒";
		} else {
			title = "孕育提醒";
		}
		return title;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// This is registered on every dialog built here. Cancelling one, by back press or by a
		// button that calls cancel, ends the activity.
		finish();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Every button falls to the default case and cancels the dialog. The cancel listener set
		// on the builder then calls onCancel, which finishes the activity.
		switch (which) {

		default:
			dialog.cancel();
			break;
		}
	}

	/**
	 * Handles the three-button dialog for overdue reminders. Like onClick, it cancels the dialog
	 * for every button.
	 */
	DialogInterface.OnClickListener afterDayListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {

			default:
				dialog.cancel();
				break;
			}
		}
	};

}
