/*
 * Shows a dialog for a type "1" push message, using the intent extras sent by PushMessageReceiver,
 * and plays the default notification sound. When busiType is "9", a two-button dialog opens
 * MainActivity with busiType replaced by "5001" or "5002". Every other busiType gets a view/cancel
 * dialog whose view button forwards the original values. Cancelling, the close picture and the
 * cancel button finish this activity; the view buttons start MainActivity without calling finish.
 */
package com.zentavel.pushmessage;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.zentavel.MainActivity;
import com.zentavel.widget.CustomAcessDialog;
import com.zentavel.model.RemindInfo;

public class PushMessageRemindActivity extends Activity implements DialogInterface.OnCancelListener {

	/**
	 * Copied from the extras in onCreate so the click handlers can forward them later.
	 */
	private String busiType, id, url, webTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("PushMessageActivity", "onMessage: 弹出推送对话框");
		String title = getIntent().getStringExtra("title");
		String msg = getIntent().getStringExtra("msg");
		busiType = getIntent().getStringExtra("busiType");
		id = getIntent().getStringExtra("id");
		webTitle = getIntent().getStringExtra("webTitle");
		url = getIntent().getStringExtra("url");

		// The receiver always puts busiType from optString, so it is non-null when started from
		// there; a start without that extra would throw here.
		if (busiType.equals("9")) {
			showTwoBtnDialog(title, msg, "查看体验券", "继续邀请", "5001", "5002");
		} else {
			showPushDialog(title, msg);
		}
		// Plays on both branches, using the application context rather than the activity.
		playMsgAudio(getApplicationContext());
	}

	private void showPushDialog(String title, String msg) {
		CustomAcessDialog.Builder builder = new CustomAcessDialog.Builder(this);
		builder.setOnCancelListener(this);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton("查看", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				positiveTo();
				dialog.dismiss();
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void positiveTo() {
		Intent it = new Intent(PushMessageRemindActivity.this, MainActivity.class);
		// With ACTION_MAIN and CATEGORY_LAUNCHER this resembles a launcher start. The bundle keys
		// match those in PushMessageReceiver.notifyMessage.
		it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		it.setAction(Intent.ACTION_MAIN);
		it.addCategory(Intent.CATEGORY_LAUNCHER);
		Bundle bundle = new Bundle();
		bundle.putString("busiType", busiType);
		bundle.putString("id", id);
		bundle.putString("webTitle", webTitle);
		bundle.putString("url", url);
		RemindInfo rInfo = new RemindInfo();
		bundle.putSerializable("remind", rInfo);
		it.putExtras(bundle);
		startActivity(it);
	}

	private void showTwoBtnDialog(String title, String msg, String leftStr, String rightStr, final String leftType,
			final String rightType) {
		CustomAcessDialog.Builder builder = new CustomAcessDialog.Builder(this);
		builder.setOnCancelListener(this);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setOnShowClosePic(true);
		builder.setOnClosePicListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 取消对话框
				dialog.dismiss();
				finish();
			}
		});
		builder.setNegativeButton(leftStr, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				startMainAct(leftType);
				dialog.dismiss();
			}
		});

		builder.setPositiveButton(rightStr, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				startMainAct(rightType);
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * The parameter hides the field, so the bundle carries the button code: the left button sends
	 * "5001" instead of "9". id, webTitle and url still come from the fields.
	 */
	private void startMainAct(String busiType) {
		Intent it = new Intent(PushMessageRemindActivity.this, MainActivity.class);
		it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		it.setAction(Intent.ACTION_MAIN);
		it.addCategory(Intent.CATEGORY_LAUNCHER);
		Bundle bundle = new Bundle();
		bundle.putString("busiType", busiType);
		bundle.putString("id", id);
		bundle.putString("webTitle", webTitle);
		bundle.putString("url", url);
		RemindInfo rInfo = new RemindInfo();
		bundle.putSerializable("remind", rInfo);
		it.putExtras(bundle);
		startActivity(it);
	}

	/**
	 * The activity sets no layout of its own, so closing it when the dialog is cancelled leaves
	 * nothing behind.
	 */
	@Override
	public void onCancel(DialogInterface arg0) {
		finish();
	}

	private void playMsgAudio(Context cxt) {
		// Any exception is printed and swallowed, including a null Ringtone when no default sound
		// exists, so the dialog still shows.
		try {
			Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Ringtone r = RingtoneManager.getRingtone(cxt, notification);
			r.play();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
