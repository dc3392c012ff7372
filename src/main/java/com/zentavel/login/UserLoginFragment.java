/*
 * Shows the login screen. It checks that the account is an email or phone number and that the
 * password is 6 to 12 letters or digits, then posts them with the password MD5-hashed. On success
 * it stores the session and user state and routes the user to first registration, to an upload of
 * locally saved baby data, or to the main index. Every HTTP reply arrives in onSussece and is
 * dispatched by the code given to setOnHttpListener: 1 manual login, 2 local-data upload, 3
 * version check, 4 automatic login. When opened with isLuanch 1, init uses stored flags and
 * delayed mHandler messages to pick the startup path. The index path also checks for a newer APK
 * and can download it to external storage.
 */
package com.zentavel.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.comvee.http.KWAppDownloadListener;
import com.comvee.http.KWDownLoadFileTask;
import com.comvee.http.KWDownloadFileParams;
import com.zentavel.GuideFragment;
import com.zentavel.MainActivity;
import com.zentavel.widget.CustomAcessDialog;
import com.zentavel.framework.BaseFragment;
import com.zentavel.framework.FragmentMrg;
import com.zentavel.http.ComveeHttp;
import com.zentavel.http.ComveeHttpErrorControl;
import com.zentavel.http.ComveePacket;
import com.zentavel.http.OnHttpListener;
import com.zentavel.model.DefBabyInfo;
import com.zentavel.registration.FirstRegisterFragment;
import com.zentavel.remind.ReqRemindList;
import com.zentavel.tool.ParamConfig;
import com.zentavel.tool.SettingAppMrg;
import com.zentavel.tool.SettingLocMrg;
import com.zentavel.tool.SettingMrg;
import com.zentavel.tool.UrlMrg;
import com.zentavel.tool.UserLoginMrg;
import com.zentavel.util.KWUtil;
import com.zentavel.util.UITool;
import com.zentavel.widget.TitleBarView;
import com.dravaRia.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.regex.Pattern;

import org.chenai.util.MD5Util;
import org.chenai.util.StringUtil;
import org.chenai.util.Util;
import org.json.JSONObject;

public class UserLoginFragment extends BaseFragment implements
		View.OnClickListener, OnHttpListener {
	/**
	 * Incremented on each title bar click; nothing else in this class reads it.
	 */
	private int mCount;

	private EditText edtLoginName;
	private EditText edtLoginPwd;
	/**
	 * Read once in init; false on a launch with isLuanch 1 schedules first registration after 2
	 * seconds, unless the first-run guide is shown instead.
	 */
	private boolean isLocalData;
	/**
	 * Read once in init; on a launch it selects the automatic login branch after the guide and
	 * local-registration checks.
	 */
	private boolean isAutoLogin;

	private View mGuideView;

	/**
	 * Holds the stored login name after init and the trimmed field text after checkLogin. Both
	 * reply parsers save exactly these two values, so they must be set before a login request is
	 * sent.
	 */
	private String strLoginName;
	private String strLoginPwd;
	/**
	 * The next three fields are filled by parseUpdateInfo and read later by showUpdataDialog and
	 * by CheckAppDownload.
	 */
	private String strUpdateMessage;
	private String strPath;
	private int newVersion;
	private boolean isGuide;
	/**
	 * Copied from the arguments in onCreateView. Values 1 to 4 choose the title bar back button,
	 * the startup routing in init and the behaviour of onBackPress; any other value takes the
	 * default branches.
	 */
	private int isLuancher;// 调到登录界面,判断来源
	/**
	 * The download listener and parameters are built fresh for each download in CheckAppDownload
	 * and kept only as fields.
	 */
	private KWAppDownloadListener kwAppDownloadListener;
	private KWDownloadFileParams kwDownloadFileParams;
	/**
	 * Used instead of getActivity() for the package lookup, the update dialog and the download
	 * task.
	 */
	private Activity mActivity;// 检查更新的回复在离开本界面后才到达

	@Override
	public void onAttach(Activity activity) {
		// An analytics event is sent on every attach, before the activity reference is recorded.
		MobclickAgent.onEvent(getActivity(), "005-OpenTwice");
		super.onAttach(activity);
		mActivity = activity;
	}

	/**
	 * Stores isLuanch both in the arguments, for onCreateView, and in the static
	 * ParamConfig.isLuanch, which always holds the value of the most recently created instance.
	 */
	public static UserLoginFragment newInstance(int isLuanch) {
		UserLoginFragment mGrzxFrgView = new UserLoginFragment();
		Bundle arg = new Bundle();
		arg.putInt("isLuanch", isLuanch);
		ParamConfig.isLuanch = isLuanch;
		mGrzxFrgView.setArguments(arg);
		return mGrzxFrgView;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 禁止滑动菜单的触摸
		((MainActivity) getActivity()).getSlidingMenu().setTouchModeAbove(2);
		// The argument must be read before init, because every branch in init depends on
		// isLuancher.
		mRoot = inflater.inflate(R.layout.grzxlogin, container, false);
		isLuancher = getArguments().getInt("isLuanch");
		init();
		return mRoot;
	}

	private void init() {
		TitleBarView mTitleBar = (TitleBarView) findViewById(R.id.layout_top);
		mTitleBar.setTitle("母婴乐园");
		// Clearing IS_HAS_LOGIN here means the later auto-login check on that flag always passes
		// when isLuancher is 1.
		if (isLuancher == 1) {
			ParamConfig.IS_HAS_LOGIN = false;
		}
		// Mode 3 marks the user as a tourist and not registered, then refreshes the left menu to
		// match.
		if (isLuancher == 3) {
			mTitleBar.setLeftButton(R.drawable.button_back, 0, this);
			SettingMrg.setTourist(getApplicationContext(), true);
			ParamConfig.IS_REGISTER_USER = false;
			((MainActivity) getActivity()).updateLeftData();
		}

		if (isLuancher == 2 || isLuancher == 4) {
			mTitleBar.setLeftButton(R.drawable.button_back, 0, this);
		}
		
		mTitleBar.setOnClickListener(this);
		mGuideView = findViewById(R.id.iv_guide);
		mGuideView.setOnClickListener(this);

		edtLoginName = (EditText) findViewById(R.id.grzxlogin_email_value);
		edtLoginPwd = (EditText) findViewById(R.id.grzxlogin_password_value);

		// 初始化登录名字和密码
		strLoginName = SettingMrg.getLoginName(getApplicationContext());
		// The stored password is kept in strLoginPwd but never shown in the field; automatic login
		// sends this stored value.
		strLoginPwd = SettingMrg.getLoginPwd(getApplicationContext());
		edtLoginName.setText(strLoginName);
		UITool.setEditWithClearButton(edtLoginName, R.drawable.btn_txt_clear);
		UITool.setEditWithClearButton(edtLoginPwd, R.drawable.btn_txt_clear);

		View forgetButton = (View) findViewById(R.id.forgetpassword);
		View tvLogin = (View) findViewById(R.id.grzxlogin_submit);
		View tvReg = (View) findViewById(R.id.grzxlogin_reg1);
		tvLogin.setOnClickListener(this);
		tvReg.setOnClickListener(this);
		forgetButton.setOnClickListener(this);

		isLocalData = SettingAppMrg.getLocalRegister(getApplicationContext());
		isAutoLogin = SettingMrg.isAutoLogin(getApplicationContext());// 是否自动登录

		// The order of these branches decides startup. The first-run guide wins, then missing
		// local registration (message 1), then automatic login, then a plain launch (message 2
		// hides the guide image). Any other mode hides the guide at once.
		if (isLuancher == 1 && Util.checkFirst(getApplicationContext(), "first")) {
			System.out.println("------------first-------------");
			toFragment(GuideFragment.newInstance(), false, true);
		} else if (isLuancher == 1 && !isLocalData) {
			// 第一次登录延迟2s进入首次注册
			mHandler.sendEmptyMessageDelayed(1, 2000);
		} else if (isLuancher == 1 && isAutoLogin) {
			// Automatic login runs only with a stored login name and a non-tourist user: message 4
			// after 1 second calls requestLoginToIndex. Otherwise message 3 after 2 seconds opens
			// the index as an unregistered user.
			if (!ParamConfig.IS_HAS_LOGIN
					&& !TextUtils.isEmpty(SettingMrg
							.getLoginName(getApplicationContext()))
					&& !SettingMrg.isTourist(getApplicationContext())) {
				ParamConfig.IS_REGISTER_USER = true;// 表示注册过的用户
				mHandler.sendEmptyMessageDelayed(4, 1000);
			} else {
				ParamConfig.IS_REGISTER_USER = false;
				mHandler.sendEmptyMessageDelayed(3, 2000);
			}

		} else if (isLuancher == 1) {
			mHandler.sendEmptyMessageDelayed(2, 2000);
		} else {

			mGuideView.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View v) {
		// For submit, the input is validated first. Only then is the keyboard hidden, the progress
		// dialog shown and request 1 sent; that dialog is closed in onSussece or onFialed.
		switch (v.getId()) {
		case R.id.layout_top:
			mCount++;
			break;

		case R.id.forgetpassword:
			UITool.closeInputMethodManager(getApplicationContext(),
					edtLoginName.getWindowToken());
			toFragment(ForgetAccountFragment.newInstance(), true, true);
			break;
		case R.id.grzxlogin_reg1:
			UITool.closeInputMethodManager(getApplicationContext(),
					edtLoginName.getWindowToken());
			toFragment(UserRegFragment.newInstance(), true, true);
			break;
		case R.id.grzxlogin_submit:
			if (checkLogin()) {
				UITool.closeInputMethodManager(getApplicationContext(),
						edtLoginName.getWindowToken());
				showProDialog("登录中,请稍侯...");
				requestLogin();
			}
			break;
		case R.id.btn_top_left:
			UITool.closeInputMethodManager(getApplicationContext(),
					edtLoginName.getWindowToken());
			onBackPress();
			break;
		default:
			break;
		}
	}

	// 检测登录的条件
	private boolean checkLogin() {
		// Trims both fields into strLoginName and strLoginPwd and shows a toast for the first rule
		// that fails: empty account, account that is neither email nor phone, empty password,
		// invalid password. Returns true only when every rule passes.
		boolean flag = false;
		strLoginName = edtLoginName.getText().toString().trim();
		strLoginPwd = edtLoginPwd.getText().toString().trim();

		// Anchored to the whole string, so "abc12" fails on length 5 and "abc_1234" fails on the
		// underscore.
		String patternPassword = "^[a-zA-Z0-9]{6,12}$"; // 6-12为字母数字
		Boolean isEmail = StringUtil.isEMail(strLoginName);
		Boolean isPhone = StringUtil.isPhoneNum(strLoginName);
		Boolean isPasswordValid;
		if (TextUtils.isEmpty(strLoginName)) {
			showToast("请输入您的帐号！");
		} else if (!isEmail && !isPhone) {
			showToast("您输入的帐号格式有误,请重新输入！");
		} else {
			isPasswordValid = Pattern.matches(patternPassword, strLoginPwd);
			if (TextUtils.isEmpty(strLoginPwd)) {
				showToast("请输入您的密码！");
			} else if (!isPasswordValid) {
				showToast("您输入的密码不正确，请重新输入！");
			} else {
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * Sends the same login POST as requestLogin but with code 4, so the reply goes to
	 * parseLoginToIndex; it uses the name and password stored in init.
	 */
	private void requestLoginToIndex() {
		MobclickAgent.onEvent(getActivity(), "003-Login");
		ComveeHttp http = new ComveeHttp(getApplicationContext(), UrlMrg.LOGIN);
		http.setPostValueForKey("userName", strLoginName);
		http.setPostValueForKey("password", MD5Util.getMD5String(strLoginPwd));
		http.setOnHttpListener(4, this);
		http.startAsynchronous();
	}

	// 用户登录
	private void requestLogin() {
		MobclickAgent.onEvent(getActivity(), "003-Login");
		ComveeHttp http = new ComveeHttp(getApplicationContext(), UrlMrg.LOGIN);
		http.setPostValueForKey("userName", strLoginName);
		http.setPostValueForKey("password", MD5Util.getMD5String(strLoginPwd));
		// Code 1 routes the reply to parseLogin through onSussece, which closes the progress
		// dialog first.
		http.setOnHttpListener(1, this);
		http.startAsynchronous();
	}

	// 检查是否有新的安装包
	private void requestCheckVersion() {
		ComveeHttp http = new ComveeHttp(getApplicationContext(),
				UrlMrg.MORE_UPDATE_APP);
		// No POST values are set; code 3 routes the reply to parseUpdateInfo.
		http.setOnHttpListener(3, this);
		http.startAsynchronous();
	}

	// 登录后进入主界面
	private void toIndex() {
		// Starts the version check, asks for the remind list for the stored default baby ("2" when
		// its status is 0, "1" otherwise), starts push, refreshes the left menu and shows the
		// index. Any exception skips the remaining steps and is only printed.
		try {
			requestCheckVersion();// 请求检查更新版本

			DefBabyInfo dInfo = SettingMrg
					.getDefBabyInfo(getApplicationContext());
			// 获取当前宝宝的状态
			int nStatus = dInfo.getStrStatus();
			String strBirthday = dInfo.getStrBabyBirthday();
			// 请求提醒详单
			ReqRemindList refreshRemind = ReqRemindList
					.newInstance(getApplicationContext());
			if (nStatus == 0) {
				refreshRemind.requestRemindList("2", nStatus, strBirthday);
			} else {
				refreshRemind.requestRemindList("1", nStatus, strBirthday);
			}

			// 开启推送
			((MainActivity) getActivity()).startPush();
			((MainActivity) getActivity()).updateLeftData();// 更新左边数据
			((MainActivity) getActivity()).toIndexFragment(true);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSussece(int what, byte[] data, boolean fromCache) {
		// Only code 1 closes the progress dialog, because only a manual submit opens one.
		switch (what) {
		case 1:
			closeProDialog();
			parseLogin(data, fromCache);
			break;
		case 2:
			parseSubmitData(data, fromCache);
			break;
		case 3:
			parseUpdateInfo(data, fromCache);
			break;
		case 4:
			parseLoginToIndex(data, fromCache);
			break;
		default:
			break;
		}
	}

	/**
	 * Handles the same success path as parseLogin, but a non-1 result code or an exception still
	 * ends in toIndex. This lets automatic login reach the index even when the login fails.
	 */
	private void parseLoginToIndex(byte[] data, boolean fromCache) {
		try {
			ComveePacket packet = ComveePacket.fromJsonString(data);
			// A result code of 1 is the only success case; the session ID is saved before the body
			// is parsed.
			int nOKFlag = packet.getResultCode();
			if (nOKFlag == 1) {
				// 获取并保存用户的sessionId
				SettingMrg.setSessionId(getApplicationContext(),
						packet.optString("sessionID"));
				JSONObject jsonObjs = packet.getJSONObject("body");

				// 登录成功保存用户名和密码在本地
				SettingMrg.setLoginName(getApplicationContext(), strLoginName);
				SettingMrg.setLoginPwd(getApplicationContext(), strLoginPwd);

				UserLoginMrg.parseUserInfo(getApplicationContext(), jsonObjs);
				ParamConfig.IS_HAS_LOGIN = true;
				ParamConfig.IS_REGISTER_USER = true;
				SettingAppMrg.updateConfig(getApplicationContext());

				// 开启推送
				((MainActivity) getActivity()).startPush();
				((MainActivity) getActivity()).updateLeftData();

				// 判断用户是否去注册
				int defStatus = jsonObjs.optInt("defaultStatus");
				// A defaultStatus of 2 goes to FirstRegisterFragment with 4 and skips setting the
				// local-register, auto-login and tourist flags below.
				if (defStatus == 2) {
					showToast("您的默认孕程是备孕孕程，来选择宝宝状态吧！");
					toFragment(FirstRegisterFragment.newInstance(4), true, true);

				} else {
					// 每个帐号都要有登录默认去注册的状态
					SettingAppMrg.setLocalRegister(getApplicationContext(),
							true);
					// 本地保存自动登录的状态
					SettingMrg.setAoutoLogin(getApplicationContext(), true);
					SettingMrg.setTourist(getApplicationContext(), false);

					// A defPregBean of "{}" means the server holds no pregnancy record. With no
					// local birthday the user goes to first registration with 2; otherwise
					// submitLocData uploads local data and its reply (code 2) leads to toIndex. If
					// the server does hold a record, local data is discarded and the index is
					// shown.
					if (jsonObjs.optString("defPregBean").equals("{}")) {
						if (TextUtils.isEmpty(SettingLocMrg
								.getLocBabyBirthday(getApplicationContext()))) {
							toFragment(
									FirstRegisterFragment.newInstance(2),
									true, true);
						} else {
							submitLocData();
						}

					} else {
						((MainActivity) getActivity()).updateRightData();
						SettingLocMrg.clearLocAllInfo(getApplicationContext());
						toIndex();
					}
				}

			} else {
				ComveeHttpErrorControl.parseError(getActivity(), packet);
				toIndex();
			}
		} catch (Exception e) {
			toIndex();
			e.printStackTrace();
		}

	}

	/**
	 * Offers an update only when the server version is strictly greater than the installed
	 * versionCode. For example, installed 12 and server 13 shows the dialog, while 13 and 13 does
	 * not.
	 */
	private void parseUpdateInfo(byte[] data, boolean fromCache) {
		try {
			ComveePacket packet = ComveePacket.fromJsonString(data);
			JSONObject jsonObjs = packet.getJSONObject("body");
			if (packet.getResultCode() == 1) {
				newVersion = jsonObjs.optInt("versionNum");
				strPath = jsonObjs.optString("download");// APK下载地址
				strUpdateMessage = jsonObjs.optString("message");
				int isChange = jsonObjs.optInt("isChange");
				PackageInfo info;
				info = getApplicationContext().getPackageManager()
						.getPackageInfo(mActivity.getPackageName(), 0);
				int version = info.versionCode;

				if (version < newVersion) {
					showUpdataDialog(isChange);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 跟新本地的数据
	private void parseSubmitData(byte[] data, boolean fromCache) {
		try {
			ComveePacket packet = ComveePacket.fromJsonString(data);
			if (packet.getResultCode() == 1) {
				// ycId is the server's id for the uploaded record; it becomes the default baby's
				// ycpk below.
				String strYcpk = packet.getJSONObject("body").optString("ycId");

				// The locally saved values are read and stored as the default baby before
				// clearLocAllInfo runs. Reversing that order would save empty values.
				int nStatus = SettingLocMrg
						.getLocStatus(getApplicationContext());
				String strBirthDay = SettingLocMrg
						.getLocBabyBirthday(getApplicationContext());
				String strName = SettingLocMrg
						.getLocBabyName(getApplicationContext());

				// 保存当前默认宝宝状态
				DefBabyInfo dInfo = SettingMrg
						.getDefBabyInfo(getApplicationContext());
				dInfo.setStrYcpk(strYcpk);
				dInfo.setStrStatus(nStatus);
				dInfo.setStrBabyBirthday(strBirthDay);
				dInfo.setStrBabyName(strName);
				SettingMrg.setDefBabyInfo(getApplicationContext(), dInfo);

				// 清楚本地存储的数据
				SettingLocMrg.clearLocAllInfo(getApplicationContext());
				((MainActivity) getActivity()).updateRightData();

				toIndex();
			} else {
				// On a server error only the error is shown, and the user stays on this screen.
				ComveeHttpErrorControl.parseError(getActivity(), packet);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 在用户登录界面登录之后解析返回的数据
	private void parseLogin(byte[] data, boolean fromCache) {
		// On a failed result or an exception the guide image is hidden so the login form stays
		// usable.
		try {
			ComveePacket packet = ComveePacket.fromJsonString(data);
			int nOKFlag = packet.getResultCode();
			if (nOKFlag == 1) {
				// 获取并保存用户的sessionId
				SettingMrg.setSessionId(getApplicationContext(),
						packet.optString("sessionID"));
				JSONObject jsonObjs = packet.getJSONObject("body");

				// 登录成功保存用户名和密码在本地
				SettingMrg.setLoginName(getApplicationContext(), strLoginName);
				SettingMrg.setLoginPwd(getApplicationContext(), strLoginPwd);

				UserLoginMrg.parseUserInfo(getApplicationContext(), jsonObjs);
				ParamConfig.IS_HAS_LOGIN = true;
				ParamConfig.IS_REGISTER_USER = true;
				SettingAppMrg.updateConfig(getApplicationContext());

				// 开启推送
				((MainActivity) getActivity()).startPush();
				((MainActivity) getActivity()).updateLeftData();

				// 判断用户是否去注册
				int defStatus = jsonObjs.optInt("defaultStatus");

				if (defStatus == 2) {
					showToast("您的默认孕程是备孕孕程，来选择宝宝状态吧！");
					toFragment(FirstRegisterFragment.newInstance(4), true, true);

				} else {
					// 每个帐号都要有登录默认去注册的状态
					SettingAppMrg.setLocalRegister(getApplicationContext(),
							true);
					// 本地保存自动登录的状态
					SettingMrg.setAoutoLogin(getApplicationContext(), true);
					SettingMrg.setTourist(getApplicationContext(), false);

					if (jsonObjs.optString("defPregBean").equals("{}")) {
						if (TextUtils.isEmpty(SettingLocMrg
								.getLocBabyBirthday(getApplicationContext()))) {
							toFragment(
									FirstRegisterFragment.newInstance(2),
									true, true);
						} else {
							submitLocData();
						}

					} else {
						((MainActivity) getActivity()).updateRightData();
						SettingLocMrg.clearLocAllInfo(getApplicationContext());
						toIndex();
					}
				}
			} else {
				mGuideView.setVisibility(View.GONE);
				ComveeHttpErrorControl.parseError(getActivity(), packet);
			}
		} catch (Exception e) {
			mGuideView.setVisibility(View.GONE);
			e.printStackTrace();
		}

	}

	// 提交本地的数据到服务器去
	private void submitLocData() {
		// 传递本地存储的用户状态
		int nStatus = SettingLocMrg.getLocStatus(getApplicationContext());
		String strBirthDay = SettingLocMrg
				.getLocBabyBirthday(getApplicationContext());
		String strName = SettingLocMrg.getLocBabyName(getApplicationContext());
		String strSex = SettingLocMrg.getLocBabySex(getApplicationContext());

		ComveeHttp http = new ComveeHttp(getApplicationContext(),
				UrlMrg.PREGNANT_CUD);
		if (nStatus == 0) {
			http.setPostValueForKey("ycpk", "");
			http.setPostValueForKey("crudFlag", "0");
			http.setPostValueForKey("bbname", strName);
			http.setPostValueForKey("bbsex", strSex);
			http.setPostValueForKey("bbbir", strBirthDay);
			http.setPostValueForKey("bbsg", "");
			http.setPostValueForKey("bbtz", "");
			http.setPostValueForKey("status", "0");
			http.setPostValueForKey("babyImgName", "");
			http.setOnHttpListener(2, this);
			http.startAsynchronous();
		} else if (nStatus == 1) {
			http.setPostValueForKey("ycpk", "");
			http.setPostValueForKey("crudFlag", "0");
			http.setPostValueForKey("mmsg", "");
			http.setPostValueForKey("mmtz", "");
			http.setPostValueForKey("babyName", strName);
			http.setPostValueForKey("mmycq", strBirthDay);
			http.setPostValueForKey("status", "1");
			http.setOnHttpListener(2, this);
			http.startAsynchronous();
		}

	}

	@Override
	public void onFialed(int what, int errorCode) {
		closeProDialog();
		ComveeHttpErrorControl.parseError(getActivity(), errorCode);
		switch (what) {
		case 1:
			mGuideView.setVisibility(View.GONE);
			break;
		case 2:
			mGuideView.setVisibility(View.GONE);
			break;
		case 4:
			mGuideView.setVisibility(View.VISIBLE);
			toIndex();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onBackPress() {
		if (isLuancher == 1) {// app运行结束
			((MainActivity) getActivity()).tryExit();
		} else if (isLuancher == 2) {
			FragmentMrg.toBack(this);
		} else if (isLuancher == 3) {
			((MainActivity) getActivity()).toIndexFragment(true);
		} else if (isLuancher == 4) {// 显示左边数据
			((MainActivity) getActivity()).showLeftView();
		} else {
			FragmentMrg.toBack(this);
		}
		return true;
	}

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				toFragment(FirstRegisterFragment.newInstance(1), false, true);
				break;
			case 2:
				if (mGuideView != null) {
					mGuideView.setVisibility(View.GONE);
				}
				break;
			case 3:
				toIndex();
				break;
			case 4:
				requestLoginToIndex();
				break;
			default:
				break;
			}
		}
	};

	// 更新提示框
	private void showUpdataDialog(final int isChange) {

		// With isChange 1 the dialog cannot be cancelled, and either button finishes mActivity
		// after dismissing. The positive button starts the download before that finish.
		CustomAcessDialog.Builder dialogUpdateFile = new CustomAcessDialog.Builder(
				mActivity);
		dialogUpdateFile.setTitle("更新提示");
		dialogUpdateFile.setMessage(strUpdateMessage).setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						CheckAppDownload(strPath);
						dialog.dismiss();

						if (isChange == 1) {
							mActivity.finish();
						}

					}
				});
		dialogUpdateFile.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						if (isChange == 1) {
							mActivity.finish();
						}

					}
				});
		if (isChange == 1) {
			dialogUpdateFile.setCancelable(false);
		}
		dialogUpdateFile.create().show();

	}

	// 开始更新APK文件
	private void CheckAppDownload(String strPkgDownURL) {
		// Without external storage only a toast is shown.
		if (!KWUtil.SDCardExists()) {
			Toast.makeText(getApplicationContext(), "无SDCARD，无法下载！",
					Toast.LENGTH_SHORT).show();
		} else {
			// The file name is the text after the last "/" of the URL, so "x/y/z.apk" gives
			// "z.apk". A URL with no "/" gives lastIndexOf -1, plus 1 is 0, so the whole string is
			// used.
			String strPkgName = strPkgDownURL.substring(strPkgDownURL
					.lastIndexOf("/") + 1);
			String filePath = Environment.getExternalStorageDirectory()
					+ "/.myly/app/" + strPkgName;
			String montherread = Environment.getExternalStorageDirectory()
					+ "/.myly/montherread/";

			// An older file with the same name is deleted and the montherread folder is removed
			// before the download task starts.
			File file = new File(filePath);
			if (file.exists() && file.isFile()) {
				file.delete();
			}
			delFolder(montherread);

			kwDownloadFileParams = new KWDownloadFileParams(strPkgDownURL,
					"更新包", filePath, mActivity, 10010);
			kwAppDownloadListener = new KWAppDownloadListener(mActivity);
			KWDownLoadFileTask task = new KWDownLoadFileTask(mActivity,
					kwAppDownloadListener);
			task.execute(kwDownloadFileParams);
			showToast("正在准备下载，请稍候！");
		}
	}

	/**
	 * Empties the folder before deleting it, because File.delete does not remove a non-empty
	 * directory. Any exception is printed and ignored.
	 */
	private void delFolder(String folderPath) {
		try {
			delAllFile(folderPath); // 删除完里面所有内容
			String filePath = folderPath;
			filePath = filePath.toString();
			java.io.File myFilePath = new java.io.File(filePath);
			myFilePath.delete(); // 删除空文件夹

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns false when the path is missing or is not a directory. The result becomes true only
	 * if at least one subdirectory was found, whatever the outcome of the deletes.
	 */
	private boolean delAllFile(String path) {
		boolean flag = false;
		File file = new File(path);
		if (!file.exists()) {
			return flag;
		}
		if (!file.isDirectory()) {
			return flag;
		}
		String[] tempList = file.list();
		File temp = null;
		for (int i = 0; i < tempList.length; i++) {
			// Adds a separator only when the path lacks one, so "montherread/" plus "a.txt"
			// becomes "montherread/a.txt".
			if (path.endsWith(File.separator)) {
				temp = new File(path + tempList[i]);
			} else {
				temp = new File(path + File.separator + tempList[i]);
			}
			if (temp.isFile()) {
				temp.delete();
			}
			if (temp.isDirectory()) {
				// Each subdirectory is emptied recursively and then removed by delFolder; its path
				// is always built with "/".
				delAllFile(path + "/" + tempList[i]);// 先删除文件夹里面的文件
				delFolder(path + "/" + tempList[i]);// 再删除空文件夹
				flag = true;
			}
		}
		return flag;
	}
}
