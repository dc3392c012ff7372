/*
 * Hosts the app's fragments under a bottom tab bar and picks the first screen in onCreate from
 * intent extras, the first-launch flag or stored login info. Tab clicks, business routing and
 * startup all change screens through switchFragment, which hands off to FragmentHelper. The guide
 * layout and a lazily created progress dialog are shared state for the navigator and loading
 * callbacks, and push and analytics calls follow the lifecycle.
 */
package com.dravaRia;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.baidu.android.pushservice.b_2;
import com.zentavel.fragment.FragmentHelper;
import com.zentavel.fragment.GuideFragment;
import com.zentavel.fragment.HomeFragment;
import com.zentavel.fragment.UserFragment;
import com.zentavel.fragment.ask.AskFragment;
import com.zentavel.fragment.login.LoginFragment;
import com.zentavel.fragment.more.MoreFragment;
import com.zentavel.fragment.usercenter.UserCenterFragment;
import com.zentavel.prefs.AppPrefs;
import com.zentavel.util.AppConfig;

import java.util.Timer;

import net.tsz.afinal.FinalBitmap;

import org.common.prefs.LaunchPrefs;

public class MainActivity extends FragmentActivity implements View.OnClickListener, MainNavigator, LoadingView {

	public static FinalBitmap bitmapLoader;

	/**
	 * Indexed by tab position alongside selectedIcons, so positions run from 0 to 2.
	 */
	private int[] normalIcons = new int[] { R.drawable.index,
			R.drawable.index_myhapply, R.drawable.more };

	private int[] selectedIcons = new int[] { R.drawable.index1,
			R.drawable.index_myhapply1, R.drawable.more1 };

	/**
	 * Tab whose icon is currently selected. It starts at 0, so the first selectTab call resets
	 * child 0 to its normal icon.
	 */
	private int currentIndex;

	private ViewGroup guideLayout;

	private ProgressDialog progressDialog;

	private String busiType = "";
	private String itemId = "";

	/**
	 * "0" shows home only. "1" to "3" show home and then the ask screen for itemId, with animation
	 * and the back stack. Any other value, including null, shows nothing.
	 */
	private void routeBusiness(String busiType, String itemId) {

		if ("0".equals(busiType)) {

			// 返回的首页
			switchFragment(HomeFragment.newInstance(), false, false);
		}

		if ("1".equals(busiType) || "2".equals(busiType) || "3".equals(busiType)) {

			switchFragment(HomeFragment.newInstance(), false, false);
			AskFragment fragment = AskFragment.newInstance();
			fragment.setItemId(itemId);
			switchFragment(fragment, true, true);
		}

	}

	private void initViews() {
		guideLayout = (ViewGroup) findViewById(R.id.layout_guide);

		View index = findViewById(R.id.btn_index);
		View userCenter = findViewById(R.id.btn_usercenter);
		View more = findViewById(R.id.btn_more);
		index.setOnClickListener(this);
		userCenter.setOnClickListener(this);
		more.setOnClickListener(this);
	}

	private void exitApp() {
		AppConfig.isActive = false;
		AppConfig.activeCount = 0;
		finish();
	}

	@Override
	public void showGuide() {
		guideLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void selectTab(int position) {
		// Tab icons are the guideLayout children at the same index as the icon arrays, so position
		// must be valid in both.
		ImageView oldImg = (ImageView) guideLayout.getChildAt(currentIndex);
		oldImg.setImageResource(normalIcons[currentIndex]);

		ImageView img = (ImageView) guideLayout.getChildAt(position);
		img.setImageResource(selectedIcons[position]);

		currentIndex = position;
	}

	@Override
	public final void switchFragment(Fragment fragment, boolean useAnim, boolean addToBackStack) {
		FragmentHelper.show(this, fragment, useAnim, addToBackStack);
	}

	@Override
	public void showProgress(String message) {
		// Created on first use and then reused. Outside touches cannot cancel it, and show is
		// skipped when it is already visible, so repeated calls only update the message.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		progressDialog.setMessage(message);
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	@Override
	public void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void hideGuide() {
		guideLayout.setVisibility(View.GONE);
	}

	public void initPush() {
		b_2.b(this);
		PushManager.startWork(getApplicationContext(), 0, "YOUR_PUSH_API_KEY");
	}

	int backPressCount = 0;

	/**
	 * 处理退出
	 */
	public void handleBackPress() {
		// Post-increment: the first press sees 0, so it only warns and schedules ExitTask after
		// 1000 ms. A later press while the count is above 0 exits.
		if ((backPressCount++) > 0) {
			exitApp();
		} else {
			Toast.makeText(this, "再按一次“返回”退出", Toast.LENGTH_SHORT).show();
			Timer timer = new Timer();
			timer.schedule(new ExitTask(this), 1000);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_index:
			switchFragment(HomeFragment.newInstance(), false, false);
			break;
		case R.id.btn_usercenter:
			// Logged-in users go straight to the user center. Otherwise the login screen is pushed
			// with animation onto the back stack.
			if (AppConfig.isLogin) {
				switchFragment(UserCenterFragment.newInstance(), false, false);
			} else {
				switchFragment(LoginFragment.newInstance(), true, true);
			}
			break;
		case R.id.btn_more:
			switchFragment(MoreFragment.newInstance(), false, true);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_fragment_frame);
		bitmapLoader = FinalBitmap.create(getApplicationContext(), AppConfig.cachePath);
		// Login state is cleared on every creation, before any fragment is chosen.
		AppConfig.isLogin = false;
		initViews();
		Bundle extras = getIntent().getExtras();
		// With extras, routeBusiness alone picks the screen. An unmatched busiType leaves no
		// fragment shown, and the guide and login checks are skipped.
		if (extras != null) {
			busiType = extras.getString("busiType");
			itemId = extras.getString("id");
			routeBusiness(busiType, itemId);
		} else {
			// 根据是否是首次启动，如果是的话就引导用户
			boolean isFirst = LaunchPrefs.isFirstLaunch(getApplicationContext(), "first");
			if (isFirst) {
				Fragment guide = new GuideFragment();
				switchFragment(guide, false, false);
			} else {
				// 根据是否存有用户登录信息，显示用户信息或者登录页面
				if (AppPrefs.hasLoginInfo(getApplicationContext())) {
					switchFragment(UserFragment.newInstance(), false, false);
				} else {
					switchFragment(new LoginFragment(), false, false);
				}
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// let the fragment stack handle the back key first
			boolean isConsumed = FragmentHelper.goBack(this);
			// The default key handling runs only when FragmentHelper did not consume the back key.
			if (!isConsumed) {
				return super.onKeyDown(keyCode, event);
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		com.umeng.analytics.MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onStart() {
		// The analytics event is logged before super.onStart on every start, not just the first.
		com.umeng.analytics.MobclickAgent.onEvent(this, "001");
		PushManager.a(this);
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		PushManager.b(this);
		super.onStop();
	}

}
