/*
 * Shows the first registration screen, where the user picks one of two registration paths or, when
 * opened in mode 1, goes to login. onCreateView reads the fromWhere argument set by newInstance.
 * It then runs init, which wires the buttons to the single onClick handler and, depending on flags
 * stored through SettingAppMrg, shows overlays whose text comes from stored config keys.
 * Dismissing an overlay writes its flag back so init skips it on later opens. setRegInfo has
 * effect only if called before the view is created, because initAnimViewReg reads nType during
 * init.
 */
package com.zentavel.registration;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentavel.MainActivity;
import com.zentavel.widget.CustomAcessDialog;
import com.zentavel.framework.BaseFragment;
import com.zentavel.login.UserLoginFragment;
import com.zentavel.tool.ParamConfig;
import com.zentavel.tool.SettingAppMrg;
import com.dravaRia.R;

public class FirstRegisterFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Entry mode read from the fromWhere argument; onClick only forwards the values 1 to 4, so for
	 * any other value the two path buttons do nothing.
	 */
	private int fromMode;
	private View animView;
	private View animView2;
	private View animView3;
	/**
	 * Chooses the overlay text in initAnimViewReg: 1 uses the inviteInfo config, any other value
	 * uses keeper3.
	 */
	private int nType = 0;

	/**
	 * The mode travels in the argument bundle, so it is read back from there in onCreateView
	 * rather than kept only in a field.
	 */
	public static FirstRegisterFragment newInstance(int fromMode) {
		FirstRegisterFragment fragment = new FirstRegisterFragment();
		Bundle b = new Bundle();
		b.putInt("fromWhere", fromMode);
		fragment.setArguments(b);
		return fragment;
	}

	public void setRegInfo(int i) {
		nType = i;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		((MainActivity) getActivity()).getSlidingMenu().setTouchModeAbove(2);

		// The view is inflated and fromMode read before init runs, because init hides the login
		// button and onClick routes clicks by that mode.
		mRoot = inflater.inflate(R.layout.firstregister, container, false);
		Bundle b = getArguments();
		// Relies on the fragment having been built through newInstance; without arguments b would
		// be null.
		fromMode = b.getInt("fromWhere");
		init();
		return mRoot;
	}

	protected void init() {

		View btnBaby = findViewById(R.id.firstbaby);
		View btnPregnant = findViewById(R.id.firsting);
		View btnToLogin = findViewById(R.id.btn_tologin);
		btnBaby.setOnClickListener(this);
		btnPregnant.setOnClickListener(this);
		btnToLogin.setOnClickListener(this);

		// Only mode 1 keeps the link to the login screen.
		if (fromMode != 1) {
			btnToLogin.setVisibility(View.GONE);
		}

		// A flag value of 1 means the overlay is still due; dismissal stores 0 for first open and
		// 2 for registration, so these checks fail on later visits.
		if (SettingAppMrg.getFirstOpen(getApplicationContext()) == 1) {
			// Both first-open overlays are wired here, but only the first is made visible; the
			// second is revealed when btn_experise is clicked.
			initAnimView();
			initAnimViewB();
		}

		if (SettingAppMrg.getFirstReg(getApplicationContext()) == 1) {
			initAnimViewReg();
		}
	}

	// 初始化主界面上面的图片事件
	private void initAnimView() {

		animView = findViewById(R.id.anim_layout);
		animView.setVisibility(View.VISIBLE);
		animView.setOnClickListener(this);

		View vClose = findViewById(R.id.iv_close);
		vClose.setOnClickListener(this);
		TextView tvBody = (TextView) findViewById(R.id.tv_dialog_body);

		String strMsg = SettingAppMrg.getConfig(getApplicationContext(),
				"keeper1");
		// An empty or missing config value keeps the text already in the layout.
		if (!TextUtils.isEmpty(strMsg)) {
			tvBody.setText(strMsg);
		}

		View btnExperise = findViewById(R.id.btn_experise);
		btnExperise.setOnClickListener(this);

		View btnRegedit = findViewById(R.id.btn_regedit);
		btnRegedit.setOnClickListener(this);
	}

	// 初始化 生育保姆 界面图片事件
	private void initAnimViewB() {

		animView2 = findViewById(R.id.anim_layout_b);
		// Visibility is left as the layout sets it; onClick makes this view visible.
		animView2.setOnClickListener(this);

		View vClose = findViewById(R.id.iv_close_b);
		vClose.setOnClickListener(this);
		TextView tvBody = (TextView) findViewById(R.id.tv_dialog_body_b);

		String strMsg = SettingAppMrg.getConfig(getApplicationContext(),
				"keeper2");
		if (!TextUtils.isEmpty(strMsg)) {
			tvBody.setText(strMsg);
		}

		View btnExperise = findViewById(R.id.btn_experise_b);
		btnExperise.setOnClickListener(this);
	}

	// 初始化注册界面推广图片事件
	private void initAnimViewReg() {

		animView3 = findViewById(R.id.anim_layout_c);
		animView3.setVisibility(View.VISIBLE);
		animView3.setOnClickListener(this);

		View vClose = findViewById(R.id.iv_close_c);
		vClose.setOnClickListener(this);
		TextView tvBody = (TextView) findViewById(R.id.tv_dialog_body_c);

		String strMsg;
		if (nType == 1) {
			strMsg = SettingAppMrg.getConfig(getApplicationContext(),
					"inviteInfo");
		} else {
			strMsg = SettingAppMrg.getConfig(getApplicationContext(),
					"keeper3");
		}
		if (!TextUtils.isEmpty(strMsg)) {
			tvBody.setText(strMsg);
		}

		View btnExperise = findViewById(R.id.btn_experise_c);
		btnExperise.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each branch passes fromMode through with a second argument of 2; for example, fromMode 3
		// opens HasBabyRegFragment.newInstance(3, 2).
		case R.id.firstbaby:
			if (fromMode == 1) {
				toFragment(HasBabyRegFragment.newInstance(1, 2), true, true);
			} else if (fromMode == 2) {
				toFragment(HasBabyRegFragment.newInstance(2, 2), true, true);
			} else if (fromMode == 3) {
				toFragment(HasBabyRegFragment.newInstance(3, 2), true, true);
			} else if (fromMode == 4) {
				toFragment(HasBabyRegFragment.newInstance(4, 2), true, true);
			}
			break;
		case R.id.firsting:
			if (fromMode == 1) {
				toFragment(UnHasBabyRegFragment.newInstance(1, 2), true, true);
			} else if (fromMode == 2) {
				toFragment(UnHasBabyRegFragment.newInstance(2, 2), true, true);
			} else if (fromMode == 3) {
				toFragment(UnHasBabyRegFragment.newInstance(3, 2), true, true);
			} else if (fromMode == 4) {
				toFragment(UnHasBabyRegFragment.newInstance(4, 2), true, true);
			}
			break;
		case R.id.btn_tologin:
			// If the user is already registered, a toast is shown and no navigation happens.
			if (ParamConfig.IS_REGISTER_USER) {
				showToast("亲爱的，你已经登录了，就别再登录了!");
				break;
			}
			toLoginFragment();
			break;
		// Both the close icon and the button on the registration overlay store 2 for the first-reg
		// flag, so the check in init against 1 stays false afterwards.
		case R.id.iv_close_c:
			if (animView3 != null) {
				animView3.setVisibility(View.GONE);
				SettingAppMrg.setFirstReg(getApplicationContext(), 2);
			}
			break;
		case R.id.btn_experise_c:
			if (animView3 != null) {
				animView3.setVisibility(View.GONE);
				SettingAppMrg.setFirstReg(getApplicationContext(), 2);
			}
			break;
		case R.id.iv_close_b:
			if (animView2 != null) {
				animView2.setVisibility(View.GONE);
				SettingAppMrg.setFirstOpen(getApplicationContext(), 0);
			}
			break;
		case R.id.btn_experise_b:
			if (animView2 != null) {
				animView2.setVisibility(View.GONE);
				SettingAppMrg.setFirstOpen(getApplicationContext(), 0);
			}
			break;

		case R.id.iv_close:
			if (animView != null) {
				animView.setVisibility(View.GONE);
				SettingAppMrg.setFirstOpen(getApplicationContext(), 0);

			}
			break;
		// Hides the first overlay, clears the first-open flag, then reveals the second one;
		// animView2 is assigned only in initAnimViewB, which runs in the same first-open case.
		case R.id.btn_experise:
			if (animView != null) {
				animView.setVisibility(View.GONE);
				SettingAppMrg.setFirstOpen(getApplicationContext(), 0);

			}

			if (animView2 != null) {
				animView2.setVisibility(View.VISIBLE);

			}
			break;
		// Unlike btn_tologin, this path skips the IS_REGISTER_USER check, and it clears the
		// first-open flag only after starting navigation.
		case R.id.btn_regedit:
			toLoginFragment();

			SettingAppMrg.setFirstOpen(getApplicationContext(), 0);

			break;
		}

	}

	/**
	 * Builds a confirmation dialog whose positive button finishes MainActivity, while the close
	 * icon and the negative button only dismiss the dialog.
	 */
	private void firstRegDialog(Context context) {
		CustomAcessDialog.Builder builder = new CustomAcessDialog.Builder(context);
		builder.setTitle("提示");
		builder.setMessage("亲，您确定要退出软件吗？");
		builder.setOnShowClosePic(true);
		builder.setOnClosePicListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				((MainActivity) getActivity()).finish();
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void toLoginFragment() {
		toFragment(UserLoginFragment.newInstance(2), true, true);
	}

	/**
	 * Always reports the back press as handled: mode 3 returns to the index screen, and any other
	 * mode asks the activity to exit.
	 */
	@Override
	public boolean onBackPress() {
		if (fromMode == 3) {
			((MainActivity) getActivity()).toIndexFragment(true);
		} else {
			((MainActivity) getActivity()).tryExit();
		}
		return true;
	}
}
