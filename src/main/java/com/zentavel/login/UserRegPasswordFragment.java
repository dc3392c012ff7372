/*
 * Final registration step: takes a nickname and password typed twice, then registers the mobile
 * number passed in through setEmailText. CheckValidAccount must pass before requestRegist runs,
 * because it fills the password fields that the request and parseRegist read. On result code 1,
 * parseRegist clears cache and reminders and stores the session and login settings. It then sets
 * the global login flags, refreshes MainActivity, parses the user info from "body", and moves on
 * to InviCodeFragment. The service-claim view opens a WebFragment with the URL stored under the
 * config key "statement".
 */
package com.zentavel.login;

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
import com.zentavel.more.WebFragment;
import com.zentavel.remind.RemindMrg;
import com.zentavel.tool.ParamConfig;
import com.zentavel.tool.SettingAppMrg;
import com.zentavel.tool.SettingLocMrg;
import com.zentavel.tool.SettingMrg;
import com.zentavel.tool.UrlMrg;
import com.zentavel.tool.UserLoginMrg;
import com.zentavel.util.UITool;
import com.zentavel.widget.TitleBarView;
import com.dravaRia.R;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Pattern;

import org.chenai.util.MD5Util;
import org.json.JSONObject;

/**
 * 用户注册
 */
public class UserRegPasswordFragment extends BaseFragment implements
		View.OnClickListener, OnHttpListener {

	private EditText edtName;
	private EditText passwordEdit1 = null;
	private EditText passwordEdit2 = null;

	/**
	 * Set by UserRegVerifyFragment before this fragment is shown. If setEmailText was never called
	 * it stays null and is posted as "mobile" anyway.
	 */
	private String emailText;// 验证时候的接受手机号码信息

	/**
	 * Filled only by CheckValidAccount. It keeps the password as typed, so parseRegist can save it
	 * after the request has sent only its MD5.
	 */
	private String password;
	private String password2;

	public static UserRegPasswordFragment newInstance() {
		UserRegPasswordFragment fragment = new UserRegPasswordFragment();
		return fragment;
	}

	public void setEmailText(String emailText) {
		this.emailText = emailText;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		mRoot = inflater.inflate(R.layout.grzxregpassword,container, false);
		init();
		return mRoot;
	}

	private void init() {
		TitleBarView mTitleBar = (TitleBarView) findViewById(R.id.layout_top);
		mTitleBar.setTitle("注册");
		mTitleBar.setLeftButton(R.drawable.button_back, 0, this);

		View txtClaim = findViewById(R.id.service_claim);
		txtClaim.setOnClickListener(this);
		
		View btnSubmit = findViewById(R.id.reg_submit);
		btnSubmit.setOnClickListener(this);
		
		edtName = (EditText) findViewById(R.id.edt_name_value);

		passwordEdit1 = (EditText) findViewById(R.id.grzxregp_email_value);
		passwordEdit2 = (EditText) findViewById(R.id.grzxregp_password_value);

		UITool.autoOpenInputMethod(getApplicationContext(), edtName);
	}

	/**
	 * Listener id 1 is the only id onSussece handles.
	 */
	private void requestRegist() {
		showProDialog("正在注册中,请稍侯...");
		final ComveeHttp http = new ComveeHttp(getApplicationContext(),UrlMrg.REGIST);
		http.setPostValueForKey("mobile", emailText);
		http.setPostValueForKey("nickName", edtName.getText().toString().trim());
		// Only the MD5 digest goes to the server; the raw value stays in the field.
		http.setPostValueForKey("password", MD5Util.getMD5String(password));
		http.setOnHttpListener(1, this);
		http.startAsynchronous();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.service_claim:
			toStatement();
			break;
		case R.id.reg_submit:
			if (CheckValidAccount()) {
				// The keyboard is closed only when validation passes, so validation toasts appear
				// with the keyboard still open.
				UITool.closeInputMethodManager(getApplicationContext(), edtName.getWindowToken());
				requestRegist();
			}
			break;
		case R.id.btn_top_left:
			UITool.closeInputMethodManager(getApplicationContext(),edtName.getWindowToken());
			FragmentMrg.toBack(this);
			break;
		default:
			break;
		}
	}

	private void toStatement() {
		String url = SettingAppMrg.getConfig(getApplicationContext(),"statement");
		WebFragment frag = WebFragment.newInstance("服务条款", url, true, false);
		toFragment(frag, true, true);
	}

	/**
	 * Checks run in order and show only the first failure's toast. For example, nickname "abc"
	 * passes, then password "abc12" (5 characters) fails the length rule, and the mismatch check
	 * is never reached.
	 */
	private boolean CheckValidAccount() {
		boolean valid = false;
		String strName = edtName.getText().toString().trim();
		String patternName = "^[\u4e00-\u9fa5a-zA-Z0-9]{1,8}$";
		if (TextUtils.isEmpty(strName)) {
			showToast("昵称不能为空!");
		} else {
			Boolean isNameValid = Pattern.matches(patternName, strName);
			if (!isNameValid) {
				showToast("昵称格式长度1-8字符,支持字母、数字或者汉字");
			} else {
				password = passwordEdit1.getText().toString();
				password2 = passwordEdit2.getText().toString();
				// The password is not trimmed, so a trailing space fails this 6 to 12 alphanumeric
				// pattern.
				String patternPassword = "^[a-zA-Z0-9]{6,12}$";
				Boolean isPasswordValid = Pattern.matches(patternPassword,
						password);

				// Emptiness is reported before the format result, so an empty field shows "cannot
				// be empty" rather than the length message.
				if (TextUtils.isEmpty(password2)
						|| TextUtils.isEmpty(password)) {
					showToast("密码不能为空!");
				} else if (!isPasswordValid) {
					showToast("密码长度6-12,由字母、数字组成!");
				} else if (!password2.equals(password)) {
					showToast("两次输入的密码不一致，请重新输入!");
				} else {
					valid = true;
				}
			}
		}
		return valid;
	}

	@Override
	public void onSussece(int what, byte[] data, boolean fromCache) {
		switch (what) {
		case 1:
			// The dialog is closed only for id 1, whereas onFialed closes it for every id.
			closeProDialog();
			parseRegist(data, fromCache);
			break;
		default:
			break;
		}
	}

	private void parseRegist(byte[] data, boolean fromCache) {
		try {
			ComveePacket packet = ComveePacket.fromJsonString(data);
			int nOKFlag = packet.getResultCode();
			if (nOKFlag == 1) {
				
				MobclickAgent.onEvent(getActivity(),"004-AddUser");
				
				ComveeHttp.clearAllCache(getApplicationContext());// 清理缓存
				
				RemindMrg.getInstance(getApplicationContext()).clearReminds();
				// The session ID comes from the reply packet and replaces any stored session.
				SettingMrg.setSessionId(getApplicationContext(),packet.optString("sessionID"));
				SettingMrg.setUserMobile(getApplicationContext(), emailText);
				// The mobile number also becomes the login name, and the password is saved as
				// typed, not as the MD5 that was sent.
				SettingMrg.setLoginName(getApplicationContext(), emailText);
				SettingMrg.setLoginPwd(getApplicationContext(), password);
				SettingMrg.setUserNichen(getApplicationContext(),edtName.getText().toString().trim());
		 		SettingMrg.setAoutoLogin(getApplicationContext(), true);
				SettingMrg.setTourist(getApplicationContext(),false);	//是否为游客
				// Static flags shared across the app are switched to logged-in and registered.
				ParamConfig.IS_HAS_LOGIN = true;
				ParamConfig.IS_REGISTER_USER = true;
				
				SettingAppMrg.setLocalRegister(getApplicationContext(), true);
				
				showToast(packet.getResultMsg());
				((MainActivity) getActivity()).startPush();// 注册成功之后打开推送功能
				((MainActivity) getActivity()).updateLeftData();

				JSONObject jsonObjs = packet.getJSONObject("body");// 返回body数据
				UserLoginMrg.parseUserInfo(getApplicationContext(), jsonObjs);

				// The first-registration flag is set only when no local baby birthday is stored.
				if (TextUtils.isEmpty(SettingLocMrg.getLocBabyBirthday(getApplicationContext()))) {
					SettingAppMrg.setFirstReg(getApplicationContext(), 1);
				}
				toFragment(InviCodeFragment.newInstance(1), true, true);
			} else {
				ComveeHttpErrorControl.parseError(getActivity(), packet);
			}
		} catch (Exception e) {
			// Any exception here only prints a trace; the dialog is already closed and no message
			// is shown.
			e.printStackTrace();
		}
	}

	@Override
	public void onFialed(int what, int errorCode) {
		closeProDialog();
		ComveeHttpErrorControl.parseError(getActivity(), errorCode);
	}

}
