/*
 * Confirms a hospital booking for the TaskInfo passed under the intent extra "obj". On start it
 * requires a bound mobile number, then requests the user's past patients (callback 1). These fill
 * historyData for the list adapter and historyItems for click lookup in the same order, so a list
 * position indexes both. Submit runs validateInput and then submitBooking (callback 2), and a
 * successful reply opens a dialog whose button returns RESULT_OK with "towhere" 3000. Whether the
 * hospital name contains 妇幼 decides, in three places, if the visit card field is shown, checked
 * and sent.
 */
package com.zentavel.order;

import static com.zentavel.util.TouchEffect.TOUCH_LISTENER;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zentavel.model.TaskInfo;
import com.zentavel.http.ComveePacket;
import com.zentavel.http.ComveeHttpErrorControl;
import com.zentavel.http.ComveeHttp;
import com.zentavel.http.OnHttpListener;
import com.zentavel.tool.SettingMrg;
import com.zentavel.tool.UrlMrg;
import com.zentavel.util.DialogFactory;
import com.zentavel.util.IdCardUtil;
import com.zentavel.widget.TitleBarView;
import com.dravaRia.BaseActivity;
import com.dravaRia.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class YYGH_ResponseActivity extends BaseActivity implements OnClickListener, OnHttpListener {

	public View jzView;
	public String userTel;
	private Dialog messageDialog;
	private TextView yourTelView;
	private TextView phoneView;
	EditText nameEdit;
	EditText idCardEdit;
	private EditText visitCardEdit;
	private Button submitButton, resetButton,historyButton;
	/**
	 * Raw list of HistoryItem, filled alongside historyData; HistoryItemClickListener casts
	 * entries back by list position.
	 */
	private LinkedList historyItems = new LinkedList();
	private TaskInfo taskInfo;
	private View helpInfoView;
	private View infoView;
	Dialog historyDialog;
	ListView historyListView;
	private ScrollView scrollView;
	private String regNoteId;
	private ImageView delImage;
	/**
	 * Rows for the history SimpleAdapter, each map keyed "name" and "sfz".
	 */
	private ArrayList<Map<String, String>> historyData = new ArrayList<Map<String, String>>();
	/**
	 * Set from the server's "count" in callback 1; zero or less makes the history button show a
	 * message instead of the list.
	 */
	private int historyCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hospital_yyqr);
		// initViews reads taskInfo.hName and the other fields, so the extra must be read first and
		// must be present.
		taskInfo = (TaskInfo) getIntent().getSerializableExtra("obj");
		initViews();
		// Runs after initViews because the reply to loadUserInfo writes into views found there.
		ensurePhoneBound();

	}

	/**
	 * 判断用户是否绑定手机号
	 */
	private void ensurePhoneBound() {
		// With no bound number the activity ends with RESULT_OK and no data; otherwise the history
		// request starts.
		if (TextUtils.isEmpty(SettingMrg.getUserMobile(this))) {
			setResult(Activity.RESULT_OK);
			finish();
			Toast.makeText(getApplicationContext(), "请先绑定手机号", Toast.LENGTH_SHORT)
					.show();
		} else {
			loadUserInfo();

		}
	}

	private void initViews() {

		TitleBarView titleBar = (TitleBarView) findViewById(R.id.layout_top);
		titleBar.setTitle("确认预约");
		titleBar.setLeftButton(R.drawable.button_back, 0, this);
		scrollView = (ScrollView) findViewById(R.id.ScrollView01);

		TextView hostpitalTextView = (TextView) findViewById(R.id.yyqr_hostpitaltext);
		TextView departTextView = (TextView) findViewById(R.id.yyqr_departtext);
		TextView docTextView = (TextView) findViewById(R.id.yyqr_doctext);
		TextView timeTextView = (TextView) findViewById(R.id.yyqr_timetext);

		userTel = SettingMrg.getUserMobile(this);

		yourTelView = (TextView) findViewById(R.id.yyqr_yourtelis);
		phoneView = (TextView) findViewById(R.id.yyqr_phonetext);
		phoneView.setOnClickListener(this);
		// The label and number change only when a number is bound; otherwise the layout's own text
		// stays.
		if (userTel.length() > 0) {
			yourTelView.setText("您绑定的手机号码");
			phoneView.setText(userTel);
		}
		nameEdit = (EditText) findViewById(R.id.yyqr_namevalue);
		idCardEdit = (EditText) findViewById(R.id.yyqr_sfzvalue);
		visitCardEdit = (EditText) findViewById(R.id.yyqr_jzkvalue);

		helpInfoView = findViewById(R.id.jzHelpInfo);
		jzView = findViewById(R.id.jzView);
		infoView = findViewById(R.id.yyqr_information);
		historyButton = (Button) findViewById(R.id.yyqr_historypic);

		submitButton = (Button) findViewById(R.id.yyqr_submit);
		submitButton.setOnTouchListener(TOUCH_LISTENER);
		historyButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);

		resetButton = (Button) findViewById(R.id.yyqr_reset);
		resetButton.setOnTouchListener(TOUCH_LISTENER);
		resetButton.setOnClickListener(this);

		// For a hospital whose name contains 妇幼 the visit card field and its help text are shown;
		// validateInput and submitBooking repeat the same test, so the field is checked and sent
		// only then.
		if (taskInfo.hName != null && taskInfo.hName.contains("妇幼")) {
			helpInfoView.setVisibility(View.VISIBLE);
			jzView.setVisibility(View.VISIBLE);
			infoView.setBackgroundResource(R.drawable.yyqr_yourinformation);
		}
		// Html.fromHtml turns each &nbsp; into a non-breaking space, keeping four spaces between
		// label and value.
		hostpitalTextView.setText(Html.fromHtml("医院&nbsp;&nbsp;&nbsp;&nbsp;"
				+ taskInfo.hName));
		departTextView.setText(Html.fromHtml("科室&nbsp;&nbsp;&nbsp;&nbsp;"
				+ taskInfo.sName));
		docTextView.setText(Html.fromHtml("医生&nbsp;&nbsp;&nbsp;&nbsp;"
				+ taskInfo.dName));
		timeTextView.setText(Html.fromHtml("时间&nbsp;&nbsp;&nbsp;&nbsp;"
				+ taskInfo.mTime));
		// One dialog is shared by every validation and history message; callers change its title
		// and show it.
		messageDialog = DialogFactory.create(this);
		
	}

	// 显示历史预约人名单
	public void showHistoryList() {
		// The adapter maps "name" and "sfz" of each row to the two text views; the item listener
		// reads historyItems at the same position.
		SimpleAdapter adapter = new SimpleAdapter(this, historyData,
				R.layout.yyqrhistorynamelist, new String[] { "name", "sfz" },
				new int[] { R.id.yyqrhistorynamelist_name,
						R.id.yyqrhistorynamelist_id });
		historyListView.setAdapter(adapter);
		historyListView
				.setOnItemClickListener(new HistoryItemClickListener(this));
	}

	public OnClickListener createDeleteListener() {
		return new DeleteClickListener(this);
	}

	public void loadUserInfo() {
		// The reply comes back to onSussece with id 1; the progress shown here is dismissed there
		// or in onFialed.
		ComveeHttp request = new ComveeHttp(getApplicationContext(),
				UrlMrg.ORDER_USER_LIST);
		request.setOnHttpListener(1, this);
		request.startAsynchronous();
		showProgress("正在获取数据,请稍侯...");
	}

	// 预约挂号
	public void submitBooking() {
		// Fields are read as typed; onClick calls this only after validateInput has accepted them.
		String name = nameEdit.getText().toString();
		String idCard = idCardEdit.getText().toString();
		//就诊卡号
		String cardId = visitCardEdit.getText().toString();

		ComveeHttp request = new ComveeHttp(getApplicationContext(),
				UrlMrg.ORDER);
		request.setPostValueForKey("docId", taskInfo.did);
		request.setPostValueForKey("regId", taskInfo.mid);
		request.setPostValueForKey("userPhone", userTel);
		request.setPostValueForKey("regName", name);
		// Other hospitals get an empty attendCard rather than the typed value, which validateInput
		// does not check for them.
		if(taskInfo.hName != null && taskInfo.hName.contains("妇幼")){
			request.setPostValueForKey("attendCard", cardId);
		}else{
			request.setPostValueForKey("attendCard", "");
		}
		request.setPostValueForKey("paperId", idCard);
		request.setPostValueForKey("date", taskInfo.date);
		request.setPostValueForKey("time", taskInfo.time);
		// The reply arrives in onSussece with id 2.
		request.setOnHttpListener(2, this);
		request.startAsynchronous();
		showProgress("正在提交预约信息,请稍侯...");
	}

	// 信息校验
	public boolean validateInput() {
		// Checks run in the order name, ID card, visit card; the first failure sets the shared
		// dialog's title, shows it and yields false, so only one message appears.
		boolean flag = false;
		String name = nameEdit.getText().toString();
		String idCard = idCardEdit.getText().toString();
		String cardId = visitCardEdit.getText().toString();

		// Accepts 2 to 30 characters, each a CJK ideograph in U+4E00 to U+9FA5 or a Latin letter:
		// "张三" passes, "张3" and "A" fail.
		Boolean isNameValidate = Pattern.matches("^[\u4E00-\u9FA5a-zA-Z]{2,30}$",
				name);
		if (name == null || name.equals("")) {
			messageDialog.setTitle("姓名不能为空!");
			messageDialog.show();
		} else if (!isNameValidate) {
			messageDialog.setTitle("你输入的姓名格式有误,请重新输入!");
			messageDialog.show();
		} else {
			if (idCard == null || idCard.equals("")) {
				messageDialog.setTitle("身份证不能为空!");
				messageDialog.show();
			} else {
				// The number's format rules live in IdCardUtil; an empty string is caught above
				// before reaching it.
				Boolean idCardValid = IdCardUtil.isValid(idCard);
				if (!idCardValid) {
					messageDialog.setTitle("您输入的身份证号码有误，请重新输入!");
					messageDialog.show();
				} else {
					if(taskInfo.hName != null && taskInfo.hName.contains("妇幼")){
					if (cardId == null || cardId.equals("")) {
						messageDialog.setTitle("就诊卡不能为空!");
						messageDialog.show();
						return false;
					}
					// Length must be 7 to 20 inclusive: a 6-character card is rejected, a
					// 7-character one accepted.
					if (!(cardId.length() <= 20 && cardId.length() >= 7)) {
						messageDialog.setTitle("请输入7-20位就诊卡号。");
						messageDialog.show();
						return false;
					}
					}
					// Reached only when name and ID pass and, for 妇幼 hospitals, the visit card
					// too.
					flag = true;
				}
			}
		}

		return flag;
	}

	public void showSuccessDialog() {
		// The dialog's button hands the result back through BookingSuccessListener.
		new AlertDialog.Builder(this)
				.setTitle("温馨提示")
				.setMessage("预约成功，请及时到医院12320导诊台取号就诊!")
				.setPositiveButton("确定",
						new BookingSuccessListener(this))
				.create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Re-reads the bound number after a child screen returns; if one is now bound it is shown
		// and the history is reloaded through ensurePhoneBound, otherwise the activity closes.
		userTel = SettingMrg.getUserMobile(this);
		if (userTel.length() > 0) {
			phoneView.setText(userTel);
			ensurePhoneBound();
		} else {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_top_left) {
			finish();
		} else if (v.getId() == R.id.yyqr_phonetext) {
			// Tapping the number when none is bound ends with RESULT_OK, the same exit
			// ensurePhoneBound takes.
			if (userTel.length() <= 0) {
				setResult(Activity.RESULT_OK);
				finish();
			}
		} else if (v.getId() == R.id.yyqr_submit) {
			if (validateInput()) {
				submitBooking();
			}
		} else if (v.getId() == R.id.yyqr_reset) {
			nameEdit.setText("");
			idCardEdit.setText("");
			visitCardEdit.setText("");
		} else if (v.getId() == R.id.yyqr_historypic) {
			// historyCount comes from the server's count, not from the size of historyData.
			if (historyCount <= 0) {
				this.messageDialog.setTitle("目前没有历史预约人记录！");
				this.messageDialog.show();
			} else {

				// A new dialog is built on every tap; the field keeps the latest one so the item
				// and close listeners dismiss the dialog that is on screen.
				historyDialog = new Dialog(this, R.style.Dialog_Fullscreen);
				historyDialog.setContentView(R.layout.hostpitalyyqrdialog);
				historyDialog.getWindow().setGravity(Gravity.CENTER);
				historyDialog.setCanceledOnTouchOutside(true);

				historyListView = (ListView) historyDialog
						.findViewById(R.id.hostpitalyyqrdialog_dialog_listview);
				delImage = (ImageView) historyDialog
						.findViewById(R.id.hostpitalyyqr_delpic);
				delImage.setOnClickListener(createDeleteListener());
				// 更新已预约人列表
				try {
					// An adapter failure is only logged, so the dialog still opens.
					showHistoryList();
				} catch (Exception e) {
					e.printStackTrace();
				}
				historyDialog.show();
			}
		}
	}

	// CallbackID 1: 获取历史预约人信息; 2: 提交预约; 3: 显示预约成功
	@Override
	public void onSussece(int CallbackID, byte[] data, boolean isInCache) {
		this.dismissProgress();
		Log.i("Test", "callback " + CallbackID + ", length " + data.length);
		if (CallbackID == 1) {
			// The form becomes visible as soon as any reply to the history request arrives, even
			// an error.
			scrollView.setVisibility(View.VISIBLE);
			try {
				ComveePacket response = ComveePacket.fromJsonString(data);
				// A result code other than 1 is handed to ComveeHttpErrorControl for display.
				if (response.getResultCode() != 1) {
					ComveeHttpErrorControl.parseError(this, response);
				} else {
					JSONObject object = response.getJSONObject("body");

					JSONArray array = object.getJSONArray("list");
					// Five or more saved patients disables the name and ID fields, so they can
					// only be filled by picking a history entry; setText on a disabled EditText
					// still works.
					historyCount = Integer.parseInt(object.getString("count"));
					if (historyCount >= 5) {
						nameEdit.setBackgroundResource(R.drawable.edt_full_bg1);
						nameEdit.setHint("您的历史预约已经满5人,请点击右侧的按钮进行选择");
						nameEdit.setEnabled(false);
						idCardEdit.setBackgroundResource(R.drawable.edt_full_bg1);
						idCardEdit.setEnabled(false);
					}
					// Each entry goes into historyData and historyItems at the same index, keeping
					// adapter rows and click lookup aligned.
					for (int i = 0; i < array.length(); i++) {
						Map<String, String> item = new HashMap<String, String>();
						HistoryItem historyItem = new HistoryItem(this);
						historyItem.name = ((JSONObject) array.opt(i))
								.getString("name");
						historyItem.id = ((JSONObject) array.opt(i))
								.getString("id");
						item.put("name", ((JSONObject) array.opt(i))
								.getString("name"));
						item.put("sfz", ((JSONObject) array.opt(i))
								.getString("id"));
						historyData.add(item);
						historyItems.addLast(historyItem);
					}

				}
			} catch (Exception e) {
				// Any parse or missing-key failure in the reply ends here with a toast; rows added
				// before the failure stay.
				Toast.makeText(this, "加载数据失败!", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		} else if (CallbackID == 2) {
			try {
				ComveePacket response = ComveePacket.fromJsonString(data);
				if (response.getResultCode() != 1) {
					ComveeHttpErrorControl.parseError(this, response);
				} else {
					JSONObject object = response.getJSONObject("body");

					// The booking id from the reply body is kept in regNoteId.
					regNoteId = object.getString("RegNoteId") + "";
					showSuccessDialog();
					// Clears the cached response for UrlMrg.USER_CENTER once a booking succeeds.
					ComveeHttp.clearCache(this, UrlMrg.USER_CENTER);
				}
			} catch (Exception e) {
				Toast.makeText(this, "预约失败,请稍候再试", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		} else if (CallbackID == 3) {
			try {
				showSuccessDialog();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onFialed(int CallbackID, int errorCode) {
		this.dismissProgress();
		ComveeHttpErrorControl.parseError(this, errorCode);
	}

	/** 历史预约人 */
	static class HistoryItem {
		/**
		 * Name and ID card number of one past patient, copied from an entry of the reply's "list".
		 */
		String name;
		String id;

		HistoryItem(YYGH_ResponseActivity activity) {
		}
	}

	/** 选中历史预约人：填入姓名和身份证 */
	static class HistoryItemClickListener implements AdapterView.OnItemClickListener {
		private final YYGH_ResponseActivity activity;

		HistoryItemClickListener(YYGH_ResponseActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Position is the list row; because historyData and historyItems were filled in the
			// same order it picks the matching patient, then fills both fields and closes the
			// dialog.
			HistoryItem item = (HistoryItem) activity.historyItems.get(position);
			activity.nameEdit.setText(item.name);
			activity.idCardEdit.setText(item.id);
			activity.historyDialog.dismiss();
		}
	}

	/** 关闭历史预约人列表 */
	static class DeleteClickListener implements OnClickListener {
		private final YYGH_ResponseActivity activity;

		DeleteClickListener(YYGH_ResponseActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Only closes the dialog; the history data is left as it is.
			activity.historyDialog.dismiss();
		}
	}

	/** 预约成功：回到预约页，并转到我的预约列表 */
	static class BookingSuccessListener implements DialogInterface.OnClickListener {
		private final YYGH_ResponseActivity activity;

		BookingSuccessListener(YYGH_ResponseActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The caller receives the TaskInfo under "obj" and 3000 under "towhere", the code
			// onGoBack in YYGH_TaskActivity lists for the booking list.
			Intent data = new Intent();
			data.putExtra("obj", activity.taskInfo);
			data.putExtra("towhere", 3000);
			activity.setResult(Activity.RESULT_OK, data);
			activity.finish();
		}
	}
}
