/*
 * Middle step of the password reset. It shows where the code was sent, reads the code the user
 * enters and asks the server to check it; on success it opens ForgetPasswordFragment with the
 * account. Whether the account contains "@" decides which of the two input fields is shown and
 * read, and the wording of the message. MyCount is a 60-second countdown drawn on the title bar's
 * right button, which shows the remaining seconds until it reads "重新获取". Request id 1 (check code)
 * and id 2 (resend code) route replies through onSussece. setUserName must be called before the
 * view is created, because init reads emailText.
 */
package com.zentavel.login;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zentavel.framework.BaseFragment;
import com.zentavel.framework.FragmentMrg;
import com.zentavel.http.ComveeHttp;
import com.zentavel.http.ComveeHttpErrorControl;
import com.zentavel.http.ComveePacket;
import com.zentavel.http.OnHttpListener;
import com.zentavel.tool.UrlMrg;
import com.zentavel.util.UITool;
import com.zentavel.widget.TitleBarView;
import com.dravaRia.R;

public class ForgetVerifyFragment extends BaseFragment implements
		View.OnClickListener, OnHttpListener {

	/**
	 * Code field used for mobile accounts.
	 */
	private EditText emailEdit = null;// 输入验证码
	/**
	 * Code field used for email accounts.
	 */
	private EditText emailEdit1 = null;// 输入验证码

	private TitleBarView mTitleBar = null;

	private String emailText;// 账号
	/**
	 * The code read on submit and sent by requestCheckSMS.
	 */
	private String vertext = "";

	private TextView grzxregver_text;
	private MyCount myCount;
	/**
	 * Cleared by the first init. A countdown starts only on the first view creation; later
	 * recreations set the button straight to "重新获取".
	 */
	private boolean mFirstLuanch = true;

	public static ForgetVerifyFragment newInstance() {
		ForgetVerifyFragment fragment = new ForgetVerifyFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRoot = inflater.inflate(R.layout.forgetverifyxml, container, false);
		init();
		return mRoot;
	}

	private void init() {
		mTitleBar = (TitleBarView) findViewById(R.id.layout_top);
		mTitleBar.setTitle("找回密码");
		mTitleBar.setLeftButton(R.drawable.button_back, 0, this);
		// The right button starts with empty text; the countdown or a later init fills it.
		mTitleBar.setRightButtonText("", this);
		emailEdit = (EditText) findViewById(R.id.grzxregver_vermum);
		emailEdit1 = (EditText) findViewById(R.id.grzxregver_vermum1);
		View btnSubmit = findViewById(R.id.grzxversummit);
		btnSubmit.setOnClickListener(this);
		// Stops any countdown from a previous view, so no timer keeps writing to a title bar that
		// is no longer shown.
		if (myCount != null) {
			myCount.cancel();
		}
		grzxregver_text = (TextView) findViewById(R.id.grzxregver_text);
		// 60秒后可重新获取验证码
		if (emailText.contains("@")) {// 邮箱
			String emailDomain = emailText.substring(emailText.indexOf("@") + 1);
			String emailName = emailText.substring(0,
					emailText.length() - emailDomain.length() - 1);
			// Only the part over its limit (7 for the name, 4 for the domain) is shortened.
			if (emailName.length() > 7 || emailDomain.length() > 4) {
				// 过长部分截断显示
				if (emailName.length() > 7) {
					emailName = emailName.substring(0, 7) + "...";
				}
				if (emailDomain.length() > 4) {
					emailDomain = emailDomain.substring(0, 4) + "...";
				}
				grzxregver_text.setText("验证码邮箱已发送至" + emailName + "@"
						+ emailDomain);
			} else {
				grzxregver_text.setText("验证码邮箱已发送至" + emailText);
			}
			emailEdit1.setVisibility(View.VISIBLE);
			if (mFirstLuanch) {
				// 60,000 ms in total, ticking every 1,000 ms.
				myCount = new MyCount(1000 * 60, 1000);
				myCount.start();
				mFirstLuanch = false;
			} else {
				mTitleBar.getRightButton().setText("重新获取");
			}
		} else {// 手机号码
			emailEdit.setVisibility(View.VISIBLE);
			grzxregver_text.setText("验证码短信已发送至" + emailText);
			if (mFirstLuanch) {
				myCount = new MyCount(1000 * 60, 1000);
				myCount.start();
				mFirstLuanch = false;
			} else {
				mTitleBar.getRightButton().setText("重新获取");
			}
		}
		if (emailText.contains("@")) {
			UITool.autoOpenInputMethod(getApplicationContext(), emailEdit1);
		} else {
			UITool.autoOpenInputMethod(getApplicationContext(), emailEdit);
		}
	}

	public void setUserName(String userName) {// 手机或者邮箱号
		emailText = userName;
	}

	private void requestCheckSMS() {
		showProDialog("验证码提交中,请稍候...");
		ComveeHttp http = new ComveeHttp(getApplicationContext(),
				UrlMrg.CHECK_SMS);
		// The account is sent under "mobile" even when it is an email address;
		// ForgetAccountFragment's request uses the same key.
		http.setPostValueForKey("mobile", emailText);
		http.setPostValueForKey("smsValidCode", vertext);
		http.setOnHttpListener(1, this);
		http.startAsynchronous();
	}

	// 请求验证码短信
	private void requestSMS() {
		showProDialog("验证码获取中,请稍候...");
		ComveeHttp http = new ComveeHttp(getApplicationContext(),
				UrlMrg.USER_PWD_SMS);
		http.setPostValueForKey("mobile", emailText);
		http.setOnHttpListener(2, this);
		http.startAsynchronous();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.grzxversummit:
			// The field read must match the one made visible in init.
			if (emailText.contains("@")) {
				vertext = emailEdit1.getText().toString();
			} else {
				vertext = emailEdit.getText().toString();
			}
			if (TextUtils.isEmpty(vertext)) {
				showToast("验证码不能为空!");
			} else {
				if (emailText.contains("@")) {
					UITool.closeInputMethodManager(getApplicationContext(),
							emailEdit1.getWindowToken());
				} else {
					UITool.closeInputMethodManager(getApplicationContext(),
							emailEdit.getWindowToken());
				}
				requestCheckSMS();
			}
			break;

		case R.id.btn_top_left:// 返回上一级
			if (emailText.contains("@")) {
				UITool.closeInputMethodManager(getApplicationContext(),
						emailEdit1.getWindowToken());
			} else {
				UITool.closeInputMethodManager(getApplicationContext(),
						emailEdit.getWindowToken());
			}
			FragmentMrg.toBack(ForgetVerifyFragment.this);
			break;
		case R.id.btn_top_right:
			// For an email account, every tap resends the code. For a mobile account, a tap
			// resends only when the button reads "重新获取", that is, after the countdown ends; taps
			// while seconds show are ignored.
			if (emailText.contains("@")) {
				requestSMS();
			} else if (mTitleBar.getRightButton().getText().equals("重新获取")) {
				requestSMS();
			}
			break;
		}
	}

	@Override
	public void onSussece(int what, byte[] data, boolean fromCache) {
		closeProDialog();
		switch (what) {
		case 1: {
			parseCheckMobileInfo(data, fromCache);
		}
			break;
		case 2: {
			parseSMSInfo(data, fromCache);
		}
			break;
		}
	}

	private void parseCheckMobileInfo(byte[] data, boolean fromCache) {
		try {
			ComveePacket packet = ComveePacket.fromJsonString(data);
			int nOKFlag = packet.getResultCode();
			// Result code 1 means the code was accepted, and the account is passed on for the
			// password step.
			if (nOKFlag == 1) {
				ForgetPasswordFragment frag = ForgetPasswordFragment
						.newInstance();
				frag.setUserName(emailText);
				toFragment(frag, true, true);
			} else {
				ComveeHttpErrorControl.parseError(getActivity(), packet);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void parseSMSInfo(byte[] data, boolean fromCache) {
		try {
			ComveePacket packet = ComveePacket.fromJsonString(data);
			if (packet.getResultCode() == 1) {// 验证码发送成功
				showToast(packet.getResultMsg());
				// The old timer is cancelled before a new one starts, so only one countdown drives
				// the button after each resend.
				if (myCount != null) {
					myCount.cancel();
				}
				myCount = new MyCount(1000 * 60, 1000);
				myCount.start();
			} else {
				ComveeHttpErrorControl
						.parseError(getActivity(), packet);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFialed(int what, int errorCode) {
		closeProDialog();
		ComveeHttpErrorControl.parseError(
				getActivity(), errorCode);
	}

	// 定时器
	public class MyCount extends CountDownTimer {

		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Putting this text back is what re-enables resending for mobile accounts in onClick.
			mTitleBar.getRightButton().setText("重新获取");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Whole seconds left, by integer division: for example, 59,400 ms shows "59".
			mTitleBar.getRightButton().setText(
					String.valueOf(millisUntilFinished / 1000));
		}
	}
}
