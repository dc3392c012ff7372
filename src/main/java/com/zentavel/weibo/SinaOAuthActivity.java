/*
 * Hosts an OAuthWebView for the service selected by AppConfig.shareType and turns its callbacks
 * into an activity result. Success stores tokens and an absolute expiry in AppPrefs and returns
 * the callback bundle with RESULT_OK. Cancel, error and the back key return RESULT_CANCELED with
 * an errorcode extra, which is 99 for cancel and back.
 */
package com.zentavel.weibo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.zentavel.prefs.AppPrefs;
import com.zentavel.util.AppConfig;

public class SinaOAuthActivity extends Activity implements OAuthCallback {
	@Override
	public void onAuthCancel() {
		Bundle bundle = new Bundle();
		Intent data = new Intent();
		bundle.putInt("errorcode", 99);
		data.putExtras(bundle);
		setResult(Activity.RESULT_CANCELED, data);
		finish();
	}

	@Override
	public void onAuthError(int errorCode, String error) {
		Bundle bundle = new Bundle();
		Intent data = new Intent();
		bundle.putInt("errorcode", errorCode);
		data.putExtras(bundle);
		setResult(Activity.RESULT_CANCELED, data);
		finish();
	}

	@Override
	public void onAuthSuccess(Bundle params) {
		// Expiry is in seconds: the current epoch seconds plus the lifetime sent by the server,
		// for example 1,000,000 + 7200 = 1,007,200. Type 1 reads remind_in and stores the Sina
		// fields; other types read expires_in and store the name, openid and a separate expiry. A
		// missing or non-numeric lifetime makes Long.parseLong throw out of this callback.
		long expires_time = System.currentTimeMillis() / 1000;
		if (params.getInt("type") == 1) {
			expires_time += Long.parseLong(params.getString("remind_in"));
			AppPrefs.saveUid(this, params.getString("uid"));
			AppPrefs.saveExpireTime(this, expires_time);
			AppPrefs.saveSinaToken(this, params.getString("access_token"));
		} else {
			expires_time += Long.parseLong(params.getString("expires_in"));
			AppPrefs.saveUserName(this, params.getString("name"));
			AppPrefs.saveAccessToken(this, params.getString("access_token"));
			AppPrefs.saveTencentExpireTime(this, expires_time);
			AppPrefs.saveOpenId(this, params.getString("openid"));
		}
		Intent data = new Intent();
		data.putExtras(params);
		setResult(RESULT_OK, data);
		finish();
	}

	private OAuthWebView authView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must come before setContentView; here it also runs before
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		authView = new OAuthWebView(this, AppConfig.shareType, this);
		setContentView(authView);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		try {
			if ((keyCode == KeyEvent.KEYCODE_BACK)
					&& (event.getRepeatCount() == 0)) {

				Bundle bundle = new Bundle();
				Intent data = new Intent();
				bundle.putInt("errorcode", 99);
				data.putExtras(bundle);
				setResult(Activity.RESULT_CANCELED, data);
				finish();
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.onKeyDown(keyCode, event);
	}
}
