/*
 * Binds a phone number to the user's account in two steps. Tapping the code image validates the
 * typed number and posts it to a binding-check endpoint, whose success reply is shown as an
 * SMS-sent message. Tapping submit validates the number plus the SMS code and posts both to the
 * binding endpoint. Both requests report back through onSussece or onFialed with a request id that
 * selects the response handler. The validators store the cleaned number and code in fields, so
 * they must run before the request methods that read them; a successful bind saves the number in
 * preferences and finishes with RESULT_OK.
 */
package com.zentavel.fragment.usercenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zentavel.net.ApiResponse;
import com.zentavel.net.ErrorHandler;
import com.zentavel.net.HttpRequest;
import com.zentavel.net.RequestCallback;
import com.zentavel.prefs.AppPrefs;
import com.zentavel.util.KeyboardUtil;
import com.zentavel.util.StringUtil;
import com.zentavel.util.TouchEffects;
import com.dravaRia.BaseActivity;
import com.dravaRia.R;

import java.util.regex.Pattern;

/*
 *绑定手机号码
 */
public class ConnectTelActivity extends BaseActivity implements
		View.OnClickListener, RequestCallback {

	/**
	 * Request ids passed to setListener and matched in onSussece to choose the response handler:
	 * GETPHONEYZM belongs to the check request and BIDING to the bind request.
	 */
	private final int GETPHONEYZM = 1;
	private final int BIDING = 2;

	private EditText phoneEdit;
	private TextView phoneText;
	private EditText smsCodeEdit;

	/**
	 * Written by validatePhone or validateBindingForm and read later by the request builders and
	 * by handleBindResponse, which saves this value once the server confirms the bind.
	 */
	private String phoneNumber;
	private String smsCode;

	/**
	 * Status 1 means success: the number is persisted, the caller gets RESULT_OK and the screen
	 * closes. Other statuses go to ErrorHandler, and parse exceptions are only logged, leaving the
	 * screen open.
	 */
	private void handleBindResponse(byte[] bytes, boolean isCached) {
		try {
			ApiResponse response = ApiResponse.parse(bytes);
			if (response.getStatus() == 1) {
				AppPrefs.savePhone(getApplicationContext(), phoneNumber);
				showToast("绑定手机成功!");
				setResult(RESULT_OK);
				finish();

			} else {
				ErrorHandler.handle(this, response);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void handleSmsResponse(byte[] bytes, boolean isCached) {
		try {
			ApiResponse response = ApiResponse.parse(bytes);
			if (response.getStatus() == 1) {
				Toast.makeText(getApplicationContext(), "发送成功,请查收短信!",
						Toast.LENGTH_SHORT).show();
			} else {
				ErrorHandler.handle(this, response);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void initViews() {
		String phone = AppPrefs.getPhone(this.getApplicationContext());
		phoneText = (TextView) this.findViewById(R.id.grzxconnecttel_tel);
		phoneText.setText(phone);
		// An empty stored number shows a placeholder here, and further down it also clears the
		// saved phone entry.
		if (phone.length() <= 0) {
			phoneText.setText("尚未登记手机号");
		}
		findViewById(R.id.grzxconnecttel_yzmpic).setOnClickListener(this);
		phoneEdit = (EditText) this.findViewById(R.id.grzxconnecttel_teltext);
		if (phone.length() <= 0)
			AppPrefs.clearPhone(this.getApplicationContext());
		smsCodeEdit = (EditText) this
				.findViewById(R.id.grzxconnecttel_yzmtextputin);
		findViewById(R.id.grzxconnecttel_submit).setOnClickListener(this);
		View button = this.findViewById(R.id.returnpic);
		button.setOnTouchListener(TouchEffects.touchListener);
		button.setOnClickListener(this);

		// Opens the soft keyboard on the phone field as soon as the screen is built, so the user
		// can type at once.
		KeyboardUtil.showKeyboard(getApplicationContext(), phoneEdit);
	}

	private void checkPhoneBinding() {
		showProgress("数据正在处理中,请稍侯...");
		HttpRequest request = new HttpRequest(getApplicationContext(),
				"https://api.example/appinterface/mobile/userCenter/checkBindingMobile");
		request.setPostValueForKey("mobile", phoneNumber);
		request.setListener(GETPHONEYZM, this);
		request.startAsynchronous();
	}

	private void bindPhone() {
		showProgress("正在绑定手机号码,请稍侯...");
		HttpRequest request = new HttpRequest(getApplicationContext(),
				"https://api.example/appinterface/mobile/userCenter/bindingMobile");
		request.setPostValueForKey("mobile", phoneNumber);
		request.setPostValueForKey("smsValidCode", smsCode);
		request.setListener(BIDING, this);
		request.startAsynchronous();
	}

	/**
	 * Returns true only when the normalized value is non-empty and exactly 11 ASCII digits. For
	 * example, 13800138000 passes, while a 10-digit entry fails with a toast and leaves ret false.
	 */
	public boolean validatePhone() {
		boolean ret = false;
		phoneNumber = this.phoneEdit.getText().toString();
		phoneNumber = StringUtil.normalize(phoneNumber);
		if (TextUtils.isEmpty(phoneNumber)) {
			Toast.makeText(getApplicationContext(), "手机号码不能为空!",
					Toast.LENGTH_SHORT).show();
		} else {
			if (!Pattern.matches("^[0-9]{11}$", phoneNumber)) {
				Toast.makeText(getApplicationContext(), "手机号为11位数字!",
						Toast.LENGTH_SHORT).show();
			} else {
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Repeats the phone checks of validatePhone, then also requires a non-empty normalized SMS
	 * code; the code's length and format are not checked.
	 */
	public boolean validateBindingForm() {
		boolean ret = false;
		phoneNumber = phoneEdit.getText().toString();
		phoneNumber = StringUtil.normalize(phoneNumber);
		if (TextUtils.isEmpty(phoneNumber)) {
			Toast.makeText(getApplicationContext(), "手机号码不能为空!",
					Toast.LENGTH_SHORT).show();
		} else {
			if (!Pattern.matches("^[0-9]{11}$", phoneNumber)) {
				Toast.makeText(getApplicationContext(), "手机号为11位数字!",
						Toast.LENGTH_SHORT).show();
			} else {
				smsCode = smsCodeEdit.getText().toString();
				smsCode = StringUtil.normalize(smsCode);
				if (TextUtils.isEmpty(smsCode)) {
					Toast.makeText(getApplicationContext(), "验证码不能为空!",
							Toast.LENGTH_SHORT).show();
				} else {
					ret = true;
				}
			}
		}
		return ret;
	}

	/**
	 * Each button first hides the keyboard tied to the phone field's window before acting.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.returnpic:
			KeyboardUtil.hideKeyboard(getApplicationContext(), phoneEdit.getWindowToken());
			finish();
			break;

		case R.id.grzxconnecttel_yzmpic:
			KeyboardUtil.hideKeyboard(getApplicationContext(), phoneEdit.getWindowToken());
			if (validatePhone()) {
				checkPhoneBinding();
			}
			break;

		case R.id.grzxconnecttel_submit:
			KeyboardUtil.hideKeyboard(getApplicationContext(), phoneEdit.getWindowToken());
			if (validateBindingForm()) {
				bindPhone();
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.grzxconnecttel);
		initViews();
	}

	@Override
	public void onFialed(int requestId, int errorCode) {
		this.dismissProgress();
		ErrorHandler.handle(this, errorCode);
	}

	/**
	 * A first back press hides the keyboard and finishes. The method returns true for every key,
	 * so the activity consumes all key-down events.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			KeyboardUtil.hideKeyboard(getApplicationContext(), phoneEdit.getWindowToken());
			finish();
		}
		return true;
	}

	/**
	 * Dismisses the progress dialog shown by either request before dispatching on the request id;
	 * unknown ids are ignored.
	 */
	@Override
	public void onSussece(int requestId, byte[] responseBody, boolean caceh) {
		this.dismissProgress();
		switch (requestId) {
		case GETPHONEYZM:
			handleSmsResponse(responseBody, caceh);
			break;
		case BIDING:
			handleBindResponse(responseBody, caceh);
			break;
		default:
			break;
		}
	}
}
