/*
 * Lists paid service packages fetched from the server as swipeable pages and buys the chosen one
 * through the Alipay SDK. Package list (request 1) is parsed into packList and status flags, then
 * initPagerView builds one page per recognised package code plus a fixed CDMA page. A confirm
 * click asks the server to sign an order (request 2); the signed string goes to Pay on a worker
 * thread, and mHandler brings the SDK result back to the main thread. There it is reported with
 * OrderId to open the package (request 3). The tel and img fields hold the option currently picked
 * on their pages and are read when that page's confirm button is pressed.
 */
package com.zentavel.more;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.android.app.sdk.AliPay;
import com.zentavel.MainActivity;
import com.zentavel.widget.CustomAcessDialog;
import com.zentavel.framework.BaseFragment;
import com.zentavel.framework.FragmentMrg;
import com.zentavel.http.ComveeHttp;
import com.zentavel.http.ComveeHttpErrorControl;
import com.zentavel.http.ComveePacket;
import com.zentavel.http.OnHttpListener;
import com.zentavel.tool.SettingMrg;
import com.zentavel.tool.UrlMrg;
import com.zentavel.widget.ComveePageAdapter;
import com.zentavel.widget.PageControlView;
import com.zentavel.widget.TitleBarView;
import com.dravaRia.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click, page-change and HTTP listener; the integer passed to setOnHttpListener (1
 * list, 2 sign, 3 open) tells onSussece which response arrived.
 */
public class AliPayFragment extends BaseFragment implements
		View.OnClickListener, ViewPager.OnPageChangeListener, OnHttpListener {

	public static final int PS_ONE_TEL = 0;
	public static final int PS_ONE_PIC = 1;
	public static final int PS_TC_ONEYEAR = 2;
	public static final int PS_CDMA = 3;

	public static final String TAG = "alipay-sdk";

	private PagerAdapter pAdapter;
	private PageControlView vIndicator;

	private ViewPager mViewPager;

	/**
	 * Pages backing the adapter, in the order initPagerView creates them; their count also sizes
	 * the page indicator.
	 */
	private ArrayList<View> mViews = new ArrayList<View>();

	private LinkedList<PackageData> packList = new LinkedList<PackageData>();

	private ImageView telFirst;
	private ImageView telSecond;

	private ImageView imgFirst;
	private ImageView imgSecond;

	/**
	 * Option currently chosen on the phone page: defaulted to the first server item when the page
	 * is built and replaced by first_tel or second_tel clicks. Fees are in hundredths of the
	 * displayed unit, so 1500 shows as ￥15.0.
	 */
	private double telFee;
	private String telServerName;
	private String telServerCode = "";
	private String telPackageName;

	/**
	 * Option chosen on the picture page, defaulted from the first server item in createOneImgView.
	 */
	private double imgFee;
	private String imgServerName;
	private String imgServerCode = "";
	private String imgPackageName;

	/**
	 * Reused as the loop variable in initPagerView, so after a rebuild it holds the last package's
	 * code until a confirm click overwrites it.
	 */
	private String packageCode = "";

	private String hlxkUrl;

	/**
	 * Order reference from the sign response's "temp" field, kept until the payment result is
	 * posted back.
	 */
	private String OrderId = "";

	/**
	 * Stays -1 until the list is parsed; a value of 1 blocks the CDMA confirm button.
	 */
	private int openPackageFlag = -1;
	private boolean isToIndex = false;

	/**
	 * Both stay -1 until parsed, and a missing key parses as 0; only 1 counts as already opened.
	 */
	private int isVip = -1;
	private int isHLXK = -1;
	/**
	 * Page shown first and highlighted in the indicator when the pager is built.
	 */
	private int pagerId = 0;

	/**
	 * Lets the list be requested once per fragment instance; later view recreations rebuild pages
	 * from the stored packList.
	 */
	private boolean isFirstLanuch = true;

	/**
	 * Takes effect only if called before initPagerView runs.
	 */
	public void setPagerSelectId(int id) {
		pagerId = id;
	}

	/**
	 * When true, a successful opening goes to the main activity's index screen instead of back.
	 */
	public void setAfterPayToIndex(boolean is) {
		isToIndex = is;

	}

	public static AliPayFragment newInstance() {
		AliPayFragment instance = new AliPayFragment();

		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// init looks views up, so it runs only after the layout is inflated into mRoot.
		mRoot = inflater.inflate(R.layout.fragment_service, container, false);

		init();
		return mRoot;
	}

	private void init() {

		TitleBarView mTitleBar = (TitleBarView) findViewById(R.id.layout_top);
		mTitleBar.setTitle("服务");
		mTitleBar.setLeftButton(R.drawable.button_back, 0, this);
		vIndicator = (PageControlView) findViewById(R.id.pageindicator);
		mViewPager = (ViewPager) findViewById(R.id.view_pager);

		// A new adapter is needed on each view creation because the pager it serves is new.
		pAdapter = new PagerAdapter();
		mViewPager.setAdapter(pAdapter);
		mViewPager.setOnPageChangeListener(this);

		if (isFirstLanuch) {
			requestPackageList();
			isFirstLanuch = false;

		} else {
			initPagerView();
			pAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * The progress dialog shown here is closed in onSussece case 1 or in onFialed.
	 */
	private void requestPackageList() {
		showRequestProDialog();
		ComveeHttp http = new ComveeHttp(getApplicationContext(),
				UrlMrg.FEE_PACKAGE);
		http.setOnHttpListener(1, this);
		http.startAsynchronous();
	}

	/**
	 * Shows no progress dialog of its own. totalFee arrives already stringified from a double,
	 * e.g. 1500.0 becomes "1500.0".
	 */
	private void requestSignMsg(String subject, String totalFee, String body,
			String svCode, String pkCode, String useFlag) {

		ComveeHttp http = new ComveeHttp(getApplicationContext(),
				UrlMrg.PAY_SIGN_TRADE);

		http.setPostValueForKey("subject", subject);
		http.setPostValueForKey("totalFee", totalFee);
		http.setPostValueForKey("body", body);

		// the server code is only sent when the package uses it
		if (useFlag.equals("1"))
			http.setPostValueForKey("serverCode", svCode);

		http.setPostValueForKey("packageCode", pkCode);

		http.setOnHttpListener(2, this);
		http.startAsynchronous();

	}

	/**
	 * Posts the raw Alipay result string together with the order reference saved from the sign
	 * step.
	 */
	private void requestOpenTc(String result, String temp) {
		showSubmitProDialog();
		ComveeHttp http = new ComveeHttp(getApplicationContext(),
				UrlMrg.PAY_RETURN_OPEN_PK);

		http.setPostValueForKey("responseStr", result);
		http.setPostValueForKey("temp", temp);

		http.setOnHttpListener(3, this);
		http.startAsynchronous();
	}

	/**
	 * Clears the pages and notifies first so the pager drops stale ones before the rebuild.
	 * Packages whose code is not one of the three handled get no page, and the CDMA page always
	 * comes last: codes [ONEPHONEASK, TC199YEAR, X] give three pages — phone, year, CDMA. A
	 * repeated code adds another page and overwrites the shared selection fields.
	 */
	private void initPagerView() {
		mViews.clear();
		if (pAdapter != null)
			pAdapter.notifyDataSetChanged();

		int length = packList.size();
		for (int i = 0; i < length; i++) {
			packageCode = packList.get(i).packageCode;

			if (packageCode.equals("TC199YEAR")) {
				createTcYearView(packList.get(i));
			}

			if (packageCode.equals("ONEPHONEASK")) {

				createOneTelView(packList.get(i));

			}

			if (packageCode.equals("ONEPICASK")) {

				createOneImgView(packList.get(i));

			}

		}

		createCDMAItemView();

		pAdapter.notifyDataSetChanged();

		mViewPager.setCurrentItem(pagerId, true);
		// The indicator gets one dot per page, so it must be initialised after all pages are
		// added.
		vIndicator.init(mViews.size(), R.drawable.switchview_point1,
				R.drawable.switchview_point);
		vIndicator.generatePageControl(pagerId);
	}

	/**
	 * Only the first two server items are used; the first is preselected and copied into the img
	 * selection fields, the second is only tagged. An empty item list leaves those fields at their
	 * earlier values.
	 */
	private void createOneImgView(PackageData pkData) {
		View itemView = View.inflate(getContext(),
				R.layout.fragment_service_img_item, null);
		ImageView iv = (ImageView) itemView.findViewById(R.id.one_title_flag);
		iv.setImageResource(R.drawable.one_flag_img);
		List<PackageItem> list = pkData.mItems;

		imgFirst = (ImageView) itemView.findViewById(R.id.first_img);
		imgSecond = (ImageView) itemView.findViewById(R.id.second_img);
		TextView tvDocNameF = (TextView) itemView
				.findViewById(R.id.first_doc_name_img);
		TextView tvFistPrice = (TextView) itemView
				.findViewById(R.id.first_price_img);

		int length = list.size();
		for (int i = 0; i < length; i++) {
			PackageItem item = list.get(i);
			if (i == 0) {
				imgFirst.setTag(item);
				imgFirst.setImageResource(R.drawable.sex_selected);
				imgServerCode = item.serverCode;
				imgFee = item.fee;
				imgServerName = item.serverName;

				tvDocNameF.setText(item.serverName);
				// Converts hundredths to the display unit, e.g. fee 500 shows "￥5.0".
				tvFistPrice.setText("￥" + item.fee / 100.0);
			} else if (i == 1) {
				imgSecond.setTag(item);
				imgSecond.setImageResource(R.drawable.sex_unselected);

			}
		}

		imgPackageName = pkData.packageName;

		Button btn = (Button) itemView.findViewById(R.id.btn_one_confir_img);
		btn.setTag(pkData);
		btn.setOnClickListener(this);

		Button btnHulian = (Button) itemView.findViewById(R.id.btn_hulian_img);
		btnHulian.setTag(pkData);
		btnHulian.setOnClickListener(this);
		// The alternative payment button is created and wired but kept hidden on this page.
		btnHulian.setVisibility(View.GONE);

		mViews.add(itemView);
	}

	/**
	 * Like createOneImgView, but both options show a name and price and react to clicks, which
	 * switch the selected marker and the tel fields.
	 */
	private void createOneTelView(PackageData pkdData) {
		View itemView = View.inflate(getContext(),
				R.layout.fragment_service_tel_item, null);
		ImageView iv = (ImageView) itemView.findViewById(R.id.one_title_flag);
		iv.setImageResource(R.drawable.one_flag_tel);
		List<PackageItem> list = pkdData.mItems;

		telFirst = (ImageView) itemView.findViewById(R.id.first_tel);
		telFirst.setOnClickListener(this);
		telSecond = (ImageView) itemView.findViewById(R.id.second_tel);
		telSecond.setOnClickListener(this);

		TextView tvDocNameF = (TextView) itemView
				.findViewById(R.id.first_doc_name_tel);
		TextView tvDocNameS = (TextView) itemView
				.findViewById(R.id.second_doc_name_tel);
		TextView tvFistPrice = (TextView) itemView
				.findViewById(R.id.first_price_tel);
		TextView tvSecondPrice = (TextView) itemView
				.findViewById(R.id.second_price_tel);

		int length = list.size();

		for (int i = 0; i < length; i++) {
			PackageItem item = list.get(i);
			if (i == 0) {
				telFirst.setTag(item);
				telFirst.setImageResource(R.drawable.sex_selected);
				telServerCode = item.serverCode;
				telFee = item.fee;
				telServerName = item.serverName;

				tvDocNameF.setText(item.serverName);
				tvFistPrice.setText("￥" + item.fee / 100.0);
			} else if (i == 1) {
				telSecond.setTag(item);
				telSecond.setImageResource(R.drawable.sex_unselected);

				tvDocNameS.setText(item.serverName);
				tvSecondPrice.setText("￥" + item.fee / 100.0);
			}
		}

		telPackageName = pkdData.packageName;

		Button btn = (Button) itemView.findViewById(R.id.btn_one_confir_tel);
		btn.setTag(pkdData);
		btn.setOnClickListener(this);

		Button btnHulian = (Button) itemView.findViewById(R.id.btn_hulian_tel);
		btnHulian.setTag(pkdData);
		btnHulian.setOnClickListener(this);
		btnHulian.setVisibility(View.GONE);
		mViews.add(itemView);
	}

	/**
	 * Lists every server name in the package and shows trueFee struck through beside the actual
	 * fee, e.g. fee 19900 shows "￥199.0元".
	 */
	private void createTcYearView(PackageData pkData) {
		View itemView = View.inflate(getContext(),
				R.layout.fragment_service_item, null);
		itemView.findViewById(R.id.best_title).setBackgroundResource(
				R.drawable.cdma_server_title_bg);
		ImageView tvParcelName = (ImageView) itemView
				.findViewById(R.id.best_title_flag);
		tvParcelName.setImageResource(R.drawable.best_flag);

		LinearLayout linearItem = (LinearLayout) itemView
				.findViewById(R.id.best_content_txt);
		fillItemData(linearItem, pkData.mItems);

		TextView tvTruePrice = (TextView) itemView
				.findViewById(R.id.tv_true_price);
		tvTruePrice.setText("原价" + Double.valueOf(pkData.trueFee / 100.0));
		tvTruePrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

		TextView tvPrice = (TextView) itemView.findViewById(R.id.tv_price);
		double nFee = pkData.fee;
		tvPrice.setText("￥" + Double.valueOf(nFee / 100.0) + "元");

		Button btn = (Button) itemView.findViewById(R.id.btn_confir);
		btn.setTag(pkData);
		btn.setOnClickListener(this);

		Button btnHulian = (Button) itemView.findViewById(R.id.btn_hulian);
		btnHulian.setTag(pkData);
		btnHulian.setOnClickListener(this);
		btnHulian.setVisibility(View.GONE);
		mViews.add(itemView);

	}

	
	/**
	 * Built from no server data; the button labels depend only on isVip and isHLXK as they stand
	 * when the pages are rebuilt.
	 */
	private void createCDMAItemView() {
		View itemView = View.inflate(getContext(),
				R.layout.fragment_service_cdma_item, null);
		itemView.findViewById(R.id.best_title).setBackgroundResource(
				R.drawable.best_server_title_bg);
		ImageView tvParcelName = (ImageView) itemView
				.findViewById(R.id.best_title_flag);
		tvParcelName.setImageResource(R.drawable.cdma_flag);

		Button btn = (Button) itemView.findViewById(R.id.btn_confir_cdma);
		btn.setOnClickListener(this);

		Button btnHulian = (Button) itemView.findViewById(R.id.btn_hulian_cdma);
		btnHulian.setOnClickListener(this);

		if (isVip == 1) {
			btn.setText("已开通");
		
		} else {
			btn.setText("短信开通");
		}

		if (isHLXK == 1) {
			btnHulian.setText("已开通");
		} else {
			btnHulian.setText("互联星空支付");
		}
		mViews.add(itemView);
	}

	
	/**
	 * 设置套餐内容
	 * 
	 * @param layout
	 * @param list
	 */
	private void fillItemData(LinearLayout layout, List<PackageItem> list) {
		// Clears rows from a previous fill so rebuilding the page does not duplicate them.
		layout.removeAllViews();
		if (list.isEmpty()) {
			layout.setVisibility(View.GONE);
		} else
			layout.setVisibility(View.VISIBLE);

		for (int i = 0; i < list.size(); i++) {
			PackageItem item = list.get(i);
			View view = View.inflate(getApplicationContext(),
					R.layout.item_server_txt, null);
			TextView tvAnswerName = (TextView) view.findViewById(R.id.tv_server);

			tvAnswerName.setText(item.serverName);
			layout.addView(view);
		}
	}

	/**
	 * Serves the pages straight from mViews by position; callers must call notifyDataSetChanged
	 * after mViews changes.
	 */
	class PagerAdapter extends ComveePageAdapter {

		@Override
		public View getView(int position) {

			return mViews.get(position);
		}

		@Override
		public int getCount() {

			return mViews == null ? 0 : mViews.size();
		}
	}

	/**
	 * One handler for every wired view, dispatched on view id; confirm buttons carry their
	 * PackageData as the view tag.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confir_cdma:

			// An opened package of another type blocks this one; otherwise a VIP only sees the
			// already-opened notice, and anyone else gets the SMS opening dialog.
			if (openPackageFlag == 1) {
				showToast("已开通过其他类型套餐，此套餐不可开通！");
			} else {
				if (isVip == 1) {
					showMsgDialog();
				} else {
					showTipsDialog();
				}
			}
			break;
		case R.id.btn_hulian_cdma:
			if (isHLXK == 1) {
				showMsgDialog();
			} else{
				MobclickAgent.onEvent(getActivity(), "504-VIP-Open-Megaupload");
				// The session id is formatted into the query string appended to the
				// server-supplied base address.
				String url = hlxkUrl
						+ "?type=1&sessionID=%s";
				url = String.format(url,
						SettingMrg.getSessionId(getApplicationContext()));
				WebFragment web = WebFragment.newInstance("互联星空支付", url, true,
						false);
				web.setBackToPreFragment(true);
				toFragment(web, true, true);
			}

			break;

		case R.id.first_img:
			PackageItem imgItem1 = (PackageItem) v.getTag();
			imgServerCode = imgItem1.serverCode;
			imgFee = imgItem1.fee;
			imgServerName = imgItem1.serverName;
			imgFirst.setImageResource(R.drawable.sex_selected);
			imgSecond.setImageResource(R.drawable.sex_unselected);
			break;

		// Sends the current img selection fields rather than the button's tagged items, so the fee
		// charged is whichever option was last picked.
		case R.id.btn_one_confir_img:
			PackageData pDataImg = (PackageData) v.getTag();
			packageCode = pDataImg.packageCode;

			requestSignMsg(imgPackageName, String.valueOf(imgFee),
					imgServerName, imgServerCode, pDataImg.packageCode,
					pDataImg.useFlag);
			break;

		// The yearly package is refused for VIP users; otherwise it is signed with memo as subject
		// and package name as body, and no server code.
		case R.id.btn_confir:

			PackageData pData1 = (PackageData) v.getTag();

			if (isVip == 1) {
				showToast("已开通过其他类型套餐，此套餐不可开通！");
			} else {
				packageCode = pData1.packageCode;
				requestSignMsg(pData1.memo, pData1.fee + "", pData1.packageName,
						null, pData1.packageCode, pData1.useFlag);
			}
			break;

		// Selection for the phone page comes from the tapped view's tag, which createOneTelView
		// set to the matching item.
		case R.id.first_tel:
			PackageItem telItem1 = (PackageItem) v.getTag();
			telServerCode = telItem1.serverCode;
			telFee = telItem1.fee;
			telServerName = telItem1.serverName;
			telFirst.setImageResource(R.drawable.sex_selected);
			telSecond.setImageResource(R.drawable.sex_unselected);
			break;
		case R.id.second_tel:
			PackageItem telItem2 = (PackageItem) v.getTag();
			telServerCode = telItem2.serverCode;
			telFee = telItem2.fee;
			telServerName = telItem2.serverName;

			telFirst.setImageResource(R.drawable.sex_unselected);
			telSecond.setImageResource(R.drawable.sex_selected);
			break;
		case R.id.btn_one_confir_tel:

			PackageData pDataTel = (PackageData) v.getTag();

			packageCode = pDataTel.packageCode;
			requestSignMsg(telPackageName, "" + telFee, telServerName,
					telServerCode, pDataTel.packageCode, pDataTel.useFlag);
			break;
		case R.id.btn_top_left:
			onBackPress();
			break;

		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	/**
	 * Keeps the indicator dots in step with swipes.
	 */
	@Override
	public void onPageSelected(int position) {
		vIndicator.generatePageControl(position);
	}

	@Override
	public boolean onBackPress() {
		FragmentMrg.toBack(this);
		return true;
	}

	/**
	 * Case 2 closes no dialog because requestSignMsg shows none.
	 */
	@Override
	public void onSussece(int what, byte[] b, boolean fromCache) {

		switch (what) {
		case 1:
			closeProDialog();
			parsePackageListInfo(b, fromCache);
			break;
		case 2:

			parseSignMsgInfo(b, fromCache);
			break;
		case 3:
			closeProDialog();
			parseOpenTcInfo(b, fromCache);
			break;
		}

	}

	/**
	 * Result code 1 means the package was opened; other codes go to the shared error handler.
	 * Parse exceptions are only printed, so the screen stays as it is.
	 */
	private void parseOpenTcInfo(byte[] b, boolean fromCache) {
		try {
			ComveePacket packet = ComveePacket.fromJsonString(b);
			if (packet.getResultCode() == 1) {

				showToast(packet.getResultMsg());

				if (isToIndex) {
					((MainActivity) getActivity()).toIndexFragment(true);
				} else {
					onBackPress();
				}

			} else {

				ComveeHttpErrorControl.parseError(getActivity(), packet);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * OrderId is stored before Pay starts, so the handler reads this order's reference when the
	 * payment result returns.
	 */
	private void parseSignMsgInfo(byte[] b, boolean fromCache) {
		try {
			ComveePacket packet = ComveePacket.fromJsonString(b);
			if (packet.getResultCode() == 1) {
				JSONObject jbody = packet.getJSONObject("body");
				String orderInfo = jbody.optString("result");
				OrderId = jbody.optString("temp");
				Pay(orderInfo);

			} else {

				ComveeHttpErrorControl.parseError(getActivity(), packet);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Missing scalar keys fall back to opt defaults (0, empty string or NaN), but a missing list
	 * or serverList array throws. The exception then leaves packList holding only the packages
	 * added so far and skips initPagerView.
	 */
	private void parsePackageListInfo(byte[] b, boolean fromCache) {
		try {
			ComveePacket packet = ComveePacket.fromJsonString(b);
			if (packet.getResultCode() == 1) {

				JSONObject jbody = packet.getJSONObject("body");

				openPackageFlag = jbody.optInt("openPackageFlag");

				hlxkUrl = jbody.optString("hlxkRequestUrl");

				isVip = jbody.optInt("isVip");
				isHLXK = jbody.optInt("isHlxk");

				JSONArray jArray = jbody.getJSONArray("list");
				int length = jArray.length();
				packList.clear();
				for (int i = 0; i < length; i++) {
					JSONObject obj = jArray.getJSONObject(i);
					PackageData pData = new PackageData();
					pData.fee = obj.optDouble("fee");
					pData.memo = obj.optString("memo");
					pData.packageCode = obj.optString("packageCode");
					pData.packageName = obj.optString("packageName");
					pData.payCode = obj.optString("payCode");
					pData.useFlag = obj.optString("useFlag");
					pData.trueFee = obj.optDouble("trueFee");
					pData.openFlag = obj.optInt("openFlag");

					pData.mItems = new ArrayList<AliPayFragment.PackageItem>();
					JSONArray itemArray = obj.getJSONArray("serverList");
					int itemlength = itemArray.length();
					for (int j = 0; j < itemlength; j++) {

						JSONObject itemObj = itemArray.getJSONObject(j);
						PackageItem item = new PackageItem();
						item.fee = itemObj.optDouble("fee");

						item.payCode = itemObj.optString("payCode");
						item.serverCode = itemObj.optString("serverCode");
						item.serverName = itemObj.optString("serverName");
						item.serverNum = itemObj.optString("serverNum");
						pData.mItems.add(item);

					}

					packList.add(pData);

				}

				initPagerView();

			} else {

				ComveeHttpErrorControl.parseError(getActivity(), packet);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Closes the progress dialog whatever request failed, including the sign request, which opened
	 * none.
	 */
	@Override
	public void onFialed(int what, int errorCode) {
		closeProDialog();
		ComveeHttpErrorControl.parseError(getActivity(), errorCode);
	}

	/**
	 * One selectable option inside a package, filled from an entry of serverList.
	 */
	class PackageItem {

		double fee;

		String serverName;

		String serverCode;

		String serverNum;

		String payCode;

	}

	/**
	 * One package from the server's list with its own fee, struck-through trueFee and option
	 * items.
	 */
	class PackageData {

		double fee;
		String memo;
		String packageName;
		String packageCode;
		String payCode;
		String useFlag;
		double trueFee;
		int openFlag;

		ArrayList<PackageItem> mItems;

	}

	/**
	 * Message code marking a payment result posted to mHandler.
	 */
	private static final int RQF_PAY = 1;

	/**
	 * The SDK call returns its result string on the worker thread; posting it through mHandler
	 * lets requestOpenTc and its dialog run on the handler's thread.
	 */
	public void Pay(final String orderInfo) {

		try {
			// start the pay.

			Thread thread = new Thread() {
				public void run() {

					// 构造AliPay 对象
					AliPay alipay = new AliPay(getActivity(), mHandler);
					// 调用支付接口
					String result = alipay.pay(orderInfo);
				
					// 设置返回数据
					Message msg = new Message();
					msg.what = RQF_PAY;
					msg.obj = result;
					mHandler.sendMessage(msg);

				}
			};

			// The catch covers only creating and starting the thread; an exception inside run is
			// not caught here.
			thread.start();
		} catch (Exception ex) {
			ex.printStackTrace();
			showToast(R.string.remote_call_failed);
		}

	}

	/**
	 * Created with no looper argument, so it handles messages on the looper of the thread that
	 * constructs the fragment.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String resultMsg = (String) msg.obj;
			switch (msg.what) {
			case RQF_PAY:
				
				requestOpenTc(resultMsg, OrderId);
			
				break;

			default:
				break;
			}
		};
	};

	 /**
	  * Opens the messaging app with the number and text filled in; the user still sends it.
	  */
	 private void sendSMS(String phoneNum, String content){
		    Uri uri = Uri.parse(String.format("smsto:%s", phoneNum));
		    Intent it = new Intent(Intent.ACTION_SENDTO, uri);
		    it.putExtra("sms_body", content);
		    startActivity(it);
		   
		}
	 
	/**
	 * The positive button hands a fixed number and body to sendSMS; the negative one only
	 * dismisses.
	 */
	private void showTipsDialog() {
		CustomAcessDialog.Builder builder = new CustomAcessDialog.Builder(getActivity());
		builder.setMessage("亲，套餐通过短信方式开通，费用10元/月，从您的手机账户中扣除，开通指令：发送1至106500000");
		builder.setPositiveButton("开通", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String mobile = "106500000";
				String content = "1";
				sendSMS(mobile, content );
			}
		});
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * The button has no listener, so it only closes the dialog.
	 */
	private void showMsgDialog() {
		CustomAcessDialog.Builder builder = new CustomAcessDialog.Builder(getActivity());
		builder.setMessage("您已开通了高级会员套餐。");
		builder.setPositiveButton("确定", null);
		builder.create().show();
	}

}
