/*
 * Collects one growth record (time, body length, weight) for the default baby and hands it to
 * CurveAddTdataFragment. onCreate loads the baby's details from settings before onCreateView
 * builds the view, so the header can use them. Tapping the time row or a number field opens a
 * picker dialog whose callback writes the result into that field's TextView. The right title
 * button checks those texts and then moves to the next fragment. setTitle must be called before
 * the view is created; isToShareFrag must be called before the user proceeds.
 */
package com.zentavel.curve;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentavel.MainActivity;
import com.zentavel.dialog.CustomDateTimePickDialog;
import com.zentavel.dialog.CustomNumPickDialog;
import com.zentavel.framework.BaseFragment;
import com.zentavel.framework.FragmentMrg;
import com.zentavel.model.DefBabyInfo;
import com.zentavel.tool.SettingMrg;
import com.zentavel.util.BabyGrowUtil;
import com.zentavel.widget.RoundedImageView;
import com.zentavel.widget.TitleBarView;
import com.dravaRia.R;

import java.util.Calendar;

import org.chenai.util.TimeUtil;

public class CurveAddSdataFragment extends BaseFragment implements
		View.OnClickListener {

	private String ycId;
	private String strBabyName;
	private String strBabyPhoto;
	private String strBirthday;
	private int nStatus;
	private boolean isToShare = false;
	private String strTitle = "";
	/**
	 * These three TextViews are the form's only state: their text is what checkSubmitInfo checks
	 * and forwards.
	 */
	private TextView tvRecordTime, tvBodyLength, tvWeigth;

	public static CurveAddSdataFragment newInstance(){
		CurveAddSdataFragment instance = new CurveAddSdataFragment();
		return instance;
	};
	
	/**
	 * The flag is only stored here and is passed to the next fragment when the user proceeds.
	 */
	public void isToShareFrag(boolean toShare){
		this.isToShare = toShare;
	}
	
	/**
	 * init reads this value, so it only takes effect if set before onCreateView; an empty title
	 * keeps the default heading.
	 */
	public void setTitle(String title){
		this.strTitle = title;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRoot = inflater.inflate(R.layout.fragment_curve_adds, container, false);
		init();
		return mRoot;
	}

	/**
	 * Runs from onCreate, so every field is filled before init reads it for the header.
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
		TitleBarView mTitleBar = (TitleBarView) findViewById(R.id.layout_top);
		if (TextUtils.isEmpty(strTitle)) {
			mTitleBar.setTitle("成长测评");
		} else {
			mTitleBar.setTitle(strTitle);
		}
		mTitleBar.setLeftButton(R.drawable.button_back, 0, this);
		mTitleBar.setRightButtonText("下一步", this);
		RoundedImageView riview = (RoundedImageView) findViewById(R.id.riv_adds_babypic);
		riview.setOval(true);
		MainActivity.mImageLoader.displayImage(strBabyPhoto, riview);
		TextView tvName = (TextView) findViewById(R.id.tv_adds_babyname);
		tvName.setText(strBabyName);
		TextView tvPhase = (TextView) findViewById(R.id.tv_adds_babyphase);
		String phaseText = breedingPregnant(strBirthday);
		tvPhase.setText(phaseText);
		findViewById(R.id.layout_adds_time).setOnClickListener(this);
		tvRecordTime = (TextView)findViewById(R.id.tv_record_time);
		// Prefills the record time with the current moment, so the time check in checkSubmitInfo
		// passes unless the user picks a future time.
		setTime(Calendar.getInstance());
		tvBodyLength = (TextView)findViewById(R.id.tv_adds_height);
		tvBodyLength.setOnClickListener(this);
		tvWeigth = (TextView)findViewById(R.id.tv_adds_weigth);
		tvWeigth.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_top_left:
			this.onBackPress();
			break;
		case R.id.btn_top_right:
			checkSubmitInfo();
			break;
		case R.id.layout_adds_time:
			showSetTimeDialog();
			break;
		case R.id.tv_adds_height:
			// An empty field opens the picker at 160; otherwise it parses the text an earlier pick
			// left there.
			float height = TextUtils.isEmpty(tvBodyLength.getText()
					.toString()) ? 160 : Float.valueOf(tvBodyLength.getText()
					.toString());
			CustomNumPickDialog.Builder heightBuilder = new CustomNumPickDialog.Builder(
					getActivity());
			heightBuilder.setDefualtNum(height);
			heightBuilder.setFloat(false);
			heightBuilder
					.setOnChangeNumListener(new CustomNumPickDialog.OnChangeNumListener() {
						@Override
						public void onChange(Dialog dialog, float num) {
							// With setFloat(false) the value is truncated, so a pick of 172.8
							// shows as "172".
							tvBodyLength.setText((int) num + "");
						}
					});
			heightBuilder.setLimit(0, 299);
			heightBuilder.create().show();
			break;
		case R.id.tv_adds_weigth:
			float weight = TextUtils
					.isEmpty(tvWeigth.getText().toString()) ? 50
					: Float.valueOf(tvWeigth.getText().toString());
			CustomNumPickDialog.Builder weightBuilder = new CustomNumPickDialog.Builder(
					getActivity());
			weightBuilder.setDefualtNum(weight);
			weightBuilder.setFloat(true);
			weightBuilder
					.setOnChangeNumListener(new CustomNumPickDialog.OnChangeNumListener() {
						@Override
						public void onChange(Dialog dialog, float num) {
							// Weight keeps its fraction, so a pick of 12.5 is stored as "12.5".
							tvWeigth.setText(num + "");
						}
					});
			weightBuilder.setLimit(0, 199);
			weightBuilder.create().show();
			break;
		default:
			break;
		}
	}

	/**
	 * Checks time, then height, then weight; the first empty one gets a toast and nothing else
	 * happens. Only when all three are set are their raw texts passed on with the share flag.
	 */
	private void checkSubmitInfo() {
		if (TextUtils.isEmpty(tvRecordTime.getText()
				.toString())) {
			showToast("请输入记录时间!");
		} else if (TextUtils.isEmpty(tvBodyLength.getText().toString())) {
			showToast("请输入身高!");
		} else if (TextUtils.isEmpty(tvWeigth.getText()
				.toString())) {
			showToast("请输入体重!");
		} else {
			CurveAddTdataFragment ins = CurveAddTdataFragment.newInstance();
			ins.setPreData(tvRecordTime.getText().toString(), tvBodyLength.getText().toString(), tvWeigth.getText().toString());
			ins.isToShareFrag(isToShare);
			toFragment(ins, true, true);
		}
	}
	
	private void showSetTimeDialog(){
		CustomDateTimePickDialog.Builder builder = new CustomDateTimePickDialog.Builder(getActivity());
		builder.setDefaultTime(Calendar.getInstance());
		builder.setOnTimeChangeListener(new CustomDateTimePickDialog.OnTimeChangeListener(){
			@Override
			public void onChange(Dialog dialog, Calendar cal) {
				setTime(cal);
			}});
		Calendar startTime = Calendar.getInstance();
		Calendar cal = Calendar.getInstance();
		builder.setDefaultTime(cal);
		// selectable range: the past year up to now
		startTime.add(Calendar.YEAR, -1);
		// The range ends at the moment the dialog opens, the same instant used as the default
		// time.
		long eT = cal.getTimeInMillis();
		long sT = startTime.getTimeInMillis();
		builder.setLimitTime(sT, eT);
		builder.create().show();
	}
	
	private void setTime(Calendar cal){
		// A time after now shows a toast and leaves the previous text unchanged.
		if (Calendar.getInstance().getTimeInMillis() < cal.getTimeInMillis()) {
			showToast("亲，此处要选择过去的时间哦！");
		} else {
			String time = TimeUtil.fomateTime(cal.getTimeInMillis(),
					"yyyy-MM-dd HH:mm");
			tvRecordTime.setText(time);
		}
	}

	@Override
	public boolean onBackPress() {
		FragmentMrg.toBack(this);
		return true;
	}

	/**
	 * Builds the phase label from the stored due date. dateLengh drives the message, and xcDay
	 * (the reversed comparison) drives the week count.
	 */
	private String breedingPregnant(String birthday) {
		int dateLengh = 0;
		int weekNum = 0;
		int lastDay = 0;
		String strCurDate = BabyGrowUtil.getCurrentDate();
		dateLengh = BabyGrowUtil.dateCompareGetDay(birthday, strCurDate);
		if (dateLengh != 0) {
			// pregnancy week counted back from the due date, assuming 280 days in total
			int xcDay = BabyGrowUtil.dateCompareGetDay(strCurDate, birthday);
			// A negative xcDay within 280 days becomes days already elapsed: for example, -100
			// gives 180, which is 25 weeks and 5 days.
			if (xcDay < 0 && xcDay >= -280) {
				xcDay += 280;
				int flag = xcDay % 7;
				if (flag != 0) {
					weekNum = xcDay / 7;
					lastDay = flag;
				} else {
					weekNum = xcDay / 7;
					lastDay = 0;
				}
			} else if (xcDay < -280) {
				weekNum = 0;
			} else if (xcDay >= 0) {
				weekNum = 40;
			}
		}
		String weekName = "";
		// A zero day remainder drops the day part, so 175 days shows as "25周".
		if (lastDay == 0)
			weekName = weekNum + "周";
		else
			weekName = weekNum + "周" + lastDay + "天";
		String text;
		// Zero means the due day is today and a negative value means it has passed. Otherwise the
		// week label is shown together with the number of days left.
		if (dateLengh == 0) {
			text = "宝宝今天就要出生了";
		} else if (dateLengh < 0) {
			text = "预产期到了";
		} else {
			text = "第" + weekName + "了," + "还有" + String.valueOf(dateLengh)
					+ "天出生";
		}
		return text;
	}

}
