/*
 * Hides the window title and gives subclasses one progress dialog plus title and toast helpers.
 * The dialog is created in onCreate, so showProgress and dismissProgress assume onCreate has
 * already run.
 */
package com.dravaRia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

public class BaseActivity extends Activity {

	protected ProgressDialog progressDialog;

	protected void showProgress(String message) {
		try {
			progressDialog.setMessage(message);
			progressDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showTitle(String title) {
		((TextView) findViewById(R.id.title)).setText(title);
	}

	public void showToast(String txt) {
		Toast.makeText(getApplicationContext(), txt, Toast.LENGTH_SHORT).show();
	}

	protected void dismissProgress() {
		progressDialog.cancel();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested before any subclass sets its content view, since window features must be
		// requested first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog = new ProgressDialog(this);
	}

}
