/*
 * Shows an alarm prompt as a dialog. The "id" extra looks up an AlarmInfo through RemindMrg for
 * the title, message and type, and "obj" carries the RemindInfo handed on to EditRemindActivity.
 * The alarm type decides which buttons appear. Edit buttons start EditRemindActivity with
 * "set_time" true, and each listener then cancels the dialog, whose cancel listener finishes this
 * activity.
 */
package com.zentavel.fragment.remind;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.zentavel.fragment.model.AlarmInfo;
import com.zentavel.fragment.model.RemindInfo;
import com.dravaRia.BaseActivity;

public class RemindDialogActivity extends BaseActivity 
	implements DialogInterface.OnCancelListener,DialogInterface.OnClickListener{

	RemindInfo remindInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String id = getIntent().getStringExtra("id");
		remindInfo = (RemindInfo) getIntent().getSerializableExtra("obj");
		RemindMrg remindMrg = RemindMrg.getInstance(getApplicationContext());
		// alarmInfo is used without a null check, so the id must resolve to a stored alarm.
		AlarmInfo alarmInfo = remindMrg.getAlarmInfoById(id);
		
		
		int type = alarmInfo.getType();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setOnCancelListener(this);
		builder.setTitle(alarmInfo.getTitle());
		builder.setMessage(alarmInfo.getMsg());
		// Types 1 and 2 use this activity's own listener, so the positive button only cancels.
		// Types outside 1 to 4 get no buttons and are closed only by cancelling.
		if(type == 1 || type ==2){
			builder.setPositiveButton("知道了", this);
			builder.setNegativeButton("修改提醒时间", this).setOnCancelListener(this);
		}
		else if(type == 3){
			builder.setPositiveButton("已完成", clickListener);
			builder.setNeutralButton("修改提醒时间", clickListener);
		}
		else if(type == 4){
			// For type 4, both buttons shown with a type 1 reminder only close the dialog; other
			// reminders get a single closing button.
			if(remindInfo.getType() == 1)
			{
				builder.setPositiveButton("知道了", clickListener);
				builder.setNegativeButton("登记宝宝资料", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
			}
			else 
				builder.setNegativeButton("知道了", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		}
		builder.show();
		
	}
	

	DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The negative and neutral buttons carry "修改提醒时间". Any other button only cancels.
			switch (which) {
			case DialogInterface.BUTTON_NEGATIVE:
			case DialogInterface.BUTTON_NEUTRAL://编辑时间
				Intent intent = new Intent(RemindDialogActivity.this,EditRemindActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("obj", remindInfo);
				bundle.putBoolean("set_time", true);
				intent.putExtras(bundle);
				startActivityForResult(intent, 1);
				break;
			}
			// The cancel runs even after EditRemindActivity starts, so this activity finishes
			// through onCancel in every case.
			dialog.cancel();
		}
	};
	
	@Override
	public void onCancel(DialogInterface dialog) {
		finish();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Routes the same way as clickListener; the positive button falls through to the cancel.
		switch (which) {
		case DialogInterface.BUTTON_NEGATIVE:
		case DialogInterface.BUTTON_NEUTRAL:
			Intent intent = new Intent(RemindDialogActivity.this,EditRemindActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("obj", remindInfo);
			bundle.putBoolean("set_time", true);
			intent.putExtras(bundle);
			startActivityForResult(intent, 1);
			break;
		}
		dialog.cancel();
	}

}
