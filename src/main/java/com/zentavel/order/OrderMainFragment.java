/*
 * Drives a five-step booking screen (city, hospital, department, doctor, time), each step shown as
 * a value row with a progress marker. All state lives in one TaskInfo whose progress field counts
 * the finished steps, and updateTaskProgressView redraws every row from it. The city comes either
 * from ParamConfig.strChoiceCity or from a location callback. Each later step launches
 * YYGH_TaskActivity with the current TaskInfo under request code 2, and onActivityResult replaces
 * the TaskInfo with the one returned. Submitting needs progress of at least 4 and then either
 * shows a phone picker or opens YYGH_ResponseActivity.
 */
package com.zentavel.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.zentavel.center.ShowReservationFragment;
import com.zentavel.common.CityListActivity;
import com.zentavel.framework.BaseFragment;
import com.zentavel.framework.FragmentMrg;
import com.zentavel.http.ComveeHttpErrorControl;
import com.zentavel.http.ComveePacket;
import com.zentavel.http.OnHttpListener;
import com.zentavel.login.UserLoginFragment;
import com.zentavel.model.DoctorInfo;
import com.zentavel.model.TaskInfo;
import com.zentavel.tool.DoctorsMrg;
import com.zentavel.tool.LocationMrg;
import com.zentavel.tool.ParamConfig;
import com.zentavel.tool.SettingMrg;
import com.zentavel.widget.TitleBarView;
import com.dravaRia.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderMainFragment extends BaseFragment implements
		View.OnClickListener, OnHttpListener, LocationMrg.OnLocationListener {

	/**
	 * Five step markers indexed 0 to 4; setTaskProgress lights one of them by index.
	 */
	private TextView[] taskTags;
	private TextView tvValue0, tvValue1, tvValue2, tvValue3, tvValue4,
			tvLabel4, tvLabel0, tvLabel1, tvLabel2, tvLabel3;
	/**
	 * True only when the city row was filled by onReceiveLocation, and it drives the GPS label in
	 * updateTaskProgressView. It is set false whenever the city comes from ParamConfig or the city
	 * list.
	 */
	private boolean isLocation;

	public static OrderMainFragment newInstance() {
		OrderMainFragment instance = new OrderMainFragment();
		return instance;
	}

	public OrderMainFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRoot = inflater.inflate(R.layout.act_yygh, container, false);
		init();
		return mRoot;
	}

	/**
	 * Shared booking state. It is created empty, or taken from the hosting activity's "obj" extra,
	 * and later replaced wholesale by request-code-2 results.
	 */
	private TaskInfo mTaskInfo;

	protected void init() {
		final TitleBarView mTitleBar = (TitleBarView) findViewById(R.id.layout_top);
		mTitleBar.setTitle("预约挂号");
		mTitleBar.setLeftButton(R.drawable.button_back, 0, this);

		Bundle bundle = getActivity().getIntent().getExtras();
		// Must run before the branch below, because requestLocation and updateTaskProgressView
		// both write to the views init2 looks up.
		init2();

		if (bundle != null) {
			mTaskInfo = (TaskInfo) bundle.getSerializable("obj");
		}
		// With no TaskInfo passed in, start fresh and fill the city; otherwise redraw the rows
		// from the progress that was passed in.
		if (mTaskInfo == null) {
			mTaskInfo = new TaskInfo();
			requestLocation();

		} else {
			updateTaskProgressView();
		}
	}

	/**
	 * A city already chosen in ParamConfig.strChoiceCity wins over location. Only when it is empty
	 * is LocationMrg asked, and the answer arrives in onReceiveLocation.
	 */
	private void requestLocation() {
		if (!TextUtils.isEmpty(ParamConfig.strChoiceCity)) {
			tvValue0.setText(ParamConfig.strChoiceCity);
			mTaskInfo.cName = ParamConfig.strChoiceCity;
			// Resetting progress to 0 blanks the hospital, department, doctor and time rows on the
			// next redraw.
			mTaskInfo.progress = 0;
			isLocation = false;
			updateTaskProgressView();
		} else {
			LocationMrg loc = LocationMrg.getInstance(getApplicationContext());
			loc.setLocationListener(this);
			loc.requestLocation();
		}
	}

	/**
	 * Collects the five markers, five value rows and five labels, and routes the five tab buttons
	 * and submit to onClick.
	 */
	private final void init2() {
		taskTags = new TextView[5];
		TextView imgTask0 = (TextView) findViewById(R.id.sign_0);
		TextView imgTask1 = (TextView) findViewById(R.id.sign_1);
		TextView imgTask2 = (TextView) findViewById(R.id.sign_2);
		TextView imgTask3 = (TextView) findViewById(R.id.sign_3);
		TextView imgTask4 = (TextView) findViewById(R.id.sign_4);
		taskTags[0] = imgTask0;
		taskTags[1] = imgTask1;
		taskTags[2] = imgTask2;
		taskTags[3] = imgTask3;
		taskTags[4] = imgTask4;

		tvValue0 = (TextView) findViewById(R.id.value_0);
		tvValue1 = (TextView) findViewById(R.id.value_1);
		tvValue2 = (TextView) findViewById(R.id.value_2);
		tvValue3 = (TextView) findViewById(R.id.value_3);
		tvValue4 = (TextView) findViewById(R.id.value_4);

		tvLabel0 = (TextView) findViewById(R.id.label_0);
		tvLabel1 = (TextView) findViewById(R.id.label_1);
		tvLabel2 = (TextView) findViewById(R.id.label_2);
		tvLabel3 = (TextView) findViewById(R.id.label_3);
		tvLabel4 = (TextView) findViewById(R.id.label_4);

		View btnSubmit = findViewById(R.id.btn_submit);
		View btnTab0 = findViewById(R.id.btn_tab0);
		View btnTab1 = findViewById(R.id.btn_tab1);
		View btnTab2 = findViewById(R.id.btn_tab2);
		View btnTab3 = findViewById(R.id.btn_tab3);
		View btnTab4 = findViewById(R.id.btn_tab4);

		btnTab0.setOnClickListener(this);
		btnTab1.setOnClickListener(this);
		btnTab2.setOnClickListener(this);
		btnTab3.setOnClickListener(this);
		btnTab4.setOnClickListener(this);

		btnSubmit.setOnClickListener(this);
	}

	/**
	 * Each tab opens the chooser for its step; btn_top_left is the title bar's left button, wired
	 * in init.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {

		case R.id.btn_tab0:

			toChooseCity();
			break;

		case R.id.btn_tab1:

			toChooseHospital();
			break;
		case R.id.btn_tab2:

			toChooseKS();
			break;

		case R.id.btn_tab3:

			toChooseDoctor();
			break;
		case R.id.btn_tab4:
			toChooseMethor();
			break;

		case R.id.btn_submit:

			toSubmit();
			break;

		case R.id.btn_top_left:
			onBackPress();
			break;
		default:
			break;
		}

	}

	/**
	 * Each chooser sends YYGH_TaskActivity an "index" from 0 (hospital) up to 3 (tab 4) with the
	 * current TaskInfo, always under request code 2. Its guard checks that earlier rows are
	 * filled, judged by whether their TextViews show text.
	 */
	private void toChooseHospital() {
		if (checkCity()) {
			Intent it = new Intent(getApplicationContext(),
					YYGH_TaskActivity.class);
			it.putExtra("index", 0);
			putDataToIntent(it);
			startActivityForResult(it, 2);
		} else {

			showToast("请先选择城市");
		}
	}

	private void toChooseKS() {
		if (checkHospital() && checkHospital()) {
			Intent it = new Intent(getApplicationContext(),
					YYGH_TaskActivity.class);
			it.putExtra("index", 1);
			putDataToIntent(it);
			startActivityForResult(it, 2);
		} else {
			showToast("请先选择医院");
		}
	}

	private void toChooseDoctor() {

		if (checkKS() && checkHospital() && checkKS()) {
			Intent it = new Intent(getApplicationContext(),
					YYGH_TaskActivity.class);
			it.putExtra("index", 2);
			putDataToIntent(it);
			startActivityForResult(it, 2);
		} else {
			showToast("请先选择科室");
		}
	}

	private void toChooseMethor() {

		if (checkDoctor() && checkHospital() && checkKS() && checkDoctor()) {
			Intent it = new Intent(getApplicationContext(),
					YYGH_TaskActivity.class);
			it.putExtra("index", 3);
			putDataToIntent(it);
			startActivityForResult(it, 2);
		} else {
			showToast("请先选择医生");
		}
	}

	private void putDataToIntent(Intent it) {
		it.putExtra("obj", mTaskInfo);

	}

	/**
	 * Request code 1 is how onActivityResult recognises the city list result.
	 */
	private void toChooseCity() {
		startActivityForResult(new Intent(getApplicationContext(),
				CityListActivity.class), 1);

	}

	/**
	 * Progress of 4 or more means every step is filled. For mType 0, the phone texts are listed
	 * and a tap calls the number at the same position in mPhoneNums. Any other mType opens
	 * YYGH_ResponseActivity under request code 2.
	 */
	private void toSubmit() {
		if (mTaskInfo != null && mTaskInfo.progress >= 4) {
			if (mTaskInfo.mType == 0) {
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_CALL);
						intent.setData(Uri.parse("tel:"
								+ mTaskInfo.mPhoneNums[which]));
						startActivity(intent);
						mTaskInfo.progress = 4;
					}
				};
				new AlertDialog.Builder(getActivity())
						.setItems(mTaskInfo.mPhoneTexts, listener)
						.setNegativeButton("取消", null).create().show();
			} else {
				Intent it = new Intent(getApplicationContext(),
						YYGH_ResponseActivity.class);
				it.putExtra("obj", mTaskInfo);
				startActivityForResult(it, 2);
			}
		} else {
			showToast("请选择完整后提交");
		}
	}

	private void saveDataToDB(ArrayList<DoctorInfo> list) {
		DoctorsMrg.saveList(getApplicationContext(), list);
	}

	/**
	 * Builds one DoctorInfo per array element. The opt getters return 0 or an empty string for a
	 * missing key, so gaps don't throw. An element that is not an object throws, which ends the
	 * loop, and the doctors parsed so far are returned.
	 */
	private ArrayList<DoctorInfo> parseDatalist(JSONArray array) {
		ArrayList<DoctorInfo> infos = new ArrayList<DoctorInfo>();
		final int len = array.length();
		try {
			for (int i = 0; i < len; i++) {
				final JSONObject obj = array.getJSONObject(i);
				int hid = obj.optInt("hid");
				int sid = obj.optInt("sid");
				int did = obj.optInt("did");
				String hName = obj.optString("hName");
				String sName = obj.optString("sName");
				String dName = obj.optString("dName");
				String dPhoto = obj.optString("dPhoto");
				String hPhoto = obj.optString("hPhoto");
				String hRank = obj.optString("hRank");
				String addr = obj.optString("addr");
				String dStrong = obj.optString("dStrong");
				String dPosition = obj.optString("dPosition");
				int type = obj.optInt("type");

				DoctorInfo info = new DoctorInfo();
				info.setHid(hid);
				info.setSid(sid);
				info.setDid(did);
				info.setDName(dName);
				info.setSName(sName);
				info.setHName(hName);
				info.setDPhoto(dPhoto);
				info.setHPhoto(hPhoto);
				info.setHRank(hRank);
				info.setAddr(addr);
				info.setDStrong(dStrong);
				info.setDPosition(dPosition);
				info.setType(type);
				infos.add(info);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return infos;
	}

	/**
	 * Records that a location arrived, and its city, even when that city is empty. Only a
	 * non-empty city is saved via SettingMrg, shown in the city row, marked as GPS-derived, and
	 * used to reset progress to 0. An empty city leaves a failure hint in the row instead.
	 */
	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location != null) {
			ParamConfig.nHasLocation = 1;
			ParamConfig.strLocCity = location.getCity();
			if (TextUtils.isEmpty(ParamConfig.strLocCity)) {
				tvValue0.setHint("定位失败");
			} else {
				Log.i("ParamConfig.strLocCity", ParamConfig.strLocCity);
				SettingMrg.setLocalCity(getApplicationContext(),
						ParamConfig.strLocCity);
				tvValue0.setText(ParamConfig.strLocCity);
				mTaskInfo.cName = ParamConfig.strLocCity;
				mTaskInfo.progress = 0;
				isLocation = true;
				updateTaskProgressView();
			}

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled, and the super method is called only in that case.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1:
				if (data != null) {
					if (data.getExtras() != null) {
						String city = data.getExtras().getString("city");
						// A city equal to the one already shown is ignored, so later steps are
						// kept. A new city resets progress to 0 and is stored in
						// ParamConfig.strChoiceCity, so requestLocation prefers it next time.
						if (!TextUtils.isEmpty(city)
								&& !city.equals(tvValue0.getText().toString())) {
							mTaskInfo.cName = city;
							mTaskInfo.progress = 0;
							isLocation = false;
							ParamConfig.strChoiceCity = city;
							updateTaskProgressView();
						}
					}
				}
				break;
			case 2:
				if (data != null) {
					// The returned TaskInfo replaces the current one outright, carrying whatever
					// progress the chooser reached.
					TaskInfo info = (TaskInfo) data.getSerializableExtra("obj");
					mTaskInfo = info;
					updateTaskProgressView();

					// "towhere" defaults to 500, which matches no branch. 2000 opens the login
					// fragment, 3000 the reservation list and 4000 the response activity.
					int tagFlag = Integer.valueOf(data.getIntExtra("towhere",
							500));
					if (tagFlag == 2000) {
						toFragment(UserLoginFragment.newInstance(2), true, true);
						break;
					} else if (tagFlag == 3000) {
						toFragment(
								ShowReservationFragment.newInstance(2),
								true, true);
						break;
					} else if (tagFlag == 4000) {
						goToResponActivity();
					}

				}
				break;

			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	/**
	 * Step completion is read from the displayed text, not from mTaskInfo, so the guards follow
	 * whatever updateTaskProgressView last wrote.
	 */
	private boolean checkCity() {
		return !TextUtils.isEmpty(tvValue0.getText().toString());
	}

	private boolean checkHospital() {
		return !TextUtils.isEmpty(tvValue1.getText().toString());
	}

	private boolean checkKS() {
		return !TextUtils.isEmpty(tvValue2.getText().toString());
	}

	private boolean checkDoctor() {
		return !TextUtils.isEmpty(tvValue3.getText().toString());
	}

	private boolean checkMethod() {
		return !TextUtils.isEmpty(tvValue4.getText().toString());
	}

	/**
	 * Lights the marker one past the finished count and dims the rest. Progress 0 lights
	 * taskTags[1] and progress 3 lights taskTags[4]; progress 4 or more lights none here.
	 */
	public void setTaskProgress(final int pro) {
		for (int i = 0; i < taskTags.length; i++) {
			if (i == pro + 1) {
				taskTags[i].setBackgroundResource(R.drawable.yygh_sign_1);
			} else {
				taskTags[i].setBackgroundResource(R.drawable.yygh_sign_0);
			}
		}
	}

	private int getTaskProgress() {
		return mTaskInfo.progress;
	}

	/**
	 * Rows past the current progress are blanked: progress 2 shows city, hospital and department
	 * and clears doctor and time. The time row shows mTime with its spaces turned into line breaks
	 * when mType is 1, otherwise a fixed phone-booking text.
	 */
	private void updateTaskProgressView() {

		tvLabel0.setText(isLocation ? Html
				.fromHtml("<font size=9 color='#999999'>(GPS定位城市)</font>") : "");
		tvValue0.setText(mTaskInfo.cName);
		tvValue1.setText(mTaskInfo.progress >= 1 ? mTaskInfo.hName : "");
		tvValue2.setText(mTaskInfo.progress >= 2 ? mTaskInfo.sName : "");
		tvValue3.setText(mTaskInfo.progress >= 3 ? mTaskInfo.dName : "");
		tvLabel4.setText("时间");
		tvValue4
				.setText(mTaskInfo.progress >= 4 ? (mTaskInfo.mType == 1 ? mTaskInfo.mTime
						.replace(" ", "\n")
						: "电话咨询预约时间")
						: "");
		setTaskProgress(getTaskProgress());

		// Progress above 4 gets no marker from setTaskProgress, so the last marker is lit here;
		// progress exactly 4 leaves all markers dimmed.
		if (mTaskInfo.progress > 4) {
			taskTags[4].setBackgroundResource(R.drawable.yygh_sign_1);
		}

	}

	@Override
	public void onSussece(int what, byte[] b, boolean fromCache) {
		closeProDialog();
		switch (what) {
		case 1:
			parseMYLYServiceInfo(b, fromCache);
			break;

		default:
			break;
		}

	}

	private void parseMYLYServiceInfo(byte[] b, boolean fromCache) {

		try {
			ComveePacket packet = ComveePacket.fromJsonString(b);
			int nOKFlag = packet.getResultCode();
			// Result 1 opens the dialer with an empty number and marks progress 4. Other non -4
			// codes go to ComveeHttpErrorControl, and a parse failure shows a retry toast.
			if (nOKFlag == 1) {

				Uri uri = Uri.parse("tel:");
				Intent intent = new Intent(Intent.ACTION_DIAL, uri);
				startActivity(intent);
				mTaskInfo.progress = 4;
				updateTaskProgressView();

			} else if (nOKFlag == -4) {
				// result code -4 is ignored without an error message
			} else {
				ComveeHttpErrorControl.parseError(getActivity(), packet);
			}
		} catch (Exception e) {
			e.printStackTrace();
			showToast("请求失败，请稍后再试...");
		}

	}

	@Override
	public void onFialed(int what, int errorCode) {
		closeProDialog();
		ComveeHttpErrorControl.parseError(getActivity(), errorCode);
	}

	/**
	 * Always reports the back press as handled, after FragmentMrg.toBack.
	 */
	@Override
	public boolean onBackPress() {
		FragmentMrg.toBack(this);
		return true;
	}

	/**
	 * Same launch as the non-phone branch of toSubmit, used when a chooser returns towhere 4000.
	 */
	private void goToResponActivity() {
		Intent it = new Intent(getApplicationContext(),
				YYGH_ResponseActivity.class);
		it.putExtra("obj", mTaskInfo);
		startActivityForResult(it, 2);

	}
}
