/*
 * Backs a side drawer menu: once the layout is inflated, seven buttons share one click handler.
 * That handler either drives the host activity or opens another fragment. Every cast assumes the
 * host is a MainActivity. The global registration flag sets the login button's label and the mode
 * passed to the login screen. As an HTTP listener, it closes the progress dialog on every result,
 * turns a success tagged 2 into a URL that opens a web page, and sends failures to the shared
 * error handler.
 */
package com.zentavel.index;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zentavel.MainActivity;
import com.zentavel.framework.BaseFragment;
import com.zentavel.http.ComveeHttpErrorControl;
import com.zentavel.http.ComveePacket;
import com.zentavel.http.OnHttpListener;
import com.zentavel.login.UserLoginFragment;
import com.zentavel.more.MoreFragment;
import com.zentavel.more.ShareAppFragment;
import com.zentavel.more.WebFragment;
import com.zentavel.tool.ParamConfig;
import com.dravaRia.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class LeftFragment extends BaseFragment implements View.OnClickListener,
		OnHttpListener {

	private Button btnUnLogin;

	public static LeftFragment newInstance() {
		LeftFragment fragment = new LeftFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRoot = inflater.inflate(R.layout.fragment_left, container, false);
		// init() runs only after mRoot holds the inflated layout, so its button lookups have views
		// to find.
		init();
		return mRoot;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	private void init() {
		View btnIndex = findViewById(R.id.btn_index);
		View btnComvee = findViewById(R.id.btn_comvee);
		View btnMore = findViewById(R.id.btn_more);
		View btnAssess = findViewById(R.id.btn_assess);
		// Kept as a field, unlike the other buttons, so setLoginStatus can relabel it after
		// creation.
		btnUnLogin = (Button) findViewById(R.id.btn_unregist);
		View btnIntroApp = findViewById(R.id.btn_intro_app);
		View btnService = findViewById(R.id.btn_service);
		btnIndex.setOnClickListener(this);
		btnComvee.setOnClickListener(this);
		btnIntroApp.setOnClickListener(this);
		btnService.setOnClickListener(this);
		btnUnLogin.setOnClickListener(this);
		btnMore.setOnClickListener(this);
		btnAssess.setOnClickListener(this);

		// 用户登录设置
		if (ParamConfig.IS_REGISTER_USER) {
			setLoginStatus("退     出");
		} else {
			setLoginStatus("注册/登录");
		}
	}

	private void toAsses() {
		try {
            MobclickAgent.onEvent(getActivity(), "505-Evaluate");
            // Opens the app's store page by package name. If no installed app handles the market
            // URI, startActivity throws, and the catch shows a centered toast instead of crashing.
            Intent intent_fivescore = new Intent(
                    Intent.ACTION_VIEW);
            intent_fivescore.setData(Uri.parse("market://details?id="
                    + getActivity().getPackageName()));
            startActivity(intent_fivescore);
        } catch (Exception e) {
            e.printStackTrace();
            showToast("该市场暂未收录", Gravity.CENTER);
        }
	}

	public void setLoginStatus(String str) {
		// Does nothing if called before onCreateView has set the button.
		if (btnUnLogin != null) {
			btnUnLogin.setText(str);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_index:
			// 判断是否是首页,如果是,直接关闭抽屉,如果不是就跳入首页
			if (((MainActivity) getActivity()).isIndexFragment()) {
				((MainActivity) getActivity()).toggle();
			} else {
				((MainActivity) getActivity()).toIndexFragment(false);
			}
			break;
		case R.id.btn_comvee:// 关闭菜单
			((MainActivity) getActivity()).closeLeft();
			break;
		case R.id.btn_intro_app:
			toIntroApp();
			break;
		case R.id.btn_service:
			toService();
			break;
		case R.id.btn_assess:
			toAsses();
			break;
		case R.id.btn_more:
			toMore();
			break;
		case R.id.btn_unregist:
			toUnLogin();
			break;
		default:
			break;
		}
	}

	/** 更多中心 */
	private void toMore() {
		toFragment(MoreFragment.newInstance(), true, false);
	}

	private void toService() {
		MobclickAgent.onEvent(getActivity(), "504-VIP");
		((MainActivity) getActivity()).toServiceInfo(true, false, true,
				R.drawable.button_indextop_left);
	}

	private void toIntroApp() {
		MobclickAgent.onEvent(getActivity(), "506-visit");
		toFragment(ShareAppFragment.newInstance(false), true, false);
	}

	private void toUnLogin() {
		// The image cache on disk is cleared on both branches, before the login screen opens.
		MainActivity.createImgLoader(getApplicationContext())
				.clearDiskCache();
		
		// 如果是已登录状态
		if (ParamConfig.IS_REGISTER_USER) {
			toFragment(UserLoginFragment.newInstance(3), false, false);
		} else {
			toFragment(UserLoginFragment.newInstance(4), false, false);
		}
	}

	@Override
	public void onSussece(int what, byte[] b, boolean fromCache) {
		// The dialog is closed before dispatching, so it is dismissed whatever the request tag is.
		closeProDialog();
		switch (what) {
		// Only tag 2 is handled; any other tag is dropped after the dialog closes.
		case 2:
			parseReview(b, fromCache);
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("unused")
	private void parseService(byte[] b, boolean fromCache) {
		try {
			ComveePacket packet = ComveePacket.fromJsonString(b);
			if (packet.getResultCode() == 1) {
				MobclickAgent.onEvent(mContext, "401_VIP");
				JSONObject jsonBody = packet.getJSONObject("body");
				jsonBody.optString("isVip");
				jsonBody.optString("statu");
				jsonBody.optJSONArray("list");
			} else {
				ComveeHttpErrorControl.parseError(getActivity(), packet);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void parseReview(byte[] b, boolean fromCache) {
		try {
			ComveePacket packet = ComveePacket.fromJsonString(b);
			// The body is read before the result code is checked. Any exception from parsing or
			// from a missing url field is caught and only printed.
			JSONObject jsonObjs = packet.getJSONObject("body");
			if (packet.getResultCode() == 1) {
				String url = jsonObjs.getString("url");
				WebFragment webFragment = WebFragment.newInstance("成长测评", url,
						false, true);
				// The web page opens with a fixed title and the flags false and true.
				toFragment(webFragment, true, false);
			} else {
				ComveeHttpErrorControl.parseError(getActivity(), packet);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFialed(int what, int errorCode) {
		closeProDialog();
		// Every failure goes to the shared handler with just its error code, whatever the request
		// tag.
		ComveeHttpErrorControl.parseError(getActivity(), errorCode);
	}

}
