/*
 * Lets the user mark a reminder as completed, using the RemindInfo passed in the "obj" extra. The
 * screen shows a completion time, a mood note and slider-driven measurement fields, then posts
 * them to a finish endpoint. When the reminder's status is 1, it first fetches the stored
 * completion details and fills the form from them; status 0 starts with the current time. Both
 * requests share one callback, told apart by the flag 1 (submit) or 2 (detail) that onSussece
 * dispatches on. A successful submit sets RESULT_OK and then either finishes at once or first
 * shows a closing message dialog.
 */
package com.zentavel.fragment.remind;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zentavel.dialog.DatePickerBuilder2;
import com.zentavel.dialog.SliderDialogBuilder;
import com.zentavel.net.ApiResponse;
import com.zentavel.net.ErrorHandler;
import com.zentavel.net.HttpRequest;
import com.zentavel.net.RequestCallback;
import com.zentavel.fragment.model.RemindInfo;
import com.zentavel.util.DateFormatUtil;
import com.dravaRia.BaseActivity;
import com.dravaRia.R;

import java.text.ParseException;
import java.util.Calendar;

import org.json.JSONObject;

public class RemindCompleteActivity extends BaseActivity implements View.OnClickListener,RequestCallback{

	private EditText contentEdit;
	TextView tzView,ggView,szyView,ssyView,txView,tvTime;
	
	private RemindInfo remindInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dilog_remind_complete);
		// initViews reads remindInfo, so it must be loaded before that call; the intent has to
		// carry a RemindInfo under "obj".
		remindInfo = (RemindInfo) getIntent().getExtras().getSerializable("obj");
		initViews();
		// For status 1 the saved completion details are fetched; the flag 2 response later
		// overwrites the time, mood and weight that initViews filled in.
		if(remindInfo.getStatus() == 1)requestFinishStatus(remindInfo);
	}
	
	private void initViews(){
		ScrollView sv = (ScrollView) findViewById(R.id.layout_scroll);
		sv.setVerticalScrollBarEnabled(false);
		
		View btnOk = findViewById(R.id.btn_ok);					//完成提醒（提交按钮）
		View btnNo = findViewById(R.id.btn_no);					//取消提醒
		View btb_time = findViewById(R.id.btn_time);
		View btn_tz = findViewById(R.id.btn_tz);
		View btn_gg = findViewById(R.id.btn_gg);
		View btn_ssy = findViewById(R.id.btn_ssy);
		View btn_szy = findViewById(R.id.btn_szy);
		View btn_tx = findViewById(R.id.btn_tx);
		findViewById(R.id.layout_cj).setVisibility(View.GONE);
		contentEdit = (EditText) findViewById(R.id.edt_content);
		tvTime = (TextView) findViewById(R.id.tv_time);			//完成时间
		tzView = (TextView) findViewById(R.id.edt_tz);			//体重
		ggView = (TextView) findViewById(R.id.edt_gg);
		szyView = (TextView) findViewById(R.id.edt_szy);		//舒张压
		ssyView = (TextView) findViewById(R.id.edt_ssy);		//收缩压
		txView = (TextView) findViewById(R.id.edt_tx);
		
		// timeFormat is a field initialised at declaration, so it is already set here even though
		// it is declared lower in the class. For status 0 the current time is shown; otherwise
		// rmdDt is converted from a seconds-precision string to minute precision, and on a
		// ParseException the view keeps its layout text.
		if(remindInfo.getStatus() == 0)tvTime.setText(DateFormatUtil.format(System.currentTimeMillis(), timeFormat));
		else{
			try {
				tvTime.setText(DateFormatUtil.reformat("yyyy-MM-dd HH:mm:ss", timeFormat, remindInfo.getRmdDt()));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		
		btn_tz.setOnClickListener(this);
		btn_szy.setOnClickListener(this);
		btn_ssy.setOnClickListener(this);
		btn_gg.setOnClickListener(this);
		btn_tx.setOnClickListener(this);
		btnOk.setOnClickListener(this);
		btnNo.setOnClickListener(this);
		btb_time.setOnClickListener(this);
	}
	
	
	/**
	 * 提交提醒完成
	 * @param remindInfo
	 */
	private void submitFinish(RemindInfo remindInfo){
		try {
			// Both times are cut to whole minutes (dividing by 60 then 1000 equals dividing by
			// 60000), so a time in the current minute passes: with now at 10:05, 10:05 is accepted
			// and 10:06 is rejected. If the shown text cannot be parsed, the exception is only
			// logged and the check is skipped.
			long mi1 = DateFormatUtil.parse(tvTime.getText().toString(), timeFormat)/60/1000;
			long mi2 = System.currentTimeMillis()/60/1000;
			if(mi1 > mi2){showToast("亲，请输入当前之前的时间！");return;}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		String content = contentEdit.getText().toString();
		// A note over 140 characters only shows a toast and sends nothing; an empty note is
		// allowed and is posted as an empty mood.
		if(!TextUtils.isEmpty(content) && content.length() > 140){showToast("亲，您输入的内容超过140字啦！");}
		else {
			HttpRequest request = new HttpRequest(RemindCompleteActivity.this, "http://mobile.example/interface/mobile/yytx/finishRemind");
			request.setPostValueForKey("rmdId", remindInfo.getId());		//提醒ID
			try {
				// If reformat throws, the exception is caught before setPostValueForKey runs, so
				// the request goes out without an fTime key.
				request.setPostValueForKey("fTime", DateFormatUtil.reformat(timeFormat, "yyyy-MM-dd HH:mm", tvTime.getText().toString()));		//完成时间
			} catch (Exception e) {
				e.printStackTrace();
			}
			request.setPostValueForKey("mood", content);		//心情记录
			request.setPostValueForKey("weight","");			//体重
			request.setPostValueForKey("blood","");
			request.setPostValueForKey("gg","");				//宫高
			request.setPostValueForKey("tx","");
			// Flag 1 makes onSussece route the reply to handleFinishResponse; the progress shown
			// next is dismissed by either callback.
			request.setCallback(1, this);
			request.startAsynchronous();
			showProgress("请稍后...");
		}
	}
	
	/**
	 * 处理提醒完成提交的结果
	 * @param data
	 */
	private void handleFinishResponse(byte[] data,boolean b){
		try {
			ApiResponse apiResponse = ApiResponse.parse(data);
			// Only code 1 counts as success; other codes go to ErrorHandler, and a parse exception
			// is only logged, leaving the screen open.
			if(apiResponse.getCode()==1){
				//调用成功
				setResult(RESULT_OK);
				showResultAndExit();
			}
			else{
				//调用失败
				ErrorHandler.handleResponse(RemindCompleteActivity.this, apiResponse);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 处理获取提醒完成详情
	 * @param data
	 */
	private void handleDetailResponse(byte[] data,boolean b){
		try {
			ApiResponse apiResponse = ApiResponse.parse(data);
			if(apiResponse.getCode()==1){
				//调用成功
				JSONObject dataObj = apiResponse.getJSONObject("body").getJSONObject("list");
				String time = dataObj.optString("fshTime");
				String remark = dataObj.optString("mood");
				String tzs = dataObj.optString("weight");
				dataObj.optString("blood");
				dataObj.optString("gg");
				dataObj.optString("tx");
				if(!TextUtils.isEmpty(remark))contentEdit.setText(remark);
				tvTime.setText(DateFormatUtil.reformat("yyyy-MM-dd HH:mm:ss", timeFormat, time));
				tzView.setText(tzs);
			}
			else{
				//调用失败
				ErrorHandler.handleResponse(RemindCompleteActivity.this, apiResponse);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 请求提醒完成详情
	 */
	public void requestFinishStatus(RemindInfo remindInfo){
		// The detail request uses the application context, while submitFinish passes the activity;
		// flag 2 routes the reply to handleDetailResponse.
		HttpRequest request = new HttpRequest(getApplicationContext(),"http://mobile.example/interface/mobile/yytx/getFinishRemind");
		request.setPostValueForKey("rmdId", remindInfo.getId());	
		request.setCallback(2, this);
		request.startAsynchronous();
		showProgress("请稍后...");
	}
	
	/**
	 * 显示提醒处理后，需要跳转到的页面
	 */
	private void showResultAndExit(){
		// Type 3 finishes at once. For other types, a trimmed content equal to one of the two
		// labels shows a message chosen by type 1 or 2, and both the button and a cancel finish
		// the activity. Any other content finishes directly.
		if(remindInfo.getType() == 3){finish();}
		else {
			RemindMrg.getInstance(getApplicationContext());
			if(remindInfo.getCon().trim().equals("第10次产检") || remindInfo.getCon().trim().equals("白破疫苗")){
				String msg = null;
				if(remindInfo.getType() == 1)msg = "亲，您已经顺利完成最后一次产检啦，这时候的宝宝应该迫不及待想和粑粑麻麻见面啦！";
				else if(remindInfo.getType() == 2)msg = "亲，宝宝已经顺利完成一类疫苗的注射咯，希望宝宝在未来的日子里能茁壮成长，健康乐无忧！";
				
				new AlertDialog.Builder(this).setTitle(null)
					.setMessage(msg)
					.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener() {
						
						@Override
						public void onCancel(DialogInterface dialog) {
							finish();		
						}
					})
					.show();
			}
			else finish();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_time:
			showTimePicker();
			break;
		case R.id.btn_ok:
			submitFinish(remindInfo);
			break;
		case R.id.btn_no:
			finish();
			break;
		case R.id.btn_tz:
			// Each measurement button seeds a slider with the field's current text or a default
			// (here 50, range 0 to 299, decimals on). The result is written as float text such as
			// "50.0", so Float.valueOf can parse it again next time.
			float value = 50;
			String kf_tz = tzView.getText().toString();
			if(TextUtils.isEmpty(kf_tz) == false)value = Float.valueOf(kf_tz);
			SliderDialogBuilder dialog = new SliderDialogBuilder(this);
			dialog.setValue(value);
			dialog.setDecimal(true);
			dialog.setOnResultListener(new SliderDialogBuilder.OnResultListener() {
				public void onResult(float v1) {
					tzView.setText(v1+"");
				}
			});
			dialog.setRange(0, 299);
			dialog.create().show();
			break;
		case R.id.btn_ssy:
			// Integer-only sliders still write float text, so 120 is shown as "120.0"; this one
			// defaults to 120 within 100 to 140.
			float value2 = 120;
			String kf_ssy = ssyView.getText().toString();
			if(TextUtils.isEmpty(kf_ssy) == false)value2 = Float.valueOf(kf_ssy);
			SliderDialogBuilder dialog2 = new SliderDialogBuilder(this);
			dialog2.setValue(value2);
			dialog2.setDecimal(false);
			dialog2.setOnResultListener(new SliderDialogBuilder.OnResultListener() {
				public void onResult(float v1) {
					ssyView.setText(v1+"");
				}
			});
			dialog2.setRange(100, 140);
			dialog2.create().show();
			break;
		case R.id.btn_szy:
			// Defaults to 80 within 70 to 90, whole numbers only.
			float value3 = 80;
			String kf_szy = szyView.getText().toString();
			if(TextUtils.isEmpty(kf_szy) == false)value3 = Float.valueOf(kf_szy);
			SliderDialogBuilder dialog3 = new SliderDialogBuilder(this);
			dialog3.setValue(value3);
			dialog3.setDecimal(false);
			dialog3.setOnResultListener(new SliderDialogBuilder.OnResultListener() {
				public void onResult(float v1) {
					szyView.setText(v1+"");
				}
			});
			dialog3.setRange(70, 90);
			dialog3.create().show();
			break;
		case R.id.btn_gg:
			// Defaults to 20 within 15 to 40, with decimals allowed.
			float value4 = 20;
			String kf_gg = ggView.getText().toString();
			if(TextUtils.isEmpty(kf_gg) == false)value4 = Float.valueOf(kf_gg);
			SliderDialogBuilder dialog4 = new SliderDialogBuilder(this);
			dialog4.setValue(value4);
			dialog4.setDecimal(true);
			dialog4.setOnResultListener(new SliderDialogBuilder.OnResultListener() {
				public void onResult(float v1) {
					ggView.setText(v1+"");
				}
			});
			dialog4.setRange(15, 40);
			dialog4.create().show();
			break;
		case R.id.btn_tx:
			// Defaults to 140 within 120 to 160, whole numbers only.
			float value5 = 140;
			String kf_tx = txView.getText().toString();
			if(TextUtils.isEmpty(kf_tx) == false)value5 = Float.valueOf(kf_tx);
			SliderDialogBuilder dialog5 = new SliderDialogBuilder(this);
			dialog5.setValue(value5);
			dialog5.setDecimal(false);
			dialog5.setOnResultListener(new SliderDialogBuilder.OnResultListener() {
				public void onResult(float v1) {txView.setText(v1+"");}
			});
			dialog5.setRange(120, 160);
			dialog5.create().show();
			break;
		}
	}

	
	/**
	 * Display pattern shared by the time view, the picker result, the future-time check and the
	 * fTime conversion.
	 */
	String timeFormat = "yyyy-MM-dd HH:mm";
	
	/* 时间选择器 */
	private void showTimePicker(){
		try {
			DatePickerBuilder2 timeDlgBuilder = new DatePickerBuilder2(this);
			// The picker opens at the current time, not at the time already shown in tvTime.
			Calendar calendar = Calendar.getInstance();
			timeDlgBuilder.setCalendar(calendar);	
			timeDlgBuilder.setOnDateSelectedListener(new DatePickerBuilder2.OnDateSelectedListener() {
				
				@Override
				public void onDateSelected(Calendar calendar) {
					// The chosen date is stored at minute precision in the same format that
					// submitFinish parses back.
					String date_str = DateFormatUtil.format(calendar.getTimeInMillis(),timeFormat);
					tvTime.setText(date_str);
					
				}
			});
			
			// Every branch ends the range at now, matching the future-time check in submitFinish.
			// Type 2 may reach back six years; type 1 and all other types reach back one year.
			if(remindInfo.getType()==1){
				Calendar start = Calendar.getInstance();
				start.add(Calendar.YEAR, -1);
				
				Calendar end = Calendar.getInstance();
				long endTime = end.getTimeInMillis();
				timeDlgBuilder.setRange(start.getTimeInMillis(), endTime);
			}
			else if (remindInfo.getType()==2){
				
				Calendar start = Calendar.getInstance();
				start.add(Calendar.YEAR, -6);
				
				Calendar end = Calendar.getInstance();
				long endTime = end.getTimeInMillis();
				timeDlgBuilder.setRange(start.getTimeInMillis(), endTime);
			}
			else {
				Calendar start = Calendar.getInstance();
				start.add(Calendar.YEAR, -1);
				
				Calendar end = Calendar.getInstance();
				long endTime = end.getTimeInMillis();
				timeDlgBuilder.setRange(start.getTimeInMillis(), endTime);
			}
			
			
			timeDlgBuilder.create().show();	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSussece(int flag, byte[] data, boolean b) {
		// Progress is dismissed before dispatch; a flag other than 1 or 2 is ignored.
		dismissProgress();
		switch (flag) {
		case 1:handleFinishResponse(data, b);break;
		case 2:handleDetailResponse(data, b);break;
		}
		
	}

	@Override
	public void onFialed(int flag, int code) {
		// A failure of either request goes to ErrorHandler with its code, and the form stays as it
		// was.
		dismissProgress();
		ErrorHandler.handleError(this, code);
	}

}
