/*
 * Collects the content, start time, end date and repeat rule for a new reminder and posts them to
 * the server as a create request. Tapping a button opens a picker or the repeat dialog, and the
 * listener callbacks write the choice back into the TextViews. Those TextViews are the only record
 * of the chosen times: adjustEndTime, submit and the repeat dialog all read their text back, so
 * every written value must use the same patterns. A successful upload returns the start time to
 * the caller in the "date" extra and closes the screen.
 */
package com.zentavel.fragment.remind;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dravaRia.BaseActivity;
import com.dravaRia.R;

import com.zentavel.picker.CalendarSetListener;
import com.zentavel.picker.DateSetListener;
import com.zentavel.picker.DatePickerBuilder;
import com.zentavel.picker.DatePickerBuilder2;
import com.zentavel.net.ApiResponse;
import com.zentavel.net.ErrorHandler;
import com.zentavel.net.HttpRequest;
import com.zentavel.net.RequestCallback;
import com.zentavel.util.DateFormatUtil;
import com.zentavel.widgets.PickerAdapter;
import com.zentavel.widgets.RepeatDialogBuilder;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CreateRemindActivity extends BaseActivity implements
		View.OnClickListener, DateSetListener, CalendarSetListener,
		RequestCallback {

	private EditText contentEdit;
	private TextView startTimeView;
	private TextView endTimeView;
	/**
	 * Records which picker was opened last, 1 for start and 2 for end, so adjustEndTime knows
	 * which field to correct. It stays 0 until a picker button is tapped.
	 */
	private int pickTarget;

	/**
	 * These repeat values, with cycle starting at -1, ratio at 1 and week empty, are posted
	 * unchanged with every create request. No shown code assigns them after they are declared.
	 */
	int cycle = -1;
	int ratio = 1;
	String week = "";
	private PickerAdapter weekAdapter;
	TextView repeatView;

	/**
	 * Sets the start field to the current minute and the end field to today. It also sets the
	 * repeat label to the value that showRepeatDialog treats as no repeat.
	 */
	private void initViews() {
		View backBtn = findViewById(R.id.btn_back);
		View submitBtn = findViewById(R.id.topid);
		View startTimeBtn = findViewById(R.id.btn_start_time);
		View endTimeBtn = findViewById(R.id.btn_end_time);
		View repeatBtn = findViewById(R.id.bnt_repeate);
		startTimeView = (TextView) findViewById(R.id.tv_start_time);
		endTimeView = (TextView) findViewById(R.id.tv_end_time);
		repeatView = (TextView) findViewById(R.id.tv_repeate);
		contentEdit = (EditText) findViewById(R.id.edt_content);
		View timeBtn = findViewById(R.id.btn_time);

		String startTime = DateFormatUtil.format(System.currentTimeMillis(),
				"yyyy年MM月dd日 HH:mm");
		String endTime = DateFormatUtil.format(System.currentTimeMillis(),
				"yyyy年MM月dd日");
		startTimeView.setText(startTime);
		endTimeView.setText(endTime);
		repeatView.setText("不重复");

		timeBtn.setOnClickListener(this);
		repeatBtn.setOnClickListener(this);
		startTimeBtn.setOnClickListener(this);
		endTimeBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		submitBtn.setOnClickListener(this);

	}

	/**
	 * Called only from onCalendarSet, after the start picker has set pickTarget to 1.
	 * adjustEndTime therefore pulls the end date forward rather than moving the start.
	 */
	private void setStartTime(Calendar calendar) {
		String time = DateFormatUtil.format(calendar.getTimeInMillis(),
				"yyyy年MM月dd日 HH:mm");
		startTimeView.setText(time);
		adjustEndTime();
	}

	@SuppressWarnings("unused")
	private void handleResponse(byte[] responseBytes, boolean isLocalData) {
		try {
			ApiResponse response = ApiResponse.parse(responseBytes);
			// A code of 1 counts as success; any other code is passed to ErrorHandler and the
			// screen stays open.
			if (response.getCode() == 1) {

				Intent itt = new Intent();
				itt.putExtra("date", startTimeView.getText().toString());
				setResult(RESULT_OK, itt);
				finish();
			} else {
				ErrorHandler.handle(this, response);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void submit() {
		String content = contentEdit.getText().toString();

		try {
			if (TextUtils.isEmpty(content)) {
				showToast("亲，请输入提醒事项！");
			} else {
				// The displayed start time is converted to the server pattern, which adds seconds.
				// The same converted string is then both validated and posted.
				String startTimeStr = DateFormatUtil.convert("yyyy年MM月dd日 HH:mm",
						"yyyy-MM-dd HH:mm:ss", startTimeView.getText().toString());

				// the reminder must lie at least one minute in the future
				try {
					long startTimel = DateFormatUtil.parse(startTimeStr,
							"yyyy-MM-dd HH:mm:ss");

					// Both sides are cut to whole minutes by integer division. For example, a
					// start of 10:05:00 checked at 10:05:40 gives equal minute counts and is
					// rejected. If parsing throws, the check is skipped and the request is still
					// sent.
					if ((startTimel / 60 / 1000) <= (System
							.currentTimeMillis() / 60 / 1000)) {
						showToast("亲，请输入当前以后的时间！");
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				showProgress("请稍后...");
				HttpRequest request = new HttpRequest(
						this,
						"http://mobile.remind.example/interface/mobile/yytx/createAndEditRemindContent");
				request.setPostValueForKey("con", content);
				request.setPostValueForKey("operate", "1");
				request.setPostValueForKey("rmdSDt", startTimeStr);
				request.setPostValueForKey("week", week);
				request.setPostValueForKey("rmdEDt", DateFormatUtil.convert(
						"yyyy年MM月dd日", "yyyy-MM-dd", endTimeView.getText()
								.toString()));
				request.setPostValueForKey("cycle", cycle + "");
				request.setPostValueForKey("ratio", ratio + "");
				// Request code 0x01 is the one that onSussece routes to handleResponse.
				request.setCallback(0x01, this);
				request.startAsynchronous();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	private void showStartPicker() {
		try {
			DatePickerBuilder2 b = new DatePickerBuilder2(this);
			b.setCalendar(Calendar.getInstance());
			b.setListener(this);
			// The start picker only allows times from now until one year from now.
			long startTime = Calendar.getInstance().getTimeInMillis();
			Calendar end = Calendar.getInstance();
			end.add(Calendar.YEAR, 1);
			long endTime = end.getTimeInMillis();
			b.setTimeRange(startTime, endTime);
			b.create().show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * If the end date falls before the start, one field is changed to match the other. After a
	 * start pick (pickTarget 1), the end date is set to the start's day. Otherwise the start keeps
	 * its HH:mm but takes the end's day. For example, start day D at 09:30 with end on day D-1
	 * turns into start D-1 09:30 when the end was just picked.
	 */
	private void adjustEndTime() {

		String endTimeStr = endTimeView.getText().toString();
		String startTimeStr = startTimeView.getText().toString();

		long endTime;
		long startTime;
		try {
			// The end value has no time part, so it parses to the start of its day.
			endTime = DateFormatUtil.parse(endTimeStr, "yyyy年MM月dd日");
			startTime = DateFormatUtil.parse(startTimeStr,
					"yyyy年MM月dd日 HH:mm");

			if (pickTarget == 1) {
				if (DateFormatUtil.isBefore(endTime, startTime)) {
					endTimeView.setText(DateFormatUtil.convert(
							"yyyy年MM月dd日 HH:mm", "yyyy年MM月dd日", startTimeStr));
				}
			} else {
				if (DateFormatUtil.isBefore(endTime, startTime)) {
					startTimeView.setText(endTimeStr
							+ " "
							+ DateFormatUtil.convert("yyyy年MM月dd日 HH:mm",
									"HH:mm", startTimeStr));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Rebuilds the dialog's initial state by reading the current repeat label back.
	 */
	private void showRepeatDialog() {
		String[] weeks = new String[] { "星期一", "星期二", "星期三", "星期四", "星期五",
				"星期六", "星期天" };
		// The adapter is created once and reused by later dialogs.
		if (weekAdapter == null) {
			weekAdapter = new WeekAdapter(this, weeks);
		}
		RepeatDialogBuilder b = new RepeatDialogBuilder(this).setAdapter(weekAdapter);
		String num = repeatView.getText().toString();
		if ("不重复".equals(num)) {
			b.setRepeat(4, 1, null);
		} else if (num.indexOf("星期") != -1) {
			boolean[] checked = new boolean[7];
			for (int i = 0; i < weeks.length; i++) {
				checked[i] = num.indexOf(weeks[i]) != -1;
			}
			b.setRepeat(5, 1, checked);
		} else {
			// Any other label is read as a count plus a unit. Every non-digit is stripped to get
			// the count, and the unit character picks the cycle. For example, "3周" gives c=3 and
			// cycle 1, so the call is setRepeat(1, 3, null). A label with no digits makes
			// Integer.valueOf throw.
			Pattern p = Pattern.compile("[^0-9]");
			Matcher m = p.matcher(num);
			int c = Integer.valueOf(m.replaceAll("").trim());
			// This local hides the field of the same name and is only passed to the builder.
			int cycle = 0;// 默认按天
			if (num.contains("日")) {
				cycle = 0;
			} else if (num.contains("周")) {
				cycle = 1;
			} else if (num.contains("月")) {
				cycle = 2;
			} else if (num.contains("年")) {
				cycle = 3;
			}
			b.setRepeat(cycle, c, null);
		}

		b.create().show();
	}

	private void showEndPicker() {
		try {
			DatePickerBuilder b = new DatePickerBuilder(this);
			b.setCalendar(Calendar.getInstance());
			b.setListener(this);
			b.setYearRange(2000, 2500);
			b.create().show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onDateSet(Dialog dialog, int year, int monthOfYear,
			int dayOfMonth) {
		// The end text is built directly from the picker's numbers. adjustEndTime later parses it
		// with the "yyyy年MM月dd日" pattern.
		endTimeView.setText(year + "年" + monthOfYear + "月" + dayOfMonth + "日");
		adjustEndTime();
	}

	@Override
	public void onCalendarSet(Dialog dialog, Calendar calendar) {
		setStartTime(calendar);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.topid:
			submit();
			break;
		case R.id.btn_start_time:
			pickTarget = 1;
			showStartPicker();
			break;
		case R.id.bnt_repeate:
			showRepeatDialog();
			break;
		case R.id.btn_end_time:
			pickTarget = 2;
			showEndPicker();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_remind_create);
		showTitle("新建提醒");
		initViews();
	}

	/**
	 * Clears the progress dialog that submit showed before handing the error code to ErrorHandler.
	 */
	public void onFialed(int requestCode, int errorCode) {
		dismissProgress();
		ErrorHandler.handle(this, errorCode);
	}

	public void onSussece(int requestCode, byte[] responseBody,
			boolean isLocalData) {
		dismissProgress();
		switch (requestCode) {
		case 0x01:
			handleResponse(responseBody, isLocalData);
			break;
		}
	}
}
