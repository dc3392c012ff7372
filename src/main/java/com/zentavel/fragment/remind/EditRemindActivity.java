/*
 * Shows one existing reminder and, unless opened for browsing, lets the user change its time and,
 * for type 3 reminders, its text. onCreate reads the reminder and mode flags from the Intent
 * extras before initViews, which needs them. submit sends an edit request with the reminder's id.
 * On success, handleResponse writes the new values into the same RemindInfo, saves it through
 * RemindMrg and returns the time in the "date" extra.
 */
package com.zentavel.fragment.remind;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zentavel.fragment.model.RemindInfo;
import com.dravaRia.BaseActivity;
import com.dravaRia.R;

import com.zentavel.picker.CalendarSetListener;
import com.zentavel.net.ApiResponse;
import com.zentavel.net.ErrorHandler;
import com.zentavel.net.HttpRequest;
import com.zentavel.net.RequestCallback;
import com.zentavel.util.DateFormatUtil;
import com.zentavel.picker.DatePickerBuilder2;

import java.util.Calendar;

public class EditRemindActivity extends BaseActivity implements
		View.OnClickListener, CalendarSetListener, RequestCallback {

	private TextView contentView;
	private EditText contentEdit;
	private TextView timeView;
	/**
	 * The reminder passed in under "obj". It is changed in place on success, then handed to
	 * RemindMrg.
	 */
	private RemindInfo remindInfo;
	private View timeButton;
	private boolean browseOnly;

	private void initViews() {
		View backButton = findViewById(R.id.btn_back);
		View topButton = findViewById(R.id.topid);
		backButton.setOnClickListener(this);
		contentView = (TextView) findViewById(R.id.tv_content);
		contentEdit = (EditText) findViewById(R.id.edt_content);
		timeView = (TextView) findViewById(R.id.tv_time);
		timeButton = findViewById(R.id.btn_time);

		// Only type 3 reminders get an editable text box. Other types show a fixed summary of
		// content and conDt, and their content is never taken from the box.
		int type = remindInfo.getType();
		String con = remindInfo.getCon();
		String time = remindInfo.getRmdDt();
		String conDt = remindInfo.getConDt();
		timeView.setText(time);

		if (type == 3) {
			contentView.setVisibility(View.GONE);
			contentEdit.setVisibility(View.VISIBLE);
			contentEdit.setText(con);
		} else {
			contentView.setVisibility(View.VISIBLE);
			contentEdit.setVisibility(View.GONE);
			contentView.setText(String.format("项目：%s\n时间：%s", con, conDt));
		}

		// In browse mode the time and submit buttons get no listener, and the submit button is
		// hidden, so no edit request can start.
		if (!browseOnly) {
			showTitle("编辑提醒");
			timeButton.setOnClickListener(this);
			topButton.setOnClickListener(this);
		} else {
			showTitle("查看提醒");
			topButton.setVisibility(View.GONE);
			contentEdit.setBackgroundResource(0);
			contentEdit.setEnabled(false);
		}
	}

	private void handleResponse(byte[] responseBytes, boolean isLocalData) {
		try {
			ApiResponse response = ApiResponse.parse(responseBytes);
			if (response.getCode() == 1) {

				Intent itt = new Intent();
				itt.putExtra("date", timeView.getText().toString());
				setResult(RESULT_OK, itt);

				// The content is chosen by the same type 3 rule as in submit, so the saved record
				// matches what was posted.
				String content = remindInfo.getType() == 3 ? contentEdit
						.getText().toString() : remindInfo.getCon();
				String time = timeView.getText().toString();
				remindInfo.setCon(content);
				remindInfo.setRmdDt(time);
				RemindMrg.getInstance(getApplicationContext()).updateRemind(
						remindInfo);
				finish();
			} else {
				ErrorHandler.handle(this, response);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void submit() {
		String content = remindInfo.getType() == 3 ? contentEdit
				.getText().toString() : remindInfo.getCon();
		String time = timeView.getText().toString();
		if (TextUtils.isEmpty(content)) {
			showToast("亲，请输入提醒事项！");
		} else {

			// the reminder must lie at least one minute in the future
			try {
				// The time view holds "yyyy-MM-dd HH:mm:ss" text, both from the reminder and from
				// onCalendarSet, so it is parsed and posted without conversion. Times are compared
				// in whole minutes. If parsing throws, the check is skipped and the request is
				// still sent.
				long startTimel = DateFormatUtil.parse(time,
						"yyyy-MM-dd HH:mm:ss");

				if ((startTimel / 60 / 1000) <= (System.currentTimeMillis() / 60 / 1000)) {
					showToast("亲，请输入当前以后的时间！");
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			HttpRequest request = new HttpRequest(this,
					"http://mobile.remind.example/interface/mobile/yytx/createAndEditRemindContent");
			request.setPostValueForKey("rmdId", remindInfo.getId());
			request.setPostValueForKey("con", content);
			// An operate value of "2" together with rmdId sends an edit to the endpoint that
			// CreateRemindActivity calls with "1".
			request.setPostValueForKey("operate", "2");
			request.setPostValueForKey("rmdDt", time);
			request.setCallback(0x01, this);
			request.startAsynchronous();
			showProgress("请稍后...");
		}
	}

	private void showTimePicker() {

		try {
			DatePickerBuilder2 b = new DatePickerBuilder2(this);
			b.setCalendar(Calendar.getInstance());
			b.setListener(this);
			Calendar start = Calendar.getInstance();
			Calendar end = Calendar.getInstance();
			end.add(Calendar.YEAR, 1);
			b.setTimeRange(start.getTimeInMillis(), end.getTimeInMillis());
			b.create().show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onCalendarSet(Dialog dialog, Calendar calendar) {
		// The picked time is formatted in the same pattern that submit parses and posts.
		String date = DateFormatUtil.format(calendar.getTimeInMillis(),
				"yyyy-MM-dd HH:mm:ss");
		timeView.setText(date);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.topid:
			submit();
			break;
		case R.id.btn_time:
			showTimePicker();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_remind_edit);
		// All three values come from the extras, so the Intent must carry a Bundle. remindInfo is
		// assigned before initViews, which reads it at once.
		boolean showPicker = getIntent().getExtras().getBoolean("set_time");
		RemindInfo obj = (RemindInfo) getIntent().getExtras().getSerializable(
				"obj");
		browseOnly = getIntent().getExtras().getBoolean("is_browse");
		this.remindInfo = obj;
		initViews();
		// With "set_time" true, the time picker opens as soon as the screen is shown.
		if (showPicker) {
			showTimePicker();
		}
	}

	public void onFialed(int requestCode, int errorCode) {
		dismissProgress();
		ErrorHandler.handle(this, errorCode);
	}

	public void onSussece(int requestCode, byte[] responseBody,
			boolean isLocalData) {
		dismissProgress();
		// Only request code 0x01, the one submit registers, is routed to handleResponse.
		switch (requestCode) {
		case 0x01:
			handleResponse(responseBody, isLocalData);
			break;
		}
	}
}
