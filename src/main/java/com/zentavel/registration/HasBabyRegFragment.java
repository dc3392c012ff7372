/*
 * Lets the user enter the name, sex and birthday of a baby who is already born, checks them, and
 * saves them either to local settings or to one of several server endpoints. The "fromWhere"
 * argument, held as fromMode, picks the path. onCreateView reads the arguments and init wires the
 * views. onClick drives the date picker, the sex toggles, back and save. Save runs checkData, then
 * saveInfo: mode 1 writes settings directly, while modes 2–6 post asynchronously with a request
 * code that onSussece uses to pick the parser that stores DefBabyInfo and returns to the index
 * screen. The string fields carry the input from the click handlers to the submit and parse
 * methods, so checkData must run before any submit.
 */
package com.zentavel.registration;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentavel.MainActivity;
import com.zentavel.dialog.CustomDatePickDialog;
import com.zentavel.framework.BaseFragment;
import com.zentavel.framework.FragmentMrg;
import com.zentavel.http.ComveeHttp;
import com.zentavel.http.ComveeHttpErrorControl;
import com.zentavel.http.ComveePacket;
import com.zentavel.http.OnHttpListener;
import com.zentavel.model.DefBabyInfo;
import com.zentavel.remind.ReqRemindList;
import com.zentavel.tool.SettingAppMrg;
import com.zentavel.tool.SettingLocMrg;
import com.zentavel.tool.SettingMrg;
import com.zentavel.tool.UrlMrg;
import com.zentavel.util.BabyGrowUtil;
import com.zentavel.util.UITool;
import com.zentavel.widget.TitleBarView;
import com.dravaRia.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

public class HasBabyRegFragment extends BaseFragment implements View.OnClickListener, OnHttpListener {
	private ImageView imgMan, imgWoman;// 性别的男女View
	private EditText edtBabyName;
	private TextView tvBabyBirthday;
	/**
	 * Only read in submitGrzxHasBaby: 1 sends crudFlag "1", any other value sends "0".
	 */
	private int fromType;
	/**
	 * Holds the "fromWhere" argument. saveInfo maps 1 to local save and 2–6 to server calls, and 5
	 * also prefills the name in init.
	 */
	private int fromMode;
	/**
	 * Stays empty until the picker accepts a date, which is stored unpadded as year-month-day.
	 * checkData then replaces it with BabyGrowUtil.getFormatDate's result before saving.
	 */
	private String strBirthday = "";
	/**
	 * "0" is male and "1" is female, per the onClick cases; if neither icon is tapped, male is
	 * sent.
	 */
	private String strSexValue = "0";
	/**
	 * Assigned only in checkData. submitregHasBaby and the parsers for codes 1 and 2 read the edit
	 * text directly instead, which gives the same trimmed value.
	 */
	private String strBabyName = "";

	/**
	 * @param fromWhere
	 *            进入来源，决定保存时的提交方式
	 * @param fromType
	 *            为1时以crudFlag=1提交
	 */
	public static HasBabyRegFragment newInstance(int fromWhere, int fromType) {
		// Arguments go into the bundle so they survive fragment recreation; onCreateView reads
		// them back under the same keys.
		HasBabyRegFragment instance = new HasBabyRegFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("fromType", fromType);
		bundle.putInt("fromWhere", fromWhere);
		instance.setArguments(bundle);
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRoot = inflater.inflate(R.layout.layout_hasbaby, container, false);
		// Requires creation through newInstance, since both values are read from the arguments
		// bundle.
		fromType = getArguments().getInt("fromType");
		fromMode = getArguments().getInt("fromWhere");
		init();
		return mRoot;
	}

	protected void init() {
		// Both title bar buttons report to this fragment; onClick tells them apart by the
		// btn_top_left and btn_top_right cases.
		TitleBarView mTitleBar = (TitleBarView) findViewById(R.id.layout_top);
		mTitleBar.setTitle("宝宝已出生");
		mTitleBar.setLeftButton(R.drawable.button_back, 0, this);
		mTitleBar.setRightButtonText("保存", this);
		View babyName = findViewById(R.id.babyname);
		View babySex = findViewById(R.id.babysex);
		View babyBirthday = findViewById(R.id.babybirthday);
		// Of these three rows, only the birthday row has a case in onClick.
		babyName.setOnClickListener(this);
		babySex.setOnClickListener(this);
		babyBirthday.setOnClickListener(this);
		imgMan = (ImageView) findViewById(R.id.img_sexman);
		imgWoman = (ImageView) findViewById(R.id.img_sexwoman);
		imgMan.setOnClickListener(this);
		imgWoman.setOnClickListener(this);
		edtBabyName = (EditText) findViewById(R.id.edtBabyName);
		tvBabyBirthday = (TextView) findViewById(R.id.babybirthdaytext);

		UITool.setEnterListener(edtBabyName);
		// In mode 5 a default baby already exists, so its stored name is shown and can be edited;
		// an empty stored name leaves the field blank.
		if (fromMode == 5) {
			String defBabyName = SettingMrg.getDefBabyInfo(
					getApplicationContext()).getStrBabyName();
			if (!TextUtils.isEmpty(defBabyName)) {
				edtBabyName.setText(defBabyName);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.babybirthday:
			String tempBirthday;
			// The picker opens on today when no date has been accepted yet, otherwise on the last
			// accepted date.
			if (TextUtils.isEmpty(strBirthday)) {
				tempBirthday = BabyGrowUtil.getCurrentDate();
			} else {
				tempBirthday = strBirthday;
			}
			CustomDatePickDialog.Builder builder = new CustomDatePickDialog.Builder(
					getActivity());
			Calendar cal = Calendar.getInstance();
			Date date = null;
			try {
				// Unpadded dates such as "2020-3-5" still parse, because SimpleDateFormat is
				// lenient by default.
				date = new SimpleDateFormat("yyyy-MM-dd").parse(tempBirthday);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			cal.setTime(date);
			builder.setDefaultTime(cal);

			builder.setOnTimeChangeListener(new CustomDatePickDialog.OnTimeChangeListener() {
				@Override
				public void onChange(Dialog dialog, int year, int month,
						int day) {
					// Builds the unpadded date string from the dialog values; the label below
					// shows the same numbers with 年/月/日.
					String strTemp = new StringBuilder().append(year)
							.append("-").append(month).append("-").append(day)
							.toString();
					String curDate = BabyGrowUtil.getCurrentDate();
					// dateCompareGetDay(a, b) is positive when b is earlier than a. A negative
					// babyOld therefore means the chosen day is after today.
					int babyOld = BabyGrowUtil.dateCompareGetDay(curDate,
							strTemp);

					String strBabyBirthday = BabyGrowUtil.addYear(curDate, -6);
					// Compared against the date six years back: a birthday one day before that
					// mark gives 1 and is rejected, while the mark itself gives 0 and is accepted.
					int babyOld2 = BabyGrowUtil.dateCompareGetDay(
							strBabyBirthday, strTemp);
					if (babyOld2 > 0) { // 0-6岁宝宝
						// On either rejection the previous strBirthday and label are kept.
						showToast("该功能仅适用于0-6岁的宝宝哦！");
						return;
					} else {
						if (babyOld < 0) {
							showToast("当前时间宝宝还未出生哦！");
							return;
						}

						strBirthday = strTemp;
						tvBabyBirthday.setText(new StringBuilder()
								.append(year).append("年").append(month)
								.append("月").append(day).append("日").toString());
					}
				}
			});
			builder.setLimitTime(2000, 2500);
			builder.create().show();
			break;
		case R.id.img_sexman:
			strSexValue = "0";// 男性
			imgMan.setImageResource(R.drawable.sex_selected);
			imgWoman.setImageResource(R.drawable.sex_unselected);
			break;
		case R.id.img_sexwoman:
			strSexValue = "1"; // 女性
			imgMan.setImageResource(R.drawable.sex_unselected);
			imgWoman.setImageResource(R.drawable.sex_selected);
			break;
		case R.id.btn_top_left:// 返回
			// Hides the soft keyboard before leaving, so it does not stay open over the previous
			// screen.
			UITool.closeInputMethodManager(getApplicationContext(),
					edtBabyName.getWindowToken());
			onBackPress();
			break;
		case R.id.btn_top_right:
			checkData();
			break;
		}
	}

	/**
	 * 做输入数据的验证
	 */
	private void checkData() {
		// Checks run in a fixed order: name present, name pattern, birthday present, birthday not
		// in the future. Only the first failure is shown.
		strBabyName = edtBabyName.getText().toString().trim();
		if (TextUtils.isEmpty(strBabyName)) {
			showToast("宝宝名字未填写！");
		} else {
			// Allows 1 to 8 characters from the common CJK range, ASCII letters and digits. "小宝2"
			// passes, but "Bao Bao" fails because trim keeps the inner space.
			String patternName = "^[\u4e00-\u9fa5a-zA-Z0-9]{1,8}$";
			Boolean bb = Pattern.matches(patternName, strBabyName);
			if (!bb) {
				showToast("小名字数限制在1-8字符,支持字母、数字或汉字");
				return;
			}
			// 如果填写,检查是否合法
			if (!TextUtils.isEmpty(strBirthday)) {
				String strTime = BabyGrowUtil.getCurrentDate();
				// Repeats the future-date check at save time; the six-year limit is enforced only
				// in the picker.
				int day = BabyGrowUtil.dateCompareGetDay(strTime, strBirthday);
				if (day < 0) {
					showToast("您输入的出生日期期与实际不符 ！");
				} else {
					// The formatted value overwrites the field, so reopening the picker parses
					// this form.
					strBirthday = BabyGrowUtil.getFormatDate(strBirthday);
					saveInfo();
				}
			} else {
				showToast("宝宝的出生日期未填写！");
			}
		}
	}

	/**
	 * 根据不同类型进入保存
	 */
	private void saveInfo() {
		// The keyboard is closed on every path, including fromMode values outside 1–6, which then
		// save nothing.
		UITool.closeInputMethodManager(getApplicationContext(),
				edtBabyName.getWindowToken());
		if (fromMode == 1) {
			// 本地
			SettingLocMrg.setLocStatus(getApplicationContext(), 0);
			SettingLocMrg.setLocBabyBirthday(getApplicationContext(),
					strBirthday);
			SettingLocMrg.setLocBabyName(getApplicationContext(), edtBabyName
					.getText().toString().trim());
			SettingLocMrg.setLocBabySex(getApplicationContext(), strSexValue);
			// setting
			DefBabyInfo cData = new DefBabyInfo();
			cData.setStrStatus(0);
			cData.setStrBabyBirthday(strBirthday);
			cData.setStrBabyName(edtBabyName.getText().toString().trim());
			cData.setStrBabySex(strSexValue);
			SettingMrg.setDefBabyInfo(getApplicationContext(), cData);
			SettingAppMrg.setLocalRegister(getApplicationContext(), true);
			SettingMrg.setAoutoLogin(getApplicationContext(), true);
			((MainActivity) getActivity()).updateRightData();
			((MainActivity) getActivity()).toIndexFragment(true);

			// The remind list request runs off the UI thread; strBirthday is read when the thread
			// runs, after navigation.
			new Thread(new Runnable() {
				@Override
				public void run() {
					ReqRemindList refreshRemind = ReqRemindList
							.newInstance(getApplicationContext());
					refreshRemind.requestRemindList("2", 0, strBirthday);
				}
			}).start();
		} else if (fromMode == 2) {
			submitregHasBaby();
		} else if (fromMode == 3) {
			submitGrzxHasBaby();
		} else if (fromMode == 4) {
			submitGrzxHasBaby();
		} else if (fromMode == 5) {
			submitBabyIndexInfo();
		} else if (fromMode == 6) {
			submitBabyToReal();
		}

	}

	/**
	 * 将孕期的宝宝切换成正常宝宝
	 */
	private void submitBabyToReal() {
		showSubmitProDialog();
		// Request code 7 routes the reply to parsePregnantToReal; bbsg, bbtz and babyImgName are
		// sent empty.
		ComveeHttp http = new ComveeHttp(getApplicationContext(),
				UrlMrg.PREGNANT_BABYTOREAL);
		http.setPostValueForKey("bbname", strBabyName);
		http.setPostValueForKey("bbsex", strSexValue);
		http.setPostValueForKey("bbbir", strBirthday);
		http.setPostValueForKey("bbsg", "");
		http.setPostValueForKey("bbtz", "");
		http.setPostValueForKey("babyImgName", "");
		http.setOnHttpListener(7, this);
		http.startAsynchronous();
	}

	private void submitGrzxHasBaby() {
		showSubmitProDialog();
		String strCrudFlag;
		if (fromType == 1) {
			strCrudFlag = "1";
		} else {
			strCrudFlag = "0";
		}
		// Request code 2 routes the reply to parsePregnantCud.
		ComveeHttp http = new ComveeHttp(getApplicationContext(),
				UrlMrg.PREGNANT_CUD);
		http.setPostValueForKey("ycpk", "");
		http.setPostValueForKey("crudFlag", strCrudFlag);
		http.setPostValueForKey("bbname", strBabyName);
		http.setPostValueForKey("bbsex", strSexValue);
		http.setPostValueForKey("bbbir", strBirthday);
		http.setPostValueForKey("bbsg", "");
		http.setPostValueForKey("bbtz", "");
		http.setPostValueForKey("status", "0");
		http.setPostValueForKey("babyImgName", "");
		http.setOnHttpListener(2, this);
		http.startAsynchronous();
	}

	private void submitregHasBaby() {
		showSubmitProDialog();
		ComveeHttp http = new ComveeHttp(getApplicationContext(),
				UrlMrg.PREGNANT_CUD);
		http.setPostValueForKey("ycpk", "");
		// Always sends crudFlag "0"; request code 1 routes the reply to parseRegInfo.
		http.setPostValueForKey("crudFlag", "0");
		http.setPostValueForKey("bbname", edtBabyName.getText().toString()
				.trim());
		http.setPostValueForKey("bbsex", strSexValue);
		http.setPostValueForKey("bbbir", strBirthday);
		http.setPostValueForKey("bbsg", "");
		http.setPostValueForKey("bbtz", "");
		http.setPostValueForKey("status", "0");
		http.setPostValueForKey("babyImgName", "");
		http.setOnHttpListener(1, this);
		http.startAsynchronous();
	}

	/**
	 * 提交建档已出生数据
	 */
	private void submitBabyIndexInfo() {
		showSubmitProDialog();
		// Request code 3 routes the reply to parsePregnantBabyBown.
		ComveeHttp http = new ComveeHttp(getApplicationContext(),
				UrlMrg.PREGNANT_BABYBOWN);
		http.setPostValueForKey("bbname", strBabyName);
		http.setPostValueForKey("bbsex", strSexValue);
		http.setPostValueForKey("bbbir", strBirthday);
		http.setPostValueForKey("bbsg", "");
		http.setPostValueForKey("bbtz", "");
		http.setPostValueForKey("babyImgName", "");
		http.setOnHttpListener(3, this);
		http.startAsynchronous();
	}

	@Override
	public boolean onBackPress() {
		FragmentMrg.toBack(this);
		return true;
	}

	@Override
	public void onSussece(int what, byte[] b, boolean fromCache) {
		// The progress dialog is closed before dispatch for every reply; codes here match those
		// passed to setOnHttpListener.
		closeProDialog();
		switch (what) {
		case 1:
			parseRegInfo(b, fromCache);
			break;
		case 2:
			parsePregnantCud(b, fromCache);
			break;
		case 3:
			parsePregnantBabyBown(b, fromCache);
			break;
		case 7:
			parsePregnantToReal(b, fromCache);
			break;
		}
	}

	/**
	 * 解析孕期宝宝转真实宝宝
	 */
	private void parsePregnantToReal(byte[] b, boolean fromCache) {
		try {
			// A result code of 1 counts as success. This parser edits the stored DefBabyInfo in
			// place, so fields not set here, such as its ycpk, are kept. Other codes go to
			// ComveeHttpErrorControl. Any exception, such as malformed JSON, is only printed,
			// leaving the user on this screen.
			ComveePacket packet = ComveePacket.fromJsonString(b);
			if (packet.getResultCode() == 1) {
				DefBabyInfo dInfo = SettingMrg
						.getDefBabyInfo(getApplicationContext());
				dInfo.setStrStatus(0);
				dInfo.setStrBabyBirthday(strBirthday);
				dInfo.setStrBabyName(strBabyName);
				dInfo.setStrBabySex(strSexValue);
				SettingMrg.setDefBabyInfo(getApplicationContext(), dInfo);

				((MainActivity) getActivity()).toIndexFragment(true);
				((MainActivity) getActivity()).updateRightData();
			} else {
				ComveeHttpErrorControl.parseError(getActivity(), packet);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void parsePregnantBabyBown(byte[] b, boolean fromCache) {
		// Same handling as parsePregnantToReal, for request code 3.
		try {
			ComveePacket packet = ComveePacket.fromJsonString(b);
			if (packet.getResultCode() == 1) {
				DefBabyInfo dInfo = SettingMrg
						.getDefBabyInfo(getApplicationContext());
				dInfo.setStrStatus(0);
				dInfo.setStrBabyBirthday(strBirthday);
				dInfo.setStrBabyName(strBabyName);
				dInfo.setStrBabySex(strSexValue);
				SettingMrg.setDefBabyInfo(getApplicationContext(), dInfo);

				((MainActivity) getActivity()).toIndexFragment(true);
				((MainActivity) getActivity()).updateRightData();
			} else {
				ComveeHttpErrorControl.parseError(getActivity(), packet);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析建宝宝
	 */
	private void parsePregnantCud(byte[] b, boolean fromCache) {
		try {
			ComveePacket packet = ComveePacket.fromJsonString(b);
			if (packet.getResultCode() == 1) {
				// Missing ycId gives an empty string from optString. The new DefBabyInfo replaces
				// the whole default record, then the remind list is refreshed as in mode 1.
				String ycpk = packet.getJSONObject("body").optString("ycId");
				DefBabyInfo cData = new DefBabyInfo();
				cData.setStrStatus(0);
				cData.setStrBabyName(edtBabyName.getText().toString().trim());
				cData.setStrBabySex(strSexValue);
				cData.setStrBabyBirthday(strBirthday);
				cData.setStrYcpk(ycpk);
				SettingMrg.setDefBabyInfo(getApplicationContext(), cData);

				((MainActivity) getActivity()).toIndexFragment(true);
				((MainActivity) getActivity()).updateRightData();

				new Thread(new Runnable() {
					@Override
					public void run() {
						ReqRemindList refreshRemind = ReqRemindList
								.newInstance(getApplicationContext());
						refreshRemind.requestRemindList("2", 0, strBirthday);
					}
				}).start();
			} else {
				ComveeHttpErrorControl.parseError(getActivity(), packet);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 解析已出生宝宝的提交结果 */
	private void parseRegInfo(byte[] b, boolean fromCache) {
		try {
			ComveePacket packet = ComveePacket.fromJsonString(b);
			if (packet.getResultCode() == 1) {
				// 更新本地宝宝信息
				String strYcpk = packet.getJSONObject("body").optString("ycId");
				DefBabyInfo cData = new DefBabyInfo();
				cData.setStrStatus(0);
				cData.setStrBabyName(edtBabyName.getText().toString().trim());
				cData.setStrBabySex(strSexValue);
				cData.setStrBabyBirthday(strBirthday);
				cData.setStrYcpk(strYcpk);
				SettingMrg.setDefBabyInfo(getApplicationContext(), cData);

				((MainActivity) getActivity()).toIndexFragment(true);
				((MainActivity) getActivity()).updateRightData();
			} else {
				ComveeHttpErrorControl.parseError(getActivity(), packet);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFialed(int what, int errorCode) {
		// The entered values stay in the fields and in the state held by this fragment, so saving
		// again resubmits them.
		closeProDialog();
		ComveeHttpErrorControl.parseError(getActivity(), errorCode);
	}
}
