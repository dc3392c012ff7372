/*
 * Collects an account, which must be an email address or an 11-digit mobile number, checks its
 * format and asks the server to send a verification code to it. On success it opens
 * ForgetVerifyFragment with the same account. The input field is prefilled from the saved login
 * name. A submit click validates the input and calls requestMobileCheck. The asynchronous reply
 * arrives in onSussece with request id 1, or in onFialed on failure. strTel carries the account
 * from the click to the success handler.
 */
package com.zentavel.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zentavel.framework.BaseFragment;
import com.zentavel.framework.FragmentMrg;
import com.zentavel.http.ComveeHttp;
import com.zentavel.http.ComveeHttpErrorControl;
import com.zentavel.http.ComveePacket;
import com.zentavel.http.OnHttpListener;
import com.zentavel.tool.SettingMrg;
import com.zentavel.tool.UrlMrg;
import com.zentavel.util.UITool;
import com.zentavel.widget.TitleBarView;
import com.dravaRia.R;

import java.util.regex.Pattern;

/**
 * 类描述 找回密码 ，请求短信
 */
public class ForgetAccountFragment extends BaseFragment implements
		View.OnClickListener, OnHttpListener {

	private EditText emailEdit = null;
	/**
	 * The account value. init sets it from the saved login name, and each submit click overwrites
	 * it with the field text; requestMobileCheck and onSussece then read it.
	 */
	private String strTel = "";

	public static ForgetAccountFragment newInstance() {
		ForgetAccountFragment fragment = new ForgetAccountFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRoot = inflater.inflate(R.layout.forgetaccount, container, false);
		init();
		return mRoot;
	}

	private void init() {
		TitleBarView mTitleBar = (TitleBarView) findViewById(R.id.layout_top);
		mTitleBar.setTitle("找回密码");
		mTitleBar.setLeftButton(R.drawable.button_back, 0, this);

		emailEdit = (EditText) findViewById(R.id.grzxreg_telmum);
		// Prefills the field with the last login name, so a returning user can usually submit
		// without typing.
		strTel = SettingMrg.getLoginName(getApplicationContext());
		if (!TextUtils.isEmpty(strTel)) {
			emailEdit.setText(strTel);
		}
		View btnSubmit = findViewById(R.id.grzxreg_submit);
		btnSubmit.setOnClickListener(this);
		UITool.autoOpenInputMethod(getApplicationContext(),emailEdit);
	}

	// 请求发送验证码
	private void requestMobileCheck() {
		showProDialog("验证码获取中,请稍侯...");
		ComveeHttp http = new ComveeHttp(getApplicationContext(),
				UrlMrg.USER_PWD_SMS);
		// Id 1 is what case 1 in onSussece matches on.
		http.setOnHttpListener(1, this);
		http.setPostValueForKey("mobile", strTel);
		http.startAsynchronous();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.grzxreg_submit:
			UITool.closeInputMethodManager(getApplicationContext(),
					emailEdit.getWindowToken());
			strTel = emailEdit.getText().toString();
			String patternEmail = "^[a-zA-Z0-9_\\-\\.]+@[a-zA-Z0-9_\\-]+(\\.[a-zA-Z]+){1,2}$";
			// Exactly eleven digits. For example, "13800000000" matches, while a ten-digit string
			// or one containing "+" does not.
			String patternEmail1 = "^[0-9][0-9][0-9][0-9][0-9][0-9][0-9][0-9][0-9][0-9][0-9]$";
			Boolean emailMatch = Pattern.matches(patternEmail, strTel);
			Boolean mobileMatch = Pattern.matches(patternEmail1, strTel);
			// The empty case is tested first so it gets its own message, even though an empty
			// string would also fail both patterns.
			if (TextUtils.isEmpty(strTel)) {
				showToast("请输入您的账号！");
			} else if (emailMatch || mobileMatch) {
				requestMobileCheck();
			} else {
				showToast("您输入的账号格式有误,请重新输入！");
			}
			break;
		case R.id.btn_top_left://返回
			UITool.closeInputMethodManager(getApplicationContext(),
					emailEdit.getWindowToken());
			FragmentMrg.toBack(this);
			break;
		}
	}

	@Override
	public void onSussece(int what, byte[] data, boolean fromCache) {
		closeProDialog();
		// A null body closes the dialog but neither navigates nor shows an error.
		if (data == null)
			return;
		switch (what) {
		case 1: {
			try {
				ComveePacket packet = ComveePacket.fromJsonString(data);
				int nOKFlag = packet.getResultCode();
				// Result code 1 means the code was sent. Any other code is handed to the shared
				// error handler with the packet.
				if (nOKFlag == 1) {
					ForgetVerifyFragment frag = ForgetVerifyFragment
							.newInstance();
					frag.setUserName(strTel);
					toFragment(frag, true, true);
				} else {
					ComveeHttpErrorControl.parseError(getActivity(), packet);
				}
			} catch (Exception e) {
				// A parse failure is only printed, so the user stays on this screen with no
				// message.
				e.printStackTrace();
			}
		}
			break;
		}
	}

	@Override
	public void onFialed(int what, int errorCode) {
		closeProDialog();
		ComveeHttpErrorControl.parseError(
				getActivity(), errorCode);
	}
}
