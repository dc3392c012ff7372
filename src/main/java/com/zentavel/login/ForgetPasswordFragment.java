/*
 * Last step of the password reset. It reads the new password twice, validates it and sends its MD5
 * digest together with the account to the server. On success it saves the account and the new
 * password as the login credentials and opens UserLoginFragment. The account must be supplied
 * through setUserName before the fragment is shown. CheckValidAccount must run before
 * submitNewPwd, because it is what fills the password field that the request hashes.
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
import com.zentavel.tool.ParamConfig;
import com.zentavel.tool.SettingMrg;
import com.zentavel.tool.UrlMrg;
import com.zentavel.util.UITool;
import com.zentavel.widget.TitleBarView;
import com.dravaRia.R;

import java.util.regex.Pattern;

import org.chenai.util.MD5Util;

public class ForgetPasswordFragment extends BaseFragment implements
		View.OnClickListener, OnHttpListener {

	private EditText passwordEdit1 = null;
	private EditText passwordEdit2 = null;
	private String password;// 密码
	private String password2;// 第二次密码确认
	/**
	 * Sent under the key "mobile" whether it holds a phone number or an email address. It stays
	 * null unless setUserName was called.
	 */
	private String emailText;// 账号

	public static ForgetPasswordFragment newInstance() {
		ForgetPasswordFragment instance = new ForgetPasswordFragment();
		return instance;
	}

	/**
	 * The creating fragment calls this before navigating here; nothing else sets the account.
	 */
	public void setUserName(String userName) {// 账号
		emailText = userName;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRoot = inflater.inflate(R.layout.forgetpassword, container, false);
		init();
		return mRoot;
	}

	private void init() {
		TitleBarView mTitleBar = (TitleBarView) findViewById(R.id.layout_top);
		mTitleBar.setTitle("找回密码");
		mTitleBar.setLeftButton(R.drawable.button_back, 0, this);

		View btnSubmit = findViewById(R.id.grzxsummit);
		btnSubmit.setOnClickListener(this);

		passwordEdit1 = (EditText) findViewById(R.id.grzxregp_email_value);
		passwordEdit2 = (EditText) findViewById(R.id.grzxregp_password_value);
		UITool.autoOpenInputMethod(getApplicationContext(),passwordEdit1);
	}

	// 修改密码
	private void submitNewPwd() {
		showSubmitProDialog();
		ComveeHttp http = new ComveeHttp(getApplicationContext(),
				UrlMrg.FORGET_PWD_SET);
		// Only the MD5 digest goes to the server, while the plain value stays in password so it
		// can be saved locally after success.
		http.setPostValueForKey("newpwd", MD5Util.getMD5String(password));
		http.setPostValueForKey("mobile", emailText);
		http.setOnHttpListener(1, this);
		http.startAsynchronous();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.grzxsummit:
			// The request is only sent when every check passes, and the fields are re-read on each
			// click.
			if (CheckValidAccount()) {
				submitNewPwd();
			}
			break;
		case R.id.btn_top_left:
			onBackPress();
			break;
		}
	}

	/**
	 * Copies both fields into password and password2, then checks in order that neither is empty,
	 * that the first matches the pattern, and that the two are equal. The first failure shows a
	 * toast and returns false. For example, "abc12" fails the length rule, and "abc123" with
	 * "abc124" passes the pattern but fails the match.
	 */
	private boolean CheckValidAccount() {
		boolean valid = false;
		password = passwordEdit1.getText().toString();
		password2 = passwordEdit2.getText().toString();
		// Six to twelve ASCII letters or digits. Any symbol, space or non-ASCII character rejects
		// the password.
		String patternPassword = "^[a-zA-Z0-9]{6,12}$";
		Boolean passwordMatch = Pattern.matches(patternPassword, password);
		if (TextUtils.isEmpty(password2) || TextUtils.isEmpty(password)) {
			showToast("密码不能为空!");
		} else if (!passwordMatch) {
			showToast("密码长度6-12,由字母、数字组成!");
		} else if (!password2.equals(password)) {
			showToast("两次输入的密码不一致，请重新输入!");
		} else {
			valid = true;
		}
		return valid;
	}

	@Override
	public void onSussece(int what, byte[] data, boolean fromCache) {
		closeProDialog();
		switch (what) {
		case 1:
			try {
				ComveePacket packet = ComveePacket.fromJsonString(data);
				int nOKFlag = packet.getResultCode();
				if (nOKFlag == 1) {// 密码修改成功，跳转登录界面
					UITool.closeInputMethodManager(getApplicationContext(),
							passwordEdit1.getWindowToken());
					// Stores the account and the plain new password so that the login screen
					// opened next has credentials ready.
					SettingMrg.setLoginName(getApplicationContext(), emailText);
					SettingMrg.setLoginPwd(getApplicationContext(), password);
					toFragment(UserLoginFragment
							.newInstance(ParamConfig.isLuanch), true, true);
					showToast(packet.getResultMsg());
				} else {
					ComveeHttpErrorControl.parseError(getActivity(), packet);
				}
			} catch (Exception e) {
				e.printStackTrace();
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

	@Override
	public boolean onBackPress() {
		FragmentMrg.toBack(this);
		// Returning true marks the back press as handled after leaving this screen.
		return true;
	}

}
