/*
 * Lets the user change their password. init sets up a title bar with back and confirm buttons and
 * opens the keyboard on the old-password field. Confirm hides the keyboard and runs
 * CheckPasswdValid, which reads all three fields into the string fields; only if it passes are
 * MD5Util hashes of the old and new passwords submitted with request code 1. On result code 1 the
 * new password is saved through SettingMrg and MainActivity returns to its index fragment; other
 * results and failures go to ComveeHttpErrorControl.
 */
package com.zentavel.center;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zentavel.MainActivity;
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

import org.chenai.util.MD5Util;

public class UpdatePasswordFragment extends BaseFragment implements
		View.OnClickListener, OnHttpListener {
	private EditText prePsdEdit, newPsdEdit, rePsdEdit;
	/**
	 * Filled by CheckPasswdValid and read later by submitNewPwd and parseChangePwdInfo, so they
	 * hold the field values from the last confirm tap.
	 */
	private String prePsdStr, newPsdStr, rePsdStr;

	public static UpdatePasswordFragment newInstance() {
		UpdatePasswordFragment instance = new UpdatePasswordFragment();

		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRoot = inflater
				.inflate(R.layout.grzxupdatepassword, container, false);
		init();
		return mRoot;
	}

	private void init() {
		TitleBarView mTitleBar = (TitleBarView) findViewById(R.id.layout_top);
		mTitleBar.setTitle("修改密码");
		mTitleBar.setLeftButton(R.drawable.button_back, 0, this);
		mTitleBar.setRightButtonText("确认", this);

		prePsdEdit = (EditText) findViewById(R.id.grzxupdatepassword_pre_value);
		newPsdEdit = (EditText) findViewById(R.id.grzxupdatepassword_new_value);
		rePsdEdit = (EditText) findViewById(R.id.grzxupdatepassword_new1_value);

		UITool.autoOpenInputMethod(getApplicationContext(), prePsdEdit);
	}

	/**
	 * Must follow a passing CheckPasswdValid, which sets prePsdStr and newPsdStr.
	 */
	private void submitNewPwd() {
		showSubmitProDialog();
		ComveeHttp http = new ComveeHttp(getApplicationContext(),
				UrlMrg.USER_CHANGE_PWD);
		http.setPostValueForKey("oldpwd", MD5Util.getMD5String(prePsdStr));
		http.setPostValueForKey("newpwd", MD5Util.getMD5String(newPsdStr));
		http.setOnHttpListener(1, this);
		http.startAsynchronous();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_top_left:
			UITool.closeInputMethodManager(getApplicationContext(),
					prePsdEdit.getWindowToken());
			onBackPress();
			break;
		case R.id.btn_top_right:
			UITool.closeInputMethodManager(getApplicationContext(),
					prePsdEdit.getWindowToken());
			boolean check = CheckPasswdValid();
			if (check) {
				submitNewPwd();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Checks old, then new, then the repeat field, stopping at the first failure with a toast.
	 * Each password must match the pattern: "abc123" passes, while "abc12" (five characters) and
	 * "abc_123" (underscore) fail. The repeat field is only compared for equality with the new
	 * password.
	 */
	public boolean CheckPasswdValid() {
		boolean result = false;
		String patternPassword = "^[a-zA-Z0-9]{6,12}$"; // 输入密码：6-12位区分大小写的字母、数字组成
		prePsdStr = prePsdEdit.getText().toString();
		newPsdStr = newPsdEdit.getText().toString();
		rePsdStr = rePsdEdit.getText().toString();
		// An empty string also fails the pattern, so testing emptiness first is what gives empty
		// input its own message.
		boolean MatchPWD = Pattern.matches(patternPassword, prePsdStr);

		if (TextUtils.isEmpty(prePsdStr)) {
			showToast("请输入您的原密码!");
			return false;
		} else if (!MatchPWD) {
			showToast("密码长度6-12,由字母、数字组成!");
			return false;
		} else {
			MatchPWD = Pattern.matches(patternPassword, newPsdStr);
			if (TextUtils.isEmpty(newPsdStr)) {
				showToast("请输入您的新密码!");
				return false;
			} else if (!MatchPWD) {
				showToast("密码长度6-12,由字母、数字组成!");
				return false;
			} else if (!rePsdStr.equals(newPsdStr)) {
				showToast("您输入的密码与新密码不一致,请重新输入!");
				return false;
			}
		}
		result = true;
		return result;
	}

	@Override
	public void onSussece(int what, byte[] data, boolean fromCache) {
		closeProDialog();
		switch (what) {
		case 1:
			parseChangePwdInfo(data, fromCache);
			break;
		default:
			break;
		}
	}

	private void parseChangePwdInfo(byte[] data, boolean fromCache) {
		try {
			ComveePacket packet = ComveePacket.fromJsonString(data);
			if (packet.getResultCode() == 1) {
				// Saves newPsdStr as typed, not its hash, and only after the server accepted the
				// change.
				SettingMrg.setLoginPwd(getApplicationContext(), newPsdStr);
				showToast(packet.getResultMsg());
				((MainActivity) getActivity()).toIndexFragment(true);
			} else {
				// Other result codes leave the saved password unchanged.
				ComveeHttpErrorControl.parseError(getActivity(), packet);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFialed(int what, int errorCode) {
		closeProDialog();
		ComveeHttpErrorControl.parseError(getActivity(), errorCode);
	}

	@Override
	public boolean onBackPress() {
		FragmentMrg.toBack(this);
		return true;
	}

}
