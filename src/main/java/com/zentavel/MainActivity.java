/*
 * Hosts one center pane between a left menu and a right menu. Touch opening is turned off, so the
 * menus open only from code. onCreate sets up the shared image loaders and the registered-user
 * flag, attaches both menus with the login screen in the center, then handles any push or reminder
 * payload in the launching intent; onNewIntent handles later payloads the same way. Every screen
 * change goes through toFragment, which also closes any open menu. The back key is offered to the
 * center fragment before default handling.
 */
package com.zentavel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.comvee.FinalBitmap;
import com.dravaRia.R;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;
import com.zentavel.ask.AskDetailFragment;
import com.zentavel.dialog.CustomProgressDialog;
import com.zentavel.framework.ActivityFragmentable;
import com.zentavel.framework.BaseFragment;
import com.zentavel.index.IndexFragment;
import com.zentavel.index.LeftFragment;
import com.zentavel.index.RightFragment;
import com.zentavel.login.UserLoginFragment;
import com.zentavel.model.DefBabyInfo;
import com.zentavel.model.RemindInfo;
import com.zentavel.more.ShareAppFragment;
import com.zentavel.more.WebFragment;
import com.zentavel.task.PrenatalTaskFragment;
import com.zentavel.tool.ParamConfig;
import com.zentavel.tool.SettingAppMrg;
import com.zentavel.tool.SettingMrg;
import com.zentavel.tool.UrlMrg;

/**
 * 主界面: 左侧菜单、右侧家庭成员菜单, 中间为各个fragment
 */
public class MainActivity extends SlidingFragmentActivity implements
		ActivityFragmentable {

	/**
	 * These are static so other screens reach the same loaders; they are reassigned on every
	 * onCreate.
	 */
	public static FinalBitmap IMG_LOADER;
	public static ImageLoader mImageLoader;

	private LeftFragment leftFragment;
	private RightFragment rightFragment;
	private CustomProgressDialog proDialog;
	private boolean isExit;
	private Handler mHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UrlMrg.checkHostAddr(this);
		IMG_LOADER = createImgLoader(getApplicationContext());
		mImageLoader = ImageLoader.getInstance();
		// ImageLoader is a process-wide singleton, so init runs only on the first onCreate, and a
		// recreated activity reuses the existing configuration.
		if (!mImageLoader.isInited()) {
			mImageLoader.init(ImageLoaderConfiguration
					.createDefault(getApplicationContext()));
		}
		// A user counts as registered only when not a tourist and holding a non-empty session id;
		// updateLeftData reads this flag to choose the menu label.
		ParamConfig.IS_REGISTER_USER = !SettingMrg
				.isTourist(getApplicationContext())
				&& !TextUtils.isEmpty(SettingMrg
						.getSessionId(getApplicationContext()));

		setContentView(R.layout.activity_main);
		setBehindContentView(R.layout.frame_left);
		SlidingMenu menu = getSlidingMenu();
		menu.setMode(SlidingMenu.LEFT_RIGHT);
		menu.setSecondaryMenu(R.layout.frame_right);
		menu.setShadowDrawable(R.drawable.shadow);
		menu.setSecondaryShadowDrawable(R.drawable.shadowright);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		// TOUCHMODE_NONE turns off swipe-to-open, so menus appear only through showLeftView or
		// other SlidingMenu calls.
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);

		leftFragment = LeftFragment.newInstance();
		rightFragment = RightFragment.newInstance();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.frame_left, leftFragment)
				.replace(R.id.frame_right, rightFragment)
				.replace(R.id.frame_center, UserLoginFragment.newInstance(1))
				.commit();
		// Runs the commit above at once, so both menu fragments and the login screen are in place
		// before toBusiness may replace the center.
		getSupportFragmentManager().executePendingTransactions();
		toBusiness(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this newest payload instead of the
		// launching one.
		setIntent(intent);
		toBusiness(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/** 推送、提醒打开时带来的业务 */
	private void toBusiness(Intent intent) {
		// busiType picks the target: 1 to 3 open a question detail for id, 5000 a task detail for
		// the "remind" extra, 5001 vouchers and 5002 sharing. Any other type opens url in a web
		// page when url is present, and nothing happens otherwise.
		String busiType = intent.getStringExtra("busiType");
		if (TextUtils.isEmpty(busiType)) {
			return;
		}
		String id = intent.getStringExtra("id");
		String url = intent.getStringExtra("url");
		if ("1".equals(busiType) || "2".equals(busiType)
				|| "3".equals(busiType)) {
			AskDetailFragment frag = AskDetailFragment.newInstance();
			frag.setQeustionId(id);
			toFragment(frag, true, true);
		} else if ("5000".equals(busiType)) {
			// 提醒：打开提醒对应的任务详情，返回时回到任务列表
			DefBabyInfo baby = SettingMrg.getDefBabyInfo(this);
			PrenatalTaskFragment frag = PrenatalTaskFragment.newInstance();
			frag.setRemindInfo((RemindInfo) intent.getSerializableExtra("remind"),
					baby.getStrStatus(), baby.getStrBabyBirthday(), true, true);
			frag.setCacheNeedInfo(baby.getStrYcpk(), baby.getStrBabyName());
			toFragment(frag, true, true);
		} else if ("5001".equals(busiType)) {
			toVoucherInfo(true, true, false);
		} else if ("5002".equals(busiType)) {
			toFragment(ShareAppFragment.newInstance(false), true, true);
		} else if (!TextUtils.isEmpty(url)) {
			toFragment(WebFragment.newInstance(
					intent.getStringExtra("webTitle"), url, true, false),
					true, true);
		}
	}

	public static FinalBitmap createImgLoader(Context cxt) {
		return FinalBitmap.create(cxt, ParamConfig.strImgPath);
	}

	@Override
	public void toFragment(Fragment f, boolean isFragment, boolean animate) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// The four animations cover enter and exit, plus the reverse pair used when the back stack
		// pops.
		if (animate) {
			ft.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out,
					R.anim.push_right_in, R.anim.push_right_out);
		}
		ft.replace(R.id.frame_center, f);
		// Only with isFragment is the change put on the back stack, so back returns to the
		// previous screen; otherwise the old screen is simply replaced.
		if (isFragment) {
			ft.addToBackStack(null);
		}
		// commitAllowingStateLoss lets this run after the activity's state has been saved, for
		// example from onNewIntent, instead of throwing.
		ft.commitAllowingStateLoss();
		getSlidingMenu().showContent();
	}

	/** 回到首页 */
	public void toIndexFragment(boolean refresh) {
		FragmentManager fm = getSupportFragmentManager();
		// Popping with a null name and POP_BACK_STACK_INCLUSIVE removes every back-stack entry, so
		// nothing earlier is left behind the new home screen.
		fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		// 总是新建首页：切换默认宝宝后菜单马上以 false 调用这里
		fm.beginTransaction()
				.replace(R.id.frame_center, IndexFragment.newInstance())
				.commitAllowingStateLoss();
		getSlidingMenu().showContent();
	}

	public boolean isIndexFragment() {
		return getSupportFragmentManager().findFragmentById(R.id.frame_center) instanceof IndexFragment;
	}

	public void updateLeftData() {
		// The label follows ParamConfig.IS_REGISTER_USER, so call this after the login state
		// changes.
		leftFragment.setLoginStatus(ParamConfig.IS_REGISTER_USER ? "退     出"
				: "注册/登录");
	}

	public void updateRightData() {
		rightFragment.refreshRightData();
	}

	public RightFragment getRgithFragment() {
		return rightFragment;
	}

	public void closeLeft() {
		if (getSlidingMenu().isMenuShowing()) {
			getSlidingMenu().showContent();
		}
	}

	public void closeRight() {
		if (getSlidingMenu().isSecondaryMenuShowing()) {
			getSlidingMenu().showContent();
		}
	}

	public void showLeftView() {
		getSlidingMenu().showMenu();
	}

	public void startPush() {
		PushManager.startWork(getApplicationContext(),
				PushConstants.LOGIN_TYPE_API_KEY, ParamConfig.API_KEY);
	}

	/** 再按一次退出 */
	public void tryExit() {
		// A second call before the posted Runnable clears isExit 2000 ms later finishes the
		// activity; after that delay the cycle starts over.
		if (isExit) {
			finish();
			return;
		}
		isExit = true;
		Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				isExit = false;
			}
		}, 2000);
	}

	/** 专属服务 */
	public void toServiceInfo(boolean goBackOnWeb, boolean isFragment,
			boolean sliding, int leftImgRes) {
		WebFragment frag = WebFragment.newInstance("专属服务",
				SettingAppMrg.getConfig(this, "service"), goBackOnWeb, sliding);
		frag.setFromService(true);
		frag.setRightBtn(1000, "开通");
		// Zero keeps the WebFragment's own left button.
		if (leftImgRes != 0) {
			frag.setLeftButton(leftImgRes);
		}
		toFragment(frag, isFragment, true);
	}

	/** 代金券 */
	public void toVoucherInfo(boolean goBackOnWeb, boolean isFragment,
			boolean sliding) {
		// The current session id is appended as a query parameter, so the voucher page sees the
		// logged-in user.
		String url = SettingAppMrg.getConfig(this, "voucher") + "?sessionID="
				+ SettingMrg.getSessionId(this);
		toFragment(WebFragment.newInstance("代金券", url, goBackOnWeb, sliding),
				isFragment, true);
	}

	/** 会员套餐 */
	public void toPackageVipInfo(boolean goBackOnWeb, boolean isFragment,
			boolean sliding, String mobile, String isMember) {
		String url = SettingAppMrg.getConfig(this, "vip") + "?mobile="
				+ mobile + "&isMember=" + isMember + "&sessionID="
				+ SettingMrg.getSessionId(this);
		WebFragment frag = WebFragment.newInstance("会员套餐", url, goBackOnWeb,
				sliding);
		frag.setRightBtn(1000, "开通");
		toFragment(frag, isFragment, true);
	}

	@Override
	public void showProgressDialog(String s) {
		// The dialog is created once and reused; later calls only swap the message.
		if (proDialog == null) {
			proDialog = CustomProgressDialog.createDialog(this);
		}
		proDialog.setMessage(s);
		proDialog.show();
	}

	@Override
	public void closeProgressDialog() {
		// Does nothing if the dialog was never created or is already hidden, so it may be called
		// at any time.
		if (proDialog != null && proDialog.isShowing()) {
			proDialog.dismiss();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Fragment f = getSupportFragmentManager().findFragmentById(
					R.id.frame_center);
			// The center fragment gets the first chance. If its onBackPress returns true the key
			// is consumed; otherwise the activity's default back handling runs, such as popping
			// the back stack.
			if (f instanceof BaseFragment && ((BaseFragment) f).onBackPress()) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
