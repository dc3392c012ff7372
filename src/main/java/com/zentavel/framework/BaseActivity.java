/*
 * Base activity that drops the window title and keeps one progress dialog, created lazily by
 * showProDialog, reused on later calls and dismissed and cleared in onDestroy. It also has toast
 * helpers that always use the application context.
 */
package com.zentavel.framework;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import com.zentavel.dialog.CustomProgressDialog;

public class BaseActivity extends Activity {
	protected CustomProgressDialog proDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before any content view is set, so subclasses should call
		// setContentView only after super.onCreate returns.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	protected void showProDialog(String s) {
		try {

			// Built once and then reused, so later calls only replace the message and show the
			// dialog again if it was closed.
			if (proDialog == null) {
				proDialog = CustomProgressDialog.createDialog(this);
				proDialog.setCanceledOnTouchOutside(false);
			}

			proDialog.setMessage(s);

			if (!proDialog.isShowing()) {
				proDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void closeProDialog() {
		if (proDialog != null) {
			proDialog.dismiss();
		}
	}

	public void showToast(String msg, int position) {

		Toast toast = Toast.makeText(getApplicationContext(), msg,
				Toast.LENGTH_SHORT);
		toast.setGravity(position, 0, 0);
		toast.show();


		}
	public void showToast(String msg) {
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}

	public void showToast(int resString) {
		showToast(getResources().getString(resString));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (proDialog != null) {
			proDialog.dismiss();
			// Clearing the field means a later showProDialog builds a new dialog instead of
			// reusing the dismissed one.
			proDialog = null;
		}
	}
}
