/*
 * Records one entry of three decimal measurements, a weight and a record time, and posts it to the
 * server. Three requests share this fragment as listener and are told apart by id in onSussece: 2
 * loads reference values when the view is built, 3 checks the chosen time once Done passes
 * validation, and 1 submits. Reference values seed the number pickers and fill the notice lines. A
 * successful submit clears cached lists and then leaves the screen or opens a share page. setTitle
 * and setPreData must run before the view is created, because init reads strTitle and insert.
 */
package com.zentavel.curve;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentavel.MainActivity;
import com.zentavel.dialog.CustomDateTimePickDialog;
import com.zentavel.widget.CustomAcessDialog;
import com.zentavel.dialog.CustomNumPickDialog;
import com.zentavel.framework.BaseFragment;
import com.zentavel.framework.FragmentMrg;
import com.zentavel.http.ComveeHttp;
import com.zentavel.http.ComveeHttpErrorControl;
import com.zentavel.http.ComveePacket;
import com.zentavel.http.OnHttpListener;
import com.zentavel.model.DefBabyInfo;
import com.zentavel.tool.ParamConfig;
import com.zentavel.tool.SettingMrg;
import com.zentavel.tool.UrlMrg;
import com.zentavel.widget.RoundedImageView;
import com.zentavel.widget.TitleBarView;
import com.dravaRia.R;

import java.util.Calendar;

import org.chenai.util.TimeUtil;
import org.json.JSONObject;

public class CurveAddTdataFragment extends BaseFragment implements
		View.OnClickListener, OnHttpListener {
	private TextView tvPhase;
	private TextView tvRecordTime;
	private TextView tvName1;
	private TextView tvName2;
	private TextView tvName3;
	private TextView tvWeight;
	private TextView con1, con2, con3, con4, con5;
	/**
	 * Starting values for the three measurement pickers when their field is empty;
	 * parseAutoDataInfo replaces them with the server's values when a reply has type "1".
	 */
	private String mamiGgc = "6";
	private String mamiFwzc = "25";
	private String mamiSdj = "7";
	/**
	 * Identifier read from the default baby info; it is posted with the check and submit requests
	 * and is part of every cache key built here.
	 */
	private String ycId;
	/**
	 * Sent as ycStatus; in parseAddDataInfo, 0 clears standard-data caches 1 and 2, and any other
	 * value clears 3 and 4.
	 */
	private int nStatus;
	private String strBabyName;
	private String strBirthday;
	private String strBabyPhoto;
	/**
	 * Filled only by setPreData. insert prefills the time field, the other two are posted
	 * unchanged with the submit, and a non-null preHeight adds one extra FragmentMrg.toBack after
	 * a successful save.
	 */
	private String preHeight, preWeight, insert;
	/**
	 * Read after a successful save to choose between opening CurveShareFragment and going back.
	 */
	private boolean isToShare = false;
	/**
	 * An empty value makes init fall back to the built-in title.
	 */
	private String strTitle = "";

	/**
	 * Takes no arguments; configuration goes through the setters, which must run before the
	 * lifecycle step that reads them.
	 */
	public static CurveAddTdataFragment newInstance() {
		final CurveAddTdataFragment instance = new CurveAddTdataFragment();
		return instance;
	}

	public void isToShareFrag(boolean b) {
		isToShare = b;
	}

	public void setTitle(String str) {
		strTitle = str;
	}

	/**
	 * 
	 * @param insertTime
	 *            传进的时间，若无责是当前时间。用户可以修改
	 * @param preHeight
	 *            上次录入的身高
	 * @param preWeight
	 *            上次录入的体重
	 */
	public void setPreData(String insertTime, String preHeight, String preWeight) {
		// init writes insert to the time field verbatim, so it bypasses the future-time check that
		// setTime applies to picked times.
		this.insert = insertTime;
		this.preHeight = preHeight;
		this.preWeight = preWeight;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loads baby data before onCreateView, so init can show the name and photo and
		// requestAutoData can build its cache key.
		initData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRoot = inflater.inflate(R.layout.fragment_curve_addt, container, false);
		init();
		return mRoot;
	}

	/**
	 * Read once per fragment creation; these fields are not refreshed afterwards.
	 */
	private void initData() {
		DefBabyInfo mdbi = SettingMrg.getDefBabyInfo(getApplicationContext());
		ycId = mdbi.getStrYcpk();
		nStatus = mdbi.getStrStatus();
		strBabyName = mdbi.getStrBabyName();
		strBirthday = mdbi.getStrBabyBirthday();
		strBabyPhoto = mdbi.getStrBabyImgUrl();
	}

	private void init() {
		final TitleBarView mTitleBar = (TitleBarView) findViewById(R.id.layout_top);
		// 设置标题
		if (TextUtils.isEmpty(strTitle)) {
			mTitleBar.setTitle("成长测评");
		} else {
			mTitleBar.setTitle(strTitle);
		}
		// 设置左边图片
		mTitleBar.setLeftButton(R.drawable.button_back, 0, this);
		// 设置右边文字
		mTitleBar.setRightButtonText("完成", this);

		RoundedImageView riview = (RoundedImageView) findViewById(R.id.riv_addt_babypic);
		riview.setOval(true);
		MainActivity.mImageLoader.displayImage(strBabyPhoto, riview);
		TextView tvName = (TextView) findViewById(R.id.tv_addt_babyname);
		tvName.setText(strBabyName);
		tvPhase = (TextView) findViewById(R.id.tv_addt_babyphase);

		findViewById(R.id.layout_addt_time).setOnClickListener(this);
		tvRecordTime = (TextView) findViewById(R.id.tv_record_time);
		// With no passed time the field gets now: setTime's own Calendar.getInstance() runs later,
		// so its millis are never below calendar's and the future check passes.
		if (!TextUtils.isEmpty(insert)) {
			tvRecordTime.setText(insert);
		} else {
			Calendar calendar = Calendar.getInstance();
			setTime(calendar);
		}

		tvName1 = (TextView) findViewById(R.id.tv_addt_name1);
		tvName1.setOnClickListener(this);
		tvName2 = (TextView) findViewById(R.id.tv_addt_name2);
		tvName2.setOnClickListener(this);
		tvName3 = (TextView) findViewById(R.id.tv_addt_name3);
		tvName3.setOnClickListener(this);
		tvWeight = (TextView) findViewById(R.id.tv_addt_weight);
		tvWeight.setOnClickListener(this);

		con1 = (TextView) findViewById(R.id.tv_addt_con1);
		con2 = (TextView) findViewById(R.id.tv_addt_con2);
		con3 = (TextView) findViewById(R.id.tv_addt_con3);
		con4 = (TextView) findViewById(R.id.tv_addt_con4);
		con5 = (TextView) findViewById(R.id.tv_addt_con5);
		// Issued last so tvPhase and con1 to con5, which parseAutoDataInfo writes, are already
		// bound when a reply arrives.
		requestAutoData();
	}

	/**
	 * 检测是否可以提交资料
	 */
	private void checkSubmitInfo() {
		// Fields are checked in screen order, and only the first empty one is reported. Only when
		// all five hold text does the flow go on to the server-side time check, which must answer
		// before anything is saved.
		if (TextUtils.isEmpty(tvRecordTime.getText().toString())) {
			showToast("请输入记录时间!");
		} else if (TextUtils.isEmpty(tvName1.getText().toString())) {
			showToast("请输入双径顶!");
		} else if (TextUtils.isEmpty(tvName2.getText().toString())) {
			showToast("请输入股骨长!");
		} else if (TextUtils.isEmpty(tvName3.getText().toString())) {
			showToast("请输入腹围周长!");
		} else if (TextUtils.isEmpty(tvWeight.getText().toString())) {
			showToast("请输入体重!");
		} else {
			requestCheckTime(tvRecordTime.getText().toString());
		}
	}

	/**
	 * 
	 * @param typeFlag
	 *            时间标志
	 */
	private void submitData(String typeFlag, String ycId, String status) {
		// Both callers pass "0" for typeFlag. The keys are not in screen order: tvName1 goes as
		// sjd, tvName2 as ggc, tvName3 as fwzc. Values are the picker strings, for example "7.5",
		// sent without further parsing.
		final ComveeHttp http = new ComveeHttp(getApplicationContext(),
				UrlMrg.CURVE_ADDF_DATA);
		http.setPostValueForKey("ycId", ycId);
		http.setPostValueForKey("ycStatus", status);
		http.setPostValueForKey("todayFlag", typeFlag);
		http.setPostValueForKey("operateDate", tvRecordTime.getText().toString());
		http.setPostValueForKey("sjd", tvName1.getText().toString());
		http.setPostValueForKey("fwzc", tvName3.getText().toString());
		http.setPostValueForKey("ggc", tvName2.getText().toString());
		http.setPostValueForKey("mamiWeight", tvWeight.getText().toString());
		http.setPostValueForKey("preHeight", preHeight);
		http.setPostValueForKey("preWeight", preWeight);
		// Id 1 routes the reply to parseAddDataInfo.
		http.setOnHttpListener(1, this);
		http.startAsynchronous();
	}

	private void requestAutoData() {
		final ComveeHttp http = new ComveeHttp(getApplicationContext(),
				UrlMrg.CURVE_LOAD_AUTO_DATA);
		// The cache key is the URL plus birthday plus ycId. parseAutoDataInfo stores under the
		// same concatenation, so both must change together.
		http.setNeedGetCache(true, UrlMrg.CURVE_LOAD_AUTO_DATA + strBirthday
				+ ycId);
		http.setOnHttpListener(2, this);
		http.startAsynchronous();
	}

	private void requestCheckTime(String insertDate) {
		final ComveeHttp http = new ComveeHttp(getApplicationContext(),
				UrlMrg.CURVE_HAS_ASSESS);
		// nStatus is an int, concatenated with "" so it is sent as text.
		http.setPostValueForKey("ycStatus", nStatus + "");
		http.setPostValueForKey("ycId", ycId);
		http.setPostValueForKey("insertDate", insertDate);
		http.setOnHttpListener(3, this);
		http.startAsynchronous();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_addt_time:
			showSetTimeDialog();
			break;

		case R.id.tv_addt_name1:
			// The picker opens at the field's current value, or at the reference value when the
			// field is empty. Before any server reply, an empty field starts at 7.0 from mamiSdj.
			// The chosen float is written back as num + "", so 7.5 shows as "7.5".
			float height = TextUtils.isEmpty(tvName1.getText().toString()) ? Float
					.valueOf(mamiSdj)
					: Float.valueOf(tvName1.getText().toString());
			CustomNumPickDialog.Builder doubleBuilder = new CustomNumPickDialog.Builder(
					getActivity());
			doubleBuilder.setDefualtNum(height);
			doubleBuilder.setFloat(true);
			doubleBuilder.setOnChangeNumListener(new CustomNumPickDialog.OnChangeNumListener() {
				@Override
				public void onChange(Dialog dialog, float num) {
					tvName1.setText(num + "");
				}
			});
			doubleBuilder.setLimit(0, 199);
			doubleBuilder.create().show();
			break;

		// Same picker flow as the first field, but seeded from mamiGgc; the limits are also 0 to
		// 199.
		case R.id.tv_addt_name2:
			float height2 = TextUtils.isEmpty(tvName2.getText().toString()) ? Float
					.valueOf(mamiGgc)
					: Float.valueOf(tvName2.getText().toString());
			CustomNumPickDialog.Builder guBuilder = new CustomNumPickDialog.Builder(
					getActivity());
			guBuilder.setDefualtNum(height2);
			guBuilder.setFloat(true);
			guBuilder.setOnChangeNumListener(new CustomNumPickDialog.OnChangeNumListener() {
				@Override
				public void onChange(Dialog dialog, float num) {
					tvName2.setText(num + "");
				}
			});
			guBuilder.setLimit(0, 199);
			guBuilder.create().show();
			break;

		case R.id.tv_addt_name3:
			float height3 = TextUtils.isEmpty(tvName3.getText().toString()) ? Float
					.valueOf(mamiFwzc)
					: Float.valueOf(tvName3.getText().toString());
			CustomNumPickDialog.Builder fuBuilder = new CustomNumPickDialog.Builder(
					getActivity());
			fuBuilder.setDefualtNum(height3);
			fuBuilder.setFloat(true);
			fuBuilder.setOnChangeNumListener(new CustomNumPickDialog.OnChangeNumListener() {
				@Override
				public void onChange(Dialog dialog, float num) {
					tvName3.setText(num + "");
				}
			});
			fuBuilder.setLimit(0, 199);
			fuBuilder.create().show();
			break;

		case R.id.tv_addt_weight:
			// Weight has no server reference, so an empty field opens the picker at 50.
			final float f = TextUtils.isEmpty(tvWeight.getText().toString()) ? 50
					: Float.valueOf(tvWeight.getText().toString());
			CustomNumPickDialog.Builder weightBuilder = new CustomNumPickDialog.Builder(
					getActivity());
			weightBuilder.setDefualtNum(f);
			weightBuilder.setFloat(true);
			weightBuilder.setOnChangeNumListener(new CustomNumPickDialog.OnChangeNumListener() {
				@Override
				public void onChange(Dialog dialog, float num) {
					tvWeight.setText(num + "");
				}
			});
			weightBuilder.setLimit(0, 199);
			weightBuilder.create().show();
			break;

		case R.id.btn_top_left:
			onBackPress();
			break;

		case R.id.btn_top_right:
			checkSubmitInfo();
			break;
		default:
			break;
		}
	}

	/**
	 * 时间选择器
	 */
	private void showSetTimeDialog() {
		final CustomDateTimePickDialog.Builder builder = new CustomDateTimePickDialog.Builder(
				getActivity());
		// Both setDefaultTime calls pass the current moment, so the picker never opens at the time
		// already shown in the field.
		builder.setDefaultTime(Calendar.getInstance());
		builder.setOnTimeChangeListener(new CustomDateTimePickDialog.OnTimeChangeListener() {
			@Override
			public void onChange(Dialog dialog, Calendar cal) {
				setTime(cal);
			}
		});

		// The allowed window runs from one calendar year before now up to now. Whenever the dialog
		// opens, the earliest choice is the same date and time a year earlier.
		final Calendar startTime = Calendar.getInstance();
		final Calendar cal = Calendar.getInstance();
		builder.setDefaultTime(cal);
		startTime.add(Calendar.YEAR, -1);
		final long sT = startTime.getTimeInMillis();
		final long eT = cal.getTimeInMillis();
		builder.setLimitTime(sT, eT);
		builder.create().show();
	}

	private void setTime(Calendar cal) {
		// A future moment only shows a toast and leaves the field unchanged. Otherwise the time is
		// formatted to minutes, so 14:05:59 becomes "14:05", and this text is what submitData and
		// requestCheckTime send.
		if (Calendar.getInstance().getTimeInMillis() < cal.getTimeInMillis()) {
			showToast("亲，此处要选择过去的时间哦！");
		} else {
			final String str = TimeUtil.fomateTime(cal.getTimeInMillis(),
					"yyyy-MM-dd HH:mm");
			tvRecordTime.setText(str);
		}
	}

	@Override
	public boolean onBackPress() {
		FragmentMrg.toBack(this);
		return true;
	}

	@Override
	public void onSussece(int what, byte[] b, boolean fromCache) {
		switch (what) {
		case 1:
			parseAddDataInfo(b, fromCache);
			break;

		case 2:
			parseAutoDataInfo(b, fromCache);
			break;

		case 3:
			parseCheckTimeInfo(b, fromCache);
			break;

		default:
			break;
		}
	}

	/**
	 * A flag of "1" routes through the confirmation dialog. Any other flag, including a missing
	 * one that optString reads as "", submits at once. Parse exceptions are only printed.
	 */
	private void parseCheckTimeInfo(byte[] b, boolean fromCache) {
		try {
			ComveePacket packet = ComveePacket.fromJsonString(b);
			if (packet.getResultCode() == 1) {
				final JSONObject obj = packet.getJSONObject("body");
				if (obj.optString("flag").equals("1")) {
					TipDialog(getActivity());
				} else {
					submitData("0", ycId, nStatus + "");
				}

			} else {
				ComveeHttpErrorControl.parseError(getActivity(), packet);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Only a type of "1" updates the phase, the picker seeds and the notice lines; any other type
	 * leaves them as they are. The org.json autoValue lookup throws when that key is absent, and
	 * the exception is only printed.
	 */
	private void parseAutoDataInfo(byte[] b, boolean fromCache) {
		try {
			ComveePacket packet = ComveePacket.fromJsonString(b);
			if (packet.getResultCode() == 1) {
				final JSONObject obj = packet.getJSONObject("body").getJSONObject(
						"autoValue");
				if (obj.optString("type").equals("1")) {
					final String prase = obj.optString("phase");
					tvPhase.setText(prase);
					mamiGgc = obj.optString("mamiGgc");
					mamiFwzc = obj.optString("mamiFwzc");
					mamiSdj = obj.optString("mamiSdj");

					final String mamiFwzcStand = obj.optString("mamiFwzcStand");
					final String mamiGgcStand = obj.optString("mamiGgcStand");
					final String mamiSdjStand = obj.optString("mamiSdjStand");
					final String fetusNotice = obj.optString("fetusNotice");
					con1.setText(fetusNotice);
					con2.setText("该时期宝宝标准生长数值范围为");
					con3.setText("双顶径：" + mamiSdjStand
							+ "cm（胎儿头部左右两侧之间最宽部位的长度）");
					con4.setText("股骨长：" + mamiGgcStand + "cm（胎儿大腿骨的长度）");
					con5.setText("腹围：" + mamiFwzcStand + "cm（胎儿肚子一周的长度）");
				}

				// Only network replies are cached, for two hours, even when type is not "1". A
				// reply served from cache is not stored again, so reading it does not extend its
				// life.
				if (!fromCache) {
					ComveeHttp.setCache(getApplicationContext(),
							UrlMrg.CURVE_LOAD_AUTO_DATA + strBirthday + ycId,
							DateUtils.HOUR_IN_MILLIS * 2, b);
				}
			} else {
				ComveeHttpErrorControl.parseError(getActivity(), packet);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears the caches whose lists change after a save: the log list for this status and ycId,
	 * plus two standard-data lists chosen by nStatus. For nStatus 2 and ycId "x", the keys end in
	 * "2x", "3x" and "4x".
	 */
	private void parseAddDataInfo(byte[] b, boolean fromCache) {
		try {
			ComveePacket packet = ComveePacket.fromJsonString(b);
			if (packet.getResultCode() == 1) {
				ComveeHttp.clearCache(getApplicationContext(),
						(UrlMrg.PREGNANT_LOG_LIST + nStatus + ycId));
				if (nStatus == 0) {
					ComveeHttp.clearCache(getApplicationContext(),
							(UrlMrg.PREGNANT_STANDARD_DATA_LIST + 1 + ycId));
					ComveeHttp.clearCache(getApplicationContext(),
							(UrlMrg.PREGNANT_STANDARD_DATA_LIST + 2 + ycId));
				} else {
					ComveeHttp.clearCache(getApplicationContext(),
							(UrlMrg.PREGNANT_STANDARD_DATA_LIST + 3 + ycId));
					ComveeHttp.clearCache(getApplicationContext(),
							(UrlMrg.PREGNANT_STANDARD_DATA_LIST + 4 + ycId));
				}

				final JSONObject obj = packet.getJSONObject("body");
				// optString returns an empty string when the body has no url, and that empty
				// string still reaches the share page.
				String url = obj.optString("url");

				// In share mode the share page built from the returned url takes this screen's
				// place on the back stack. Otherwise the user goes back and
				// ParamConfig.SHOW_CURVE_DIALOG is set to true. Opened by step 1
				// (CurveAddSdataFragment), it leaves step 1's entry as well.
				if (preHeight != null)
					FragmentMrg.toBack(this);
				if (isToShare) {
					CurveShareFragment csf = CurveShareFragment.newInstance(
							url, "标题");
					FragmentMrg.toBack(this);
					toFragment(csf, true, true);
				} else {
					onBackPress();
					// The static flag is set after leaving and stays true until other code resets
					// it.
					ParamConfig.SHOW_CURVE_DIALOG = true;
				}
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
		ComveeHttpErrorControl.parseError(getActivity(), errorCode);
	}

	/**
	 * Confirming submits exactly as the no-conflict path does, with todayFlag "0". Cancelling only
	 * dismisses the dialog, so the form keeps its values and Done can be pressed again.
	 */
	private void TipDialog(Context context) {
		CustomAcessDialog.Builder builder = new CustomAcessDialog.Builder(context);
		builder.setTitle("提示");
		builder.setMessage("当天的测评以最后一次为准，前面的测评结果会被覆盖哦，亲！");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				submitData("0", ycId, nStatus + "");
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
