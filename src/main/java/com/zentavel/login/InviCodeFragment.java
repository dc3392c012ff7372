/*
 * Lets the user enter an invite code or skip it, then either sends locally stored baby details to
 * the server or, when no birthday is stored yet, opens a registration fragment. Confirming posts
 * the code as request 1, and a successful reply runs the same submit path as skipping but with
 * type 1. The submit posts PREGNANT_CUD as request 2, with fields chosen by the stored status, and
 * onSussece routes replies by those ids. A successful submit copies local data into the default
 * baby info, clears the local data and opens the index screen with a reminder refresh.
 */
package com.zentavel.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.zentavel.MainActivity;
import com.zentavel.framework.BaseFragment;
import com.zentavel.http.ComveeHttp;
import com.zentavel.http.ComveeHttpErrorControl;
import com.zentavel.http.ComveePacket;
import com.zentavel.http.OnHttpListener;
import com.zentavel.model.DefBabyInfo;
import com.zentavel.registration.FirstRegisterFragment;
import com.zentavel.remind.ReqRemindList;
import com.zentavel.tool.SettingAppMrg;
import com.zentavel.tool.SettingLocMrg;
import com.zentavel.tool.SettingMrg;
import com.zentavel.tool.UrlMrg;
import com.zentavel.util.UITool;
import com.zentavel.widget.TitleBarView;
import com.dravaRia.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 输入邀请码
 * 
 */

public class InviCodeFragment extends BaseFragment implements View.OnClickListener,
		OnHttpListener {
	private EditText edtInvite;
	private int fromMode;

	/**
	 * Stores mode under "fromWhere". onCreateView reads it back through getArguments(), so a
	 * fragment built without this factory has no arguments and fails there.
	 */
	public static InviCodeFragment newInstance(int mode) {
		InviCodeFragment fragment = new InviCodeFragment();
		Bundle args = new Bundle();
		args.putInt("fromWhere", mode);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRoot = inflater.inflate(R.layout.layout_invite_code, container, false);
		fromMode = getArguments().getInt("fromWhere");
		init();
		return mRoot;
	}

	/**
	 * Wires both the right title button (skip) and the confirm view to onClick, and schedules the
	 * soft keyboard to open 400 ms after setup.
	 */
	private void init() {
		TitleBarView mTitleBar = (TitleBarView) findViewById(R.id.layout_top);
		mTitleBar.setTitle("输入邀请码");
		mTitleBar.setRightButtonText("跳过", this);
		edtInvite = (EditText) findViewById(R.id.edt_invite_code);
		View btnSure = findViewById(R.id.tv_sure);
		btnSure.setOnClickListener(this);
		UITool.setEditWithClearButton(edtInvite, R.drawable.btn_txt_clear);
		autoOpenInputMethod(getApplicationContext(),
				edtInvite, 400);
	}

	/**
	 * Focus is requested first so the delayed toggle acts on this view. The toggle runs on a new
	 * Timer thread after PendingTime milliseconds, and toggleSoftInput shows the keyboard when
	 * hidden or hides it when shown.
	 */
	public static void autoOpenInputMethod(final Context context, final View view,
			int PendingTime) {
		final InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		view.setFocusable(true);
		view.requestFocus();
		view.setFocusableInTouchMode(true);
		new Timer().schedule(new TimerTask() {
			public void run() {
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, PendingTime);
	}

	/**
	 * The progress dialog opened here is closed in onSussece or onFialed. Listener id 1 sends the
	 * reply to parseCheckCodeInfo.
	 */
	private void checkInviteCode(String inviteCode) {
		showSubmitProDialog();
		ComveeHttp http = new ComveeHttp(getApplicationContext(),
				UrlMrg.USER_INVITE_CODE);
		http.setPostValueForKey("inviteCode", inviteCode);
		http.setOnHttpListener(1, this);
		http.startAsynchronous();
	}

	/**
	 * Both branches hide the keyboard first. Skip calls submitAllData with type 0. Confirm reaches
	 * submitAllData with type 1 only after the server accepts the code.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_sure:
			UITool.closeInputMethodManager(getApplicationContext(),
					edtInvite.getWindowToken());
			submitInviteInfo();
			break;
		case R.id.btn_top_right:
			UITool.closeInputMethodManager(getApplicationContext(),
					edtInvite.getWindowToken());
			submitAllData(fromMode, 0);
			break;
		}
	}

	/**
	 * For example, with no stored birthday and type 1, FirstRegisterFragment.newInstance(2)
	 * receives type 1 through setRegInfo. With a stored birthday, type 1 first sets the
	 * first-reg-to-index flag to 1, then posts local data.
	 */
	private void submitAllData(int fromMode, int type) {
		String birth = SettingLocMrg
				.getLocBabyBirthday(getApplicationContext());
		if (TextUtils.isEmpty(birth)) {
			FirstRegisterFragment instance = FirstRegisterFragment
					.newInstance(2);
			instance.setRegInfo(type);
			toFragment(instance, true, true);
		} else {
			if (type == 1) {
				SettingAppMrg.setFirstRegToIndex(getApplicationContext(), 1);
			}
			submitLocData();
		}
	}

	private void submitLocData() {
		showSubmitProDialog();
		int nStatus = SettingLocMrg.getLocStatus(getApplicationContext());
		String strBirthDay = SettingLocMrg
				.getLocBabyBirthday(getApplicationContext());
		String strName = SettingLocMrg.getLocBabyName(getApplicationContext());
		String strSex = SettingLocMrg.getLocBabySex(getApplicationContext());
		ComveeHttp http = new ComveeHttp(getApplicationContext(),
				UrlMrg.PREGNANT_CUD);
		// Status 0 sends bbname, bbsex and bbbir. Status 1 sends babyName and mmycq from the same
		// stored birthday. For any other status no request is started.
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

	private void submitInviteInfo() {
		String inviteCode = edtInvite.getText().toString();
		// Empty input only shows a toast and sends nothing.
		if (TextUtils.isEmpty(inviteCode)) {
			showToast("请输入邀请码！");
		} else {
			checkInviteCode(inviteCode);
		}
	}

	/**
	 * Hands the back press to tryExit and reports it handled by returning true.
	 */
	@Override
	public boolean onBackPress() {
		((MainActivity) getActivity()).tryExit();
		return true;
	}

	@Override
	public void onSussece(int what, byte[] data, boolean fromCache) {
		closeProDialog();
		// what matches the ids given to setOnHttpListener: 1 is the invite check and 2 is the data
		// submit.
		switch (what) {
		case 1:
			parseCheckCodeInfo(data, fromCache);
			break;
		case 2:
			parseSubmitData(data, fromCache);
			break;
		}
	}

	private void parseCheckCodeInfo(byte[] data, boolean fromCache) {
		try {
			ComveePacket packet = ComveePacket.fromJsonString(data);
			// Result code 1 means accepted, and any other code goes to the shared error handler.
			// Parse exceptions are only printed, and the dialog is already closed.
			if (packet.getResultCode() == 1) {
				submitAllData(fromMode, 1);
			} else {
				ComveeHttpErrorControl.parseError(getActivity(), packet);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析提交的数据
	 */
	private void parseSubmitData(byte[] data, boolean fromCache) {
		try {
			ComveePacket packet = ComveePacket.fromJsonString(data);
			// Status, birthday and name are read from local settings before clearLocAllInfo runs,
			// because they are gone after it. They are saved together with "ycId" as the default
			// baby's ycpk.
			if (packet.getResultCode() == 1) {
				String strYcpk = packet.getJSONObject("body").optString(
						"ycId");
				int nStatus = SettingLocMrg
						.getLocStatus(getApplicationContext());
				String strBirthDay = SettingLocMrg
						.getLocBabyBirthday(getApplicationContext());
				String strName = SettingLocMrg
						.getLocBabyName(getApplicationContext());
				DefBabyInfo dInfo = SettingMrg
						.getDefBabyInfo(getApplicationContext());
				dInfo.setStrYcpk(strYcpk);
				dInfo.setStrStatus(nStatus);
				dInfo.setStrBabyBirthday(strBirthDay);
				dInfo.setStrBabyName(strName);
				SettingMrg.setDefBabyInfo(getApplicationContext(), dInfo);
				SettingLocMrg.clearLocAllInfo(getApplicationContext());
				((MainActivity) getActivity()).updateRightData();
				toIndex();
			} else {
				ComveeHttpErrorControl.parseError(getActivity(), packet);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFialed(int what, int errorCode) {
		// Closes the dialog for either request id, then passes the error code to the shared
		// handler.
		closeProDialog();
		ComveeHttpErrorControl.parseError(getActivity(), errorCode);
	}

	/**
	 * Reads the default baby info that parseSubmitData has just saved. It requests reminders with
	 * "2" for status 0 and "1" for any other status.
	 */
	private void toIndex() {
		((MainActivity) getActivity()).toIndexFragment(true);
		DefBabyInfo dInfo = SettingMrg.getDefBabyInfo(getApplicationContext());
		int nStatus = dInfo.getStrStatus();
		String strBirthday = dInfo.getStrBabyBirthday();
		ReqRemindList refreshRemind = ReqRemindList
				.newInstance(getApplicationContext());
		if (nStatus == 0) {
			refreshRemind.requestRemindList("2", nStatus, strBirthday);
		} else {
			refreshRemind.requestRemindList("1", nStatus, strBirthday);
		}
	}
}
