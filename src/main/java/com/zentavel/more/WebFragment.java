/*
 * Hosts a web page in a WebView and bridges that page to native screens, device data, sharing and
 * two server requests. newInstance stores the title and start URL as arguments and records the
 * newest instance statically. onCreateView reads the arguments, saves the start URL without its
 * .html tail under a shared setting, builds the title bar and calls init to configure and load the
 * WebView. The page calls JSClient methods through the "js" object; some open fragments directly,
 * others send requests whose replies return through onSussece, keyed by a request number.
 * onBackPress compares the current page with the saved start page to choose between web history
 * and leaving the fragment.
 */
package com.zentavel.more;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.zentavel.MainActivity;
import com.zentavel.ask.AskQuestionFragment;
import com.zentavel.curve.CurveAddFdataFragment;
import com.zentavel.curve.CurveAddSdataFragment;
import com.zentavel.curve.CurveAddTdataFragment;
import com.zentavel.curve.CurveHistoryFragment;
import com.zentavel.widget.CustomAcessDialog;
import com.zentavel.expert.ExpertListFragment;
import com.zentavel.framework.BaseFragment;
import com.zentavel.framework.FragmentMrg;
import com.zentavel.http.ComveeHttp;
import com.zentavel.http.ComveeHttpErrorControl;
import com.zentavel.http.ComveePacket;
import com.zentavel.http.OnHttpListener;
import com.zentavel.index.IndexFragment;
import com.zentavel.login.UserLoginFragment;
import com.zentavel.model.DefBabyInfo;
import com.zentavel.model.TaskListInfo;
import com.zentavel.tool.ParamConfig;
import com.zentavel.tool.SettingMrg;
import com.zentavel.tool.UrlMrg;
import com.zentavel.util.BabyGrowUtil;
import com.zentavel.util.ShareUtil;
import com.zentavel.weibo.OnekeyShare;
import com.zentavel.weibo.ShareContentCustomizeCallback;
import com.zentavel.widget.TitleBarView;
import com.dravaRia.R;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements ShareContentCustomizeCallback so onShare can rewrite share text per platform, and
 * OnHttpListener to receive the replies to requestPregnantLogList (2) and requestShareSuccess (1).
 */
@SuppressLint("JavascriptInterface")
public class WebFragment extends BaseFragment implements OnClickListener,
		OnHttpListener, ShareContentCustomizeCallback {

	private WebView mWebView;
	private ProgressBar mBar;
	private RelativeLayout layout;
	/**
	 * Set only through newInstance; when true, the left title button toggles the MainActivity menu
	 * and back shows its left view instead of navigating.
	 */
	private boolean isSliding = false;
	/**
	 * When true, back steps one page in web history; when false, goIndexWeb jumps to the first
	 * history entry.
	 */
	private boolean goBackOnWeb = false;

	/**
	 * Holds the instance most recently built by newInstance; toShare passes it as the share
	 * callback, so that instance's onShare customizes the text.
	 */
	private static WebFragment webFragment = null;

	private String url;
	private String title;

	/**
	 * strText and nType are read only in onCreateView and onClick, so setRightBtn must be called
	 * before the view is created for the right button to appear.
	 */
	private String strText = "";
	private int nType = 0;
	/**
	 * Zero means the default back icon is used for the left button.
	 */
	private int imgRes = 0;

	/**
	 * Built by initPopuptWindow; each dialog listener dismisses whatever dialog this field holds
	 * at click time, so a second popup replaces the one they close.
	 */
	private Dialog Dialog;

	/**
	 * Checked in onBackPress after isSliding: when true, back leaves the fragment without looking
	 * at web history.
	 */
	private boolean backToPreFrag = false;
	
	/**
	 * Selects the onBackPress branch that opens IndexFragment when the WebView has no history to
	 * go back to.
	 */
	private boolean fromService = false;

	public void setBackToPreFragment(boolean b) {
		backToPreFrag = b;
	}
	public void setFromService(boolean b){
		fromService = b;
	}

	private void setGoBackOnWeb(boolean b) {
		goBackOnWeb = b;
	}

	private void setSliding(boolean b) {
		isSliding = b;
	}

	/**
	 * A type of 1000 makes the right button open the payment fragment, and 2000 makes it reset and
	 * reload the start URL; other values give a button that does nothing.
	 */
	public void setRightBtn(int type, String text) {
		nType = type;
		strText = text;
	}

	public void setLeftButton(int imgRes) {
		this.imgRes = imgRes;
	}

	/**
	 * Only an unread task (isRead "0") is marked read and has its cached homepage reply dropped;
	 * the key is plain concatenation, so "ab", "cd" and status 2 give INDEX_HOMEPAGE followed by
	 * "abcd2". mTaskInfo must not be null.
	 */
	public void clearIndexTaskCache(TaskListInfo mTaskInfo, String strYcpk,
			String strBirthday, int nStatus) {
		String isRead = mTaskInfo.getIsRead();
		if (!TextUtils.isEmpty(isRead) && isRead.equals("0")) {
			mTaskInfo.setIsRead("1");
			ComveeHttp.clearCache(getApplicationContext(), UrlMrg.INDEX_HOMEPAGE
					+ strYcpk + strBirthday + nStatus);
		}
	}

	/**
	 * Per-instance flags are set directly on the new object, while title and URL go into the
	 * argument Bundle read by onCreateView.
	 */
	public static WebFragment newInstance(String title, String url,
			boolean goBackOnWeb, boolean sliding) {

		WebFragment frag = new WebFragment();

		webFragment = frag;

		frag.setSliding(sliding);
		frag.setGoBackOnWeb(goBackOnWeb);

		Bundle bundle = new Bundle();

		bundle.putString("url", url);
		bundle.putString("title", title);
		frag.setArguments(bundle);

		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRoot = inflater.inflate(R.layout.fragment_web, container, false);

		url = getArguments().getString("url");
		title = getArguments().getString("title");

		Log.i("URL", url);

		// Stored stripped of its .html tail so onBackPress can compare it with the current page
		// the same way; the key is shared, so a WebFragment whose view is created later overwrites
		// it.
		SettingMrg.setStrContent(getApplicationContext(), "first_web_page",
				getUrlStr(url));

		TitleBarView mTitleBar = (TitleBarView)findViewById(R.id.layout_top);
        mTitleBar.setTitle(title);
        
        // A left icon set through setLeftButton replaces the default back icon, but the button
        // still behaves as described in onClick.
        if(imgRes != 0){
			mTitleBar.setLeftButton(imgRes, 0, this);
		}else {
			mTitleBar.setLeftButton(R.drawable.button_back, 0, this);
		}
         
        if (!TextUtils.isEmpty(strText)) {
			mTitleBar.setRightButtonText(strText, this);
		}

		// init runs after url is read because it loads that URL and the link handler compares each
		// link against it.
		init();
		return mRoot;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

	}

	@Override
	public void onDetach() {
		super.onDetach();
		// The WebView is removed from its parent before destroy, and the field is nulled so
		// onClick and onBackPress, which check for null, leave it alone afterwards.
		if (mWebView != null) {
			mWebView.removeAllViews();
			mWebView.clearCache(true);
			mWebView.clearHistory();
			mWebView.destroyDrawingCache();
			layout.removeView(mWebView);
			mWebView.destroy();
			mWebView = null;
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void init() {
		mBar = (ProgressBar) findViewById(R.id.pro_loading);
		mBar.setProgress(0);

		layout = (RelativeLayout) findViewById(R.id.layout_webview);
		mWebView = (WebView) findViewById(R.id.web);
		mWebView.setVisibility(View.VISIBLE);

		WebSettings setings = mWebView.getSettings();
		// File access, script-opened windows and JavaScript are enabled because the page drives
		// the app through the js bridge.
		setings.setAllowFileAccess(true);
		setings.setJavaScriptCanOpenWindowsAutomatically(true);
		setings.setJavaScriptEnabled(true);

		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		// 供页面中的js调用的接口
		mWebView.addJavascriptInterface(new JSClient(), "js");

		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// The bar shows while loading and hides at exactly 100; the progress value is
				// updated in both cases.
				if (newProgress < 100) {
					mBar.setVisibility(View.VISIBLE);
				} else if (newProgress == 100) {
					mBar.setVisibility(View.GONE);
				}

				mBar.setProgress(newProgress);
			}
		});

		WebViewClient wvClient = new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Uri target = Uri.parse(url);
				Uri start = Uri.parse(WebFragment.this.url);
				if (TextUtils.equals(start.getScheme(), target.getScheme())
						&& TextUtils.equals(start.getHost(), target.getHost())) {
					mWebView.loadUrl(url);
				} else {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, target));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Returning true in both branches means the WebView never follows a link by
				// itself; in-app navigation goes only through the explicit loadUrl.
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

			}
		};
		mWebView.setWebViewClient(wvClient);
		mWebView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
					// Requesting focus on touch lets page fields receive focus; returning false
					// leaves the event to the WebView's normal handling.
					if (!v.hasFocus()) {
						v.requestFocus();
					}
					break;
				}
				return false;
			}
		});

		mWebView.loadUrl(url);

	}

	private void goIndexWeb() {
		// getCurrentIndex is the position in history, so index 3 gives goBackOrForward(-3),
		// landing on entry 0, the first page loaded.
		WebBackForwardList mWebBackForwardList = mWebView.copyBackForwardList();
		int indexCount = mWebBackForwardList.getCurrentIndex();
		if (indexCount <= 0) {
			mWebView.goBack();
		} else {
			mWebView.goBackOrForward(-indexCount);
		}
	}

	// 按键响应，在WebView中查看网页时，按返回键的时候按浏览历史退回,如果不做此项处理则整个WebView退出了
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack(); // goBack()表示返回WebView的上一页面
			return true;
		}

		// Without web history the key is passed to the activity, which handles it as it would
		// without this fragment.
		return getActivity().onKeyDown(keyCode, event);
	}

	public class JSClient {

		private static final int RESULT_RREFRUSH = 0x1;

		@SuppressWarnings("unused")
		@JavascriptInterface
		public void toPageLishijilu() {
			toFragment(CurveHistoryFragment.newInstance(), true, true);
		}

		@SuppressWarnings("unused")
		@JavascriptInterface
		public void toPageChengzhangceping() {
			// Status 0 opens the first data-entry screen at once; status 1 asks the server for the
			// log list and picks the next screen in parseLogListInfo; other values do nothing.
			int status = SettingMrg.getDefBabyInfo(getApplicationContext())
					.getStrStatus();
			if (status == 0) {
				CurveAddFdataFragment cff = CurveAddFdataFragment.newInstance();
				cff.isToShareFrag(true);
				cff.setTitle("成长测评");
				toFragment(cff, true, true);

			} else if (status == 1) {
				requestPregnantLogList(SettingMrg.getDefBabyInfo(
						getApplicationContext()).getStrYcpk());
			}

		}
		
		@SuppressWarnings("unused")
		@JavascriptInterface
		public void inviteShare(){
			// Unregistered users are sent to the login screen instead of the share screen.
			if (ParamConfig.IS_REGISTER_USER) {
				ShareAppFragment share = ShareAppFragment.newInstance(false);
				toFragment(share, true, true);
			} else {
				toFragment(UserLoginFragment.newInstance(2), true, true);
			}
		}

		@JavascriptInterface
		public void toLogin() {
			toFragment(UserLoginFragment.newInstance(2), true, true);
		}
		
		@SuppressWarnings("unused")
		@JavascriptInterface
		public void openAliPay(){
			// The analytics event is recorded before the registration check, so it counts taps by
			// unregistered users too.
			MobclickAgent.onEvent(getActivity(), "504-VIP-Open");
			if (ParamConfig.IS_REGISTER_USER) {
				AliPayFragment pay = AliPayFragment.newInstance();
				pay.setAfterPayToIndex(true);
				toFragment(pay, true, true);
			}else{
				toFragment(UserLoginFragment.newInstance(2), true, true);
			}
			
		}

		@JavascriptInterface
		public String getIMEI() {
			TelephonyManager tm = (TelephonyManager) getApplicationContext()
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Returns whatever TelephonyManager reports for the device; the page receives null
			// when the platform has no value.
			return tm.getDeviceId();
		}

		@JavascriptInterface
		public String getIMSI() {
			TelephonyManager tm = (TelephonyManager) getApplicationContext()
					.getSystemService(Context.TELEPHONY_SERVICE);
			return tm.getSubscriberId();
		}

		@SuppressWarnings("unused")
		@JavascriptInterface
		public void close(String resulteCode) {
			System.out.println("---->close<-----");

			int result = getInt(resulteCode);

			// Every parsed code, including the -12306 returned for unparsable text, takes the
			// default branch, so close("3") and close("x") both pop this fragment.
			switch (result) {
			default:
				FragmentMrg.toBack(WebFragment.this);
			}
		}

		@SuppressWarnings("unused")
		@JavascriptInterface
		public void callbackSucces(String resultCode, String msg) {

		}

		@SuppressWarnings("unused")
		@JavascriptInterface
		public void callbackFail(String resultCode, String msg) {

		}

		@SuppressWarnings("unused")
		@JavascriptInterface
		public void sendSMS(String phoneNum, String content) {
			MobclickAgent.onEvent(getActivity(), "402-OrderVip");
			// The smsto: URI carries the number and the sms_body extra fills the message, so
			// ACTION_SENDTO opens an SMS composer ready to send.
			Uri uri = Uri.parse(String.format("smsto:%s", phoneNum));
			Intent it = new Intent(Intent.ACTION_SENDTO, uri);
			it.putExtra("sms_body", content);
			startActivity(it);
		}

		@SuppressWarnings("unused")
		@JavascriptInterface
		public void showAlert(String title, String msg) {
			new CustomAcessDialog.Builder(getActivity()).setTitle(title)
					.setMessage(msg).setPositiveButton("确定", null).create()
					.show();
		}
		
		@SuppressWarnings("unused")
		@JavascriptInterface
		public void toDocSuggest(String strSuggest){
			MobclickAgent.onEvent(getActivity(), "110-LoadSuggestion");
			initPopuptWindow(strSuggest);
		}

		@SuppressWarnings("unused")
		@JavascriptInterface
		public void callPhone(String phoneNum) {
			// ACTION_CALL starts the call without a dialer confirmation, which Android allows only
			// with the CALL_PHONE permission; otherwise startActivity throws SecurityException.
			Intent intent=new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+phoneNum));
			getActivity().startActivity(intent);
		}

		@JavascriptInterface
		public String getAppVersionName() {
			// Stays null if the package lookup fails, so the page must handle a null result.
			String versionName = null;
			try {
				String packageName = getActivity().getPackageName();
				PackageInfo pi = getActivity().getPackageManager().getPackageInfo(packageName, 0);
				versionName = pi.versionName;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return versionName;
		}

		@JavascriptInterface
		public int getAppVersionCode() {
			// Stays 0 if the package lookup fails.
			int version = 0;

			try {
				PackageInfo pi = getApplicationContext().getPackageManager()
						.getPackageInfo(getActivity().getPackageName(), 0);
				version = pi.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			return version;
		}

		@SuppressWarnings("unused")
		@JavascriptInterface
		public void showToast(String time, String msg) {
			// The parsed number is passed straight as the Toast duration, where Toast.LENGTH_SHORT
			// is 0 and Toast.LENGTH_LONG is 1.
			int result = getInt(time);

			Toast.makeText(getApplicationContext(), msg, result).show();
		}
		
		@SuppressWarnings("unused")
		@JavascriptInterface
		public void toShare(){
			MobclickAgent.onEvent(getActivity(), "109-Share");
			// The WebView's drawing cache becomes the share image, so the picture is the page as
			// currently rendered.
			mWebView.buildDrawingCache();
			Bitmap bitmap = mWebView.getDrawingCache();
			
			String strWebioMsg = String.format("我刚刚在小熊育儿客户端上做了一次宝宝成长测评，很有趣，很好玩。现在下载注册，输入我的邀请码%s，马上获得1份价值6元的医生咨询券！下载地址：http://download.example/app1", ParamConfig.strInviteCode);
			
			// Passing webFragment makes the static newest instance's onShare set the per-platform
			// text.
			ShareUtil.showShare(getApplicationContext(), false, null, strWebioMsg, bitmap, webFragment);
		}
		
		@SuppressWarnings("unused")
		@JavascriptInterface
		public void activityToShare(final String weiboUrl, final String weixinUrl, final String weiboMsg, final String weixinMsg, 
				final String friendMsg, final String smsMsg){
			MobclickAgent.onEvent(getActivity(), "109-Share");
			// The page supplies separate images and texts per platform; the defaults below use the
			// weibo values, and the customize callback replaces them for each platform chosen.
			final OnekeyShare oks = new OnekeyShare();
	        oks.setNotification(R.drawable.ic_launcher, "小熊育儿分享");
	        // address是接收短信的手机号码
	        oks.setAddress("");
	        oks.setTitle(getApplicationContext().getString(R.string.share_title));
	        oks.setTitleUrl("");
	        // text是分享文本，所有平台都需要这个字段
	        oks.setText(weiboMsg);
	        oks.setImageUrl(weiboUrl);
	        oks.setUrl("http://www.app.example");
	        // filePath是待分享应用程序的本地路径，仅在微信中使用
	        oks.setFilePath("");
	        oks.setSite("");
	        // siteUrl是分享此内容的网站地址，仅在QQ空间使用
	        oks.setSiteUrl("http://www.app.example");
	        oks.setSilent(false);
	        oks.setCallback(new PlatformActionListener() {
				
				@Override
				public void onError(Platform arg0, int arg1, Throwable arg2) {
					// Each listener method first forwards to the OnekeyShare's own handler so its
					// default result handling still runs.
					oks.onError(arg0, arg1, arg2);
				}
				
				@Override
				public void onComplete(Platform platform, int arg1, HashMap<String, Object> arg2) {
					oks.onComplete(platform, arg1, arg2);
					// Starts at "1", so a platform not matched below is reported with the same
					// code as SinaWeibo.
					String strType = "1";
					if (SinaWeibo.NAME.equals(platform.getName())) {
			        	strType = "1";
					}
					if (TencentWeibo.NAME.equals(platform.getName())) {
			        	strType = "2";
					}
					if (Wechat.NAME.equals(platform.getName())) {
			        	strType = "3";
					}
					if (WechatMoments.NAME.equals(platform.getName())) {
			        	strType = "4";
					}
					if (ShortMessage.NAME.equals(platform.getName())) {
						strType = "5";
					}
					
					// Only completed shares are reported to the server; errors and cancels send
					// nothing.
					requestShareSuccess(strType);
				}
				
				@Override
				public void onCancel(Platform arg0, int arg1) {
					oks.onCancel(arg0, arg1);
				}
			});
	        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
				
				@Override
				public void onShare(Platform platform, ShareParams paramsToShare) {
					if (SinaWeibo.NAME.equals(platform.getName())) {
			        	paramsToShare.setText(weiboMsg);
			        	paramsToShare.setImageUrl(weiboUrl);
					}
					if (TencentWeibo.NAME.equals(platform.getName())) {
			        	paramsToShare.setText(weiboMsg);
			        	paramsToShare.setImageUrl(weiboUrl);
					}
					if (WechatMoments.NAME.equals(platform.getName())) {
			        	paramsToShare.setText(friendMsg);
			        	paramsToShare.setImageUrl(weixinUrl);
			        	paramsToShare.setTitle(friendMsg);
					}
					if (Wechat.NAME.equals(platform.getName())) {
			        	paramsToShare.setText(weixinMsg);
			        	paramsToShare.setImageUrl(weixinUrl);
					}
					if (ShortMessage.NAME.equals(platform.getName())) {
						paramsToShare.setText(smsMsg);
						// Text messages carry no image, so both image sources are cleared.
						paramsToShare.setImagePath(null);
						paramsToShare.setImageUrl(null);
					}
				}
			});

	        oks.show(getApplicationContext());
		}
		
		@SuppressWarnings("unused")
		@JavascriptInterface
		public String getBabyData(){
			// The object is created before any put, so if a later step throws, the page still gets
			// the keys added up to that point.
			JSONObject obj = null;
			DefBabyInfo dInfo = SettingMrg.getDefBabyInfo(getApplicationContext());
			try {
				obj =  new JSONObject();
				obj.put("strName", dInfo.getStrBabyName());
				obj.put("strSatus", dInfo.getStrStatus());
				obj.put("strBirthday", dInfo.getStrBabyBirthday());
				obj.put("strSex", dInfo.getStrBabySex());
				obj.put("strWeek", BabyGrowUtil.getPregnantWeekNum(dInfo.getStrBabyBirthday()) + "");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return obj.toString();
		}

		@SuppressWarnings("unused")
		@JavascriptInterface
		public void getAssessmentParam(final String babyHeight, final String babyWeight, final String mamiHeight, final String mamiWeight, 
				final String preHeight, final String preWeight, final String sjd, final String fwzc, final String ggc, final String todayFlag){

		}

		/**
		 * Parses a decimal string such as "1" to 1; null or non-numeric input is logged and -12306
		 * is returned.
		 */
		private int getInt(String code) {

			int result = -12306;
			try {
				result = Integer.valueOf(code);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}
	}

	/**
	 * Posts status 1 and the baby key; the reply arrives in onSussece with what 2.
	 */
	private void requestPregnantLogList(String ycpk) {
		ComveeHttp http = new ComveeHttp(getApplicationContext(),
				UrlMrg.PREGNANT_LOG_LIST);
		http.setPostValueForKey("status", "1");
		http.setPostValueForKey("ycpk", ycpk);

		http.setOnHttpListener(2, this);
		http.startAsynchronous();
	}
	
	private void requestShareSuccess(String type) {
		ComveeHttp http = new ComveeHttp(getApplicationContext(),
				UrlMrg.USER_SHARE_SUCCESS);
		http.setPostValueForKey("shareType", type);

		// Request number 1 routes the reply to parseShareInfo.
		http.setOnHttpListener(1, this);
		http.startAsynchronous();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_top_left:
			// With sliding on, the left button toggles the MainActivity menu; otherwise it runs
			// the same back logic as the back key.
			if (isSliding) {
				((MainActivity) getActivity()).toggle();
			} else {
				onBackPress();
			}
			break;
			
		case R.id.btn_top_right:
			if (nType == 1000) {
				AliPayFragment pay = AliPayFragment.newInstance();
				pay.setAfterPayToIndex(true);
				toFragment(pay, true, true);
			} else if (nType == 2000) {
				if (mWebView != null) {
					MobclickAgent.onEvent(getActivity(), "119-MomReading-Reset");
					// History and cache are cleared before reloading, so the start URL is fetched
					// fresh and back presses cannot return to earlier pages.
					mWebView.clearHistory();
					mWebView.clearCache(true);
					mWebView.destroyDrawingCache();
					mWebView.loadUrl(url);
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onSussece(int what, byte[] b, boolean fromCache) {
		// The what value matches the number given to setOnHttpListener when the request was sent.
		switch (what) {
		case 1:
			parseShareInfo(b, fromCache);
			break;
		case 2:
			parseLogListInfo(b, fromCache);
			break;
		}
	}

	private void parseLogListInfo(byte[] b, boolean fromCache) {
		try {
			ComveePacket packet = ComveePacket.fromJsonString(b);
			// A result code of 1 means success; any other code is passed to ComveeHttpErrorControl
			// for display.
			if (packet.getResultCode() == 1) {
				JSONArray jsonArray = packet.getJSONObject("body")
						.getJSONArray("list");
				int length = jsonArray.length();

				// An empty list opens the second data-entry screen; a list of one or more entries
				// opens the third.
				if (length < 1) {
					CurveAddSdataFragment csf = CurveAddSdataFragment
							.newInstance();
					csf.isToShareFrag(true);
					csf.setTitle("成长测评");
					toFragment(csf, true, true);
				} else {
					CurveAddTdataFragment ctf = CurveAddTdataFragment
							.newInstance();
					ctf.isToShareFrag(true);
					ctf.setTitle("成长测评");
					toFragment(ctf, true, true);
				}
			} else {
				ComveeHttpErrorControl.parseError(getActivity(), packet);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void parseShareInfo(byte[] b, boolean fromCache) {
		try {
			ComveePacket packet = ComveePacket.fromJsonString(b);
			// A successful reply needs no action, so only failures are handled.
			if (packet.getResultCode() != 1) {
				ComveeHttpErrorControl.parseError(getActivity(), packet);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFialed(int what, int errorCode) {
		// Transport failures for either request are shown the same way, whatever the request
		// number.
		ComveeHttpErrorControl.parseError(getActivity(), errorCode);
	}

	@Override
	public boolean onBackPress() {
		if(fromService){
			// A null WebView or one without history replaces this screen with IndexFragment
			// instead of going back.
			if (mWebView != null && mWebView.canGoBack()) {
				String mUrl = mWebView.getUrl();
				mUrl = getUrlStr(mUrl);
				// Reaching the saved start page (compared without the .html tail) pops the
				// fragment, so back never leaves the first page inside the WebView.
				if (mUrl.equals(SettingMrg.getStrContent(
						getApplicationContext(), "first_web_page"))) {
					FragmentMrg.toBack(this);
				} else {
					if (goBackOnWeb) {
						mWebView.goBack();
					} else {
						goIndexWeb();
					}
				}
			} else {
				toFragment(IndexFragment.newInstance(),false,false);
			}
		}else {
			// Checked in order: sliding shows the side menu, backToPreFrag pops at once, and only
			// then is web history consulted.
			if (isSliding) {
				((MainActivity) getActivity()).showLeftView();
			} else if (backToPreFrag) {
				FragmentMrg.toBack(this);
			} else if (mWebView != null) {
				if (mWebView.canGoBack()) {
					String mUrl = mWebView.getUrl();
					mUrl = getUrlStr(mUrl);
					if (mUrl.equals(SettingMrg.getStrContent(
							getApplicationContext(), "first_web_page"))) {
						FragmentMrg.toBack(this);
					} else {
						if (goBackOnWeb) {
							mWebView.goBack();
						} else {
							goIndexWeb();
						}
					}
				} else {
					// Without web history, or after the WebView is destroyed, back pops the
					// fragment.
					FragmentMrg.toBack(this);
				}
	
			} else {
				FragmentMrg.toBack(this);
			}
		}
		// Returns true in every branch, so each back press is handled here.
		return true;
	}
	
	protected void initPopuptWindow(String strSuggest) {
		// The dialog sits at the top of the screen and closes on an outside touch as well as
		// through its close button.
		Dialog = new Dialog(getActivity(), R.style.Dialog_Fullscreen);// 创建Dialog并设置样式主题
		Dialog.setContentView(R.layout.journaexpertrecommend);
		Dialog.getWindow().setGravity(Gravity.TOP);
		Dialog.setCanceledOnTouchOutside(true);
		Dialog.show();

		TextView expertrecommendtext = (TextView)Dialog.findViewById(R.id.expertrecommendtext);
		expertrecommendtext.setText(strSuggest);
		
		View cancel = Dialog.findViewById(R.id.blackdel);
		// The three buttons close the dialog, open the question screen, or open the expert list;
		// the last two send unregistered users to login.
		cancel.setOnClickListener(dialogR1Listener());

		View wordsAsk = Dialog.findViewById(R.id.grzxlogin_submit);
		wordsAsk.setOnClickListener(dialogR2Listener());

		View telAsk = Dialog.findViewById(R.id.grzxlogin_reg1);
		telAsk.setOnClickListener(dialogR3Listener());
	}

	public OnClickListener dialogR1Listener() {

		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				Dialog.dismiss();
			}
		};

		return listener;
	}

	public OnClickListener dialogR2Listener() {

		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				Dialog.dismiss();
				if (ParamConfig.IS_REGISTER_USER) {
					toFragment(AskQuestionFragment.newInstance(), true, true);
				} else {
					toFragment(UserLoginFragment.newInstance(2), true, true);
				}
			}
		};

		return listener;
	}

	public OnClickListener dialogR3Listener() {

		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				Dialog.dismiss();
				if (ParamConfig.IS_REGISTER_USER) {
					toFragment(ExpertListFragment.newInstance(), true, true);
				} else {
					toFragment(UserLoginFragment.newInstance(2), true, true);
				}
			}
		};

		return listener;
	}

	private String getUrlStr(String url) {
		String strText = url;

		if (url.contains(".html")) {
			strText = url.substring(0, url.lastIndexOf(".html"));
		} else {
			strText = url;
		}
		return strText;
	}

	@Override
	public void onShare(Platform platform, ShareParams paramsToShare) {
		if (SinaWeibo.NAME.equals(platform.getName())) {
        	paramsToShare.setText(String.format("我刚刚在小熊育儿客户端上做了一次宝宝成长测评，很有趣，很好玩。现在下载注册，输入我的邀请码%s，马上获得1份价值6元的医生咨询券！下载地址：http://download.example/app1", ParamConfig.strInviteCode));
		}
		if (TencentWeibo.NAME.equals(platform.getName())) {
        	paramsToShare.setText(String.format("我刚刚在小熊育儿客户端上做了一次宝宝成长测评，很有趣，很好玩。现在下载注册，输入我的邀请码%s，马上获得1份价值6元的医生咨询券！下载地址：http://download.example/app1", ParamConfig.strInviteCode));
		}
		if (WechatMoments.NAME.equals(platform.getName())) {
        	paramsToShare.setText(String.format("输入我的邀请码：%s，我们俩都可获得6元小熊育儿医生咨询券一张！", ParamConfig.strInviteCode));
        	paramsToShare.setTitle(String.format("输入我的邀请码：%s，我们俩都可获得6元小熊育儿医生咨询券一张！", ParamConfig.strInviteCode));
		}
		if (Wechat.NAME.equals(platform.getName())) {
        	paramsToShare.setText("我在小熊育儿客户端上进行了一次宝宝成长测评，好玩极了！你也下载试试吧！");
		}
		if (ShortMessage.NAME.equals(platform.getName())) {
        	paramsToShare.setText("我在使用小熊育儿客户端，刚刚做了一次宝宝成长测评，很简单，很有趣！亲，你也来下载看看吧，为宝宝做测评！点我下载：http://download.example/app2");
			paramsToShare.setImagePath(null);
			paramsToShare.setImageUrl(null);
		}
	}

}
