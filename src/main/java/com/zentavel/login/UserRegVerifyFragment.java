/*
 * Middle registration step: shows the number an SMS was sent to and checks the code the user
 * enters. The number comes from setEmailText. The first view build starts a 60-second MyCount that
 * writes the remaining seconds onto the title bar's right button. Submit posts the number and code
 * to CHECK_SMS as request 1; the right button posts SEND_SMS as request 2, and a successful reply
 * restarts the countdown. A successful check opens UserRegPasswordFragment with the number, and
 * back navigation cancels the timer.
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

/**
 * 用户注册
 */
public class UserRegVerifyFragment extends BaseFragment implements View.OnClickListener,OnHttpListener {
	private EditText edtSMS = null;
	/**
	 * Set by UserRegFragment before display. It is used in the label and in both requests.
	 */
	private String emailText;
	private String vertext = "";
	private TitleBarView mTitleBar;
	/**
	 * The countdown starts only on the first init. When the view is rebuilt later, the button
	 * shows the re-fetch text instead.
	 */
	private boolean mFirstLuanch=true;
	/**
	 * Single shared timer. It is always cancelled before being replaced, so only one timer updates
	 * the button.
	 */
	private MyCount myCount;
	
	public static UserRegVerifyFragment newInstance() {
		UserRegVerifyFragment instance = new UserRegVerifyFragment();
		return instance;
	}

	public void setEmailText(String emailText) {
		this.emailText = emailText;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		mRoot = inflater.inflate(R.layout.grzxregver, container, false);
		init();
		return mRoot;
	}

	private void init() {
		mTitleBar = (TitleBarView) findViewById(R.id.layout_top);
		mTitleBar.setTitle("注册");
		mTitleBar.setLeftButton(R.drawable.button_back, 0, this);
		// The button starts with empty text; the timer's ticks fill it in.
		mTitleBar.setRightButtonText("", this);

		edtSMS = (EditText) findViewById(R.id.grzxregver_vermum);
		View btnSubmit = findViewById(R.id.grzxversummit);
		btnSubmit.setOnClickListener(this);

		TextView tvRegVer = (TextView) findViewById(R.id.grzxregver_text);
		tvRegVer.setText("验证码短信已发送至" + emailText);
		
		// Cancelling before the branch means a rebuilt view stops the old timer, which the else
		// branch does not restart.
		if(myCount!=null)
		{
			myCount.cancel();
		}
		if(mFirstLuanch)
		{
			// 60000 ms total with a 1000 ms interval gives roughly one tick per second for 60
			// seconds.
			myCount = new MyCount(60000, 1000);
			myCount.start();
			mFirstLuanch=false;
		}
		else
		{
			mTitleBar.getRightButton().setText("重新获取");
		}

		UITool.autoOpenInputMethod(getApplicationContext(), edtSMS);
	}

	public void requestCheckSMS() {
		showProDialog("验证码提交中,请稍候...");
		final ComveeHttp http = new ComveeHttp(getApplicationContext(), UrlMrg.CHECK_SMS);
		http.setPostValueForKey("mobile", emailText);
		// vertext is the untrimmed text captured at the last submit click.
		http.setPostValueForKey("smsValidCode", vertext);
		http.setOnHttpListener(1, this);
		http.startAsynchronous();
	}
	public void requestSMS() {
		showProDialog("验证码获取中,请稍侯...");
		final ComveeHttp http = new ComveeHttp(getApplicationContext(),UrlMrg.SEND_SMS);
		http.setPostValueForKey("mobile", emailText);
		// Id 2 lets onSussece tell a resend apart from the code check.
		http.setOnHttpListener(2, this);
		http.startAsynchronous();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.grzxversummit:
			UITool.closeInputMethodManager(getApplicationContext(),edtSMS.getWindowToken());
			vertext = edtSMS.getText().toString();
			if (TextUtils.isEmpty(vertext)) {
				showToast("验证码不能为空!");
			} else {
				requestCheckSMS();
			}
			break;
		case R.id.btn_top_left:
		{
			onBackPress();
			break;
		}
		case R.id.btn_top_right:
		{
			// A click always resends; the countdown only changes the label, not whether the button
			// works.
			requestSMS();
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onSussece(int what, byte[] data, boolean fromCache) {
		closeProDialog();
		switch (what) {
		case 1:
			parseCheckSMS(data, fromCache);
			break;
		case 2:
			parseSMS(data,fromCache);
			break;
		default:
			break;
		}
	}
	private void parseSMS(byte[] data, boolean fromCache) {
		try {
			ComveePacket packet = ComveePacket.fromJsonString(data);
			int nOKFlag =  packet.getResultCode();
			if(nOKFlag==1)
			{
				showToast( packet.getResultMsg());
				if(myCount!=null)
				{
					myCount.cancel();
				}
				// A successful resend replaces any running timer, so the full 60 seconds start
				// again.
				myCount = new MyCount(60000, 1000);
				myCount.start();
			}
			else
			{
				ComveeHttpErrorControl.parseError(getActivity(),  packet);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void parseCheckSMS(byte[] data, boolean fromCache) {
		try {
			ComveePacket packet = ComveePacket.fromJsonString(data);
			int nOKFlag =  packet.getResultCode();
			if(nOKFlag==1)
			{
				UserRegPasswordFragment fragment=UserRegPasswordFragment.newInstance();
				fragment.setEmailText(emailText);
				toFragment(fragment, true, true);
			}
			else
			{
				ComveeHttpErrorControl.parseError(getActivity(),  packet);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	@Override
	public void onFialed(int what, int errorCode) {
		closeProDialog();
		ComveeHttpErrorControl.parseError(getActivity(),  errorCode);
	}

	@Override
	public boolean onBackPress()
	{
		// Cancelling the timer here stops later ticks from writing to the title bar. Returning
		// true reports the back press as handled.
		UITool.closeInputMethodManager(getApplicationContext(),edtSMS.getWindowToken());
		FragmentMrg.toBack(this);
		 //销毁计时器
        if(myCount != null)
        {
        	myCount.cancel();
        }
		return true;
	}
	public class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// After the countdown ends, the button offers to fetch the code again.
			mTitleBar.getRightButton().setText("重新获取");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates the remaining time, for example 59999 ms shows as "59"
			// and 42500 ms as "42".
			mTitleBar.getRightButton().setText(
					new StringBuilder(String.valueOf(millisUntilFinished / 1000)).toString());
		}
	}
}
