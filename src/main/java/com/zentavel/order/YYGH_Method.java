/*
 * Runs one appointment-booking step: it loads a doctor's bookable slots for up to seven days into
 * a table of morning and afternoon cells, opens a cell into a grid of times, and can also offer
 * booking phone numbers. setTaskInfo must run before onCreateView, since views are only wired and
 * data only requested when a TaskInfo at progress 3 or more is present. The load path is
 * requestData, then onSussece with id 1, then loadButton, loadSource and loadTeles in that order.
 * The chosen slot or dialled number is written back into the shared TaskInfo with a new progress
 * before the host activity is called through onGoBack. mListItems is filled by the cell click
 * listener and read by both the grid adapter and onItemClick.
 */
package com.zentavel.order;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentavel.MainActivity;
import com.zentavel.widget.CustomAcessDialog;
import com.zentavel.http.ComveeHttp;
import com.zentavel.http.ComveeHttpErrorControl;
import com.zentavel.http.ComveePacket;
import com.zentavel.http.OnHttpListener;
import com.zentavel.model.TaskInfo;
import com.zentavel.tool.ParamConfig;
import com.zentavel.tool.UrlMrg;
import com.zentavel.util.TimeUtil;
import com.zentavel.widget.ScrollGridView;
import com.dravaRia.R;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预约挂号 选择时间和方式
 */
public class YYGH_Method extends TaskFragment implements View.OnClickListener,
		OnHttpListener, AdapterView.OnItemClickListener {

	/**
	 * Only one grid is shown at a time, picked by the tapped cell's type: 0 shows gridAM, 1 shows
	 * gridPM.
	 */
	private ScrollGridView gridAM, gridPM;
	private TextView tvError;
	/**
	 * onChoiceView is the cell whose grid is open, or null when none is open; the cell listener
	 * uses it to close a cell on a second tap and to reset the previous cell's background.
	 */
	private View vNoTime, vHasTime, onChoiceView, layoutRoot;
	private SourceAdapter mAdapter;

	/**
	 * Holds the slots of the last tapped cell only; rebuilt on every tap, and grid positions index
	 * straight into it.
	 */
	private ArrayList<SourceObj> mListItems = new ArrayList<SourceObj>();
	/**
	 * Kept in the same order as btn_tel0..btn_tel2, so button N dials entry N.
	 */
	private ArrayList<TeleObj> mTelesItems = new ArrayList<TeleObj>();

	/**
	 * Indexed by the server's week value minus one, so week 1 gives 周日 and week 7 gives 周六; values
	 * outside 1 to 7 are out of range.
	 */
	private final String[] weeks = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

	/**
	 * One date cell per day column; loadSource writes day i into index i, which is why it caps the
	 * list at seven.
	 */
	private final int[] resDates = { R.id.tv_date_1, R.id.tv_date_2,
			R.id.tv_date_3, R.id.tv_date_4, R.id.tv_date_5, R.id.tv_date_6,
			R.id.tv_date_7 };
	private final int[] resAMs = { R.id.tv_am_1, R.id.tv_am_2, R.id.tv_am_3,
			R.id.tv_am_4, R.id.tv_am_5, R.id.tv_am_6, R.id.tv_am_7 };
	private final int[] resPMs = { R.id.tv_pm_1, R.id.tv_pm_2, R.id.tv_pm_3,
			R.id.tv_pm_4, R.id.tv_pm_5, R.id.tv_pm_6, R.id.tv_pm_7 };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onChoice() {
		requestData();
		super.onChoice();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Without a TaskInfo at progress 3 or more, the bare layout is returned and neither init
		// nor the request runs.
		mRoot = inflater.inflate(R.layout.act_yygh_method, container,false);
		if(mTaskInfo == null || mTaskInfo.progress < 3){
			return mRoot;
		}
		init();
		onChoice();
		return mRoot;
	}

	/**
	 * Supplied through setTaskInfo; this fragment reads doctor fields from it and writes the
	 * chosen slot or phone method and progress back.
	 */
	private TaskInfo mTaskInfo;

	/**
	 * One bookable slot: id comes from regId, time from timeNum, date is the raw date string, type
	 * is 0 for morning and 1 for afternoon, and week is the server's 1 to 7 day index.
	 */
	class SourceObj {
		public String id;
		public String time;
		public String date;
		public int type;
		public int week;
	}

	class TeleObj {
		public String phone;
		public String text;
	}

	/**
	 * Needs mTaskInfo already set; fills the doctor header and wires both grids to onItemClick.
	 */
	private void init() {
		layoutRoot = findViewById(R.id.ScrollView01);
		mAdapter = new SourceAdapter(getApplicationContext());

		// 配置图片加载
		MainActivity.IMG_LOADER.configLoadfailImage(R.drawable.docuser);
		MainActivity.IMG_LOADER.configLoadingImage(R.drawable.docuser);

		gridAM = (ScrollGridView) findViewById(R.id.gridAM);
		gridPM = (ScrollGridView) findViewById(R.id.gridPM);

		vNoTime = findViewById(R.id.layout_no_time);
		vHasTime = findViewById(R.id.layout_time);
		tvError = (TextView) vNoTime.findViewById(R.id.tv_error_msg);

		ImageView img_head = (ImageView) findViewById(R.id.img_head);
		TextView tv_name = (TextView) findViewById(R.id.tv_name);
		TextView tv_decs = (TextView) findViewById(R.id.tv_decs);

		findViewById(R.id.btn_tel);
		findViewById(R.id.btn_reg);

		gridAM.setOnItemClickListener(this);
		gridPM.setOnItemClickListener(this);
		MainActivity.IMG_LOADER.display(img_head, mTaskInfo.dPhoto);

		// Header text is sName, a space, then dDecs or nothing; for example, sName "A" with an
		// empty dDecs gives "A ", and a null sName prints as "null".
		tv_decs.setText(new StringBuilder(String.valueOf(mTaskInfo.sName))
				.append(" ")
				.append(TextUtils.isEmpty(mTaskInfo.dDecs) ? "" : mTaskInfo.dDecs)
				.toString());
		tv_name.setText(mTaskInfo.dName);
	}

	/**
	 * The dialog opened here is closed in onSussece or onFialed; listener id 1 routes the reply to
	 * the slot-loading branch.
	 */
	public void requestData() {
		showProDialog("正在加载，请稍后...");
		ComveeHttp http = new ComveeHttp(getApplicationContext(),UrlMrg.ORDER_SOURCE);
		http.setPostValueForKey("docId", mTaskInfo.did);
		http.setPostValueForKey("areaName", mTaskInfo.cName);
		http.setOnHttpListener(1, this);
		http.startAsynchronous();
	}

	/**
	 * Missing keys default to 0, so absent teleAsk or teleType become false; regType must be set
	 * here before loadSource reads it.
	 */
	private void loadButton(JSONObject json) {
		View btnTel = findViewById(R.id.btn_tel);
		View btnReg = findViewById(R.id.btn_reg);
		btnTel.setOnClickListener(this);
		btnReg.setOnClickListener(this);

		mTaskInfo.regType = json.optInt("regType", 0);
		mTaskInfo.teleAsk = json.optInt("teleAsk", 0) == 1;
		mTaskInfo.teleType = json.optInt("teleType", 0) == 1;
	}

	private void loadSource(JSONObject json) throws JSONException {

		// getJSONArray throws when "source" is absent, which aborts the whole id-1 branch so
		// loadTeles never runs and the generic error toast is shown.
		JSONArray array = json.getJSONArray("source");
		int len = array.length();

		// For example, ten days in the reply fill the seven cells and the last three are ignored;
		// fewer than seven leave the remaining cells as they were.
		len = len > 7 ? 7 : len;

		for (int i = 0; i < len; i++) {
			JSONObject obj = array.getJSONObject(i);
			String date;
			try {
				// A date that fails to parse skips only that day through the catch below, leaving
				// its cells unchanged while later days still load.
				date = TimeUtil.fomateTime("yyyy-MM-dd", "MM/dd",
						obj.optString("date"));
				String week = weeks[obj.optInt("week") - 1];
				JSONArray amList = obj.optJSONArray("am");
				JSONArray pmList = obj.optJSONArray("pm");

				TextView vDate = (TextView) findViewById(resDates[i]);
				TextView vAM = (TextView) findViewById(resAMs[i]);
				TextView vPM = (TextView) findViewById(resPMs[i]);

				// The cell shows the date as MM/dd on one line and the weekday name below it.
				vDate.setText(String.format("%s\n%s", date, week));

				// An empty or missing half-day gets blank text, the plain background and no
				// listener, so a cell filled by an earlier load stops responding.
				if (amList == null || amList.length() == 0) {
					vAM.setText("");
					vAM.setBackgroundResource(R.drawable.bg_time_bound);
					vAM.setOnClickListener(null);
				} else {
					vAM.setText("预约");
					vAM.setBackgroundResource(R.drawable.bg_time_bound_a);
					// The listener keeps the raw slot array and the unformatted date, so slots are
					// only parsed into SourceObj when the cell is tapped.
					vAM.setOnClickListener(new YYonClickListener(amList, obj
							.optString("date"), obj.optInt("week"), 0));
				}

				if (pmList == null || pmList.length() == 0) {
					vPM.setText("");
					vPM.setBackgroundResource(R.drawable.bg_time_bound);
					vPM.setOnClickListener(null);
				} else {
					vPM.setText("预约");
					vPM.setBackgroundResource(R.drawable.bg_time_bound_a);
					vPM.setOnClickListener(new YYonClickListener(pmList,obj.optString("date"), obj.optInt("week"), 1));
				}

			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		// 0 无预约源
		if (mTaskInfo.regType != 2) {
			vNoTime.setVisibility(View.VISIBLE);
			vHasTime.setVisibility(View.GONE);
			if (mTaskInfo.regType == 0) {
				tvError.setText("暂未提供诊疗信息");
			} else {
				tvError.setText("来迟啦，号源都被使用了哦！");
			}
		} else {
			vNoTime.setVisibility(View.GONE);
			vHasTime.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows at most three phone buttons; the two TaskInfo arrays are sized to that count so they
	 * line up with mTelesItems by index, and a missing "tele" leaves all earlier values as they
	 * were.
	 */
	private final void loadTeles(JSONObject json) {
		int[] resBtns = { R.id.btn_tel0, R.id.btn_tel1, R.id.btn_tel2 };
		JSONArray teles = json.optJSONArray("tele");
		if (teles != null) {
			int len = teles.length();
			len = len > 3 ? 3 : len;
			try {
				mTelesItems.clear();
				mTaskInfo.mPhoneTexts = new String[len];
				mTaskInfo.mPhoneNums = new String[len];
				for (int i = 0; i < len; i++) {
					JSONObject obj = teles.getJSONObject(i);
					String phone = obj.optString("phone");
					String text = obj.optString("text");
					Button btnTel = (Button) findViewById(resBtns[i]);
					// For example, phone "X" with text "Y" gives "预约电话:X（Y）", and the same string
					// is stored in mPhoneTexts.
					String temp = String.format("预约电话:%s（%s）", phone, text);
					btnTel.setText(temp);
					btnTel.setOnClickListener(this);
					btnTel.setVisibility(View.VISIBLE);

					TeleObj tel = new TeleObj();
					tel.phone = phone;
					tel.text = text;
					mTaskInfo.mPhoneTexts[i] = temp;
					mTaskInfo.mPhoneNums[i] = phone;
					mTelesItems.add(tel);
				}

			} catch (Exception e) {
				// A failure part way leaves the earlier buttons filled and later array slots null,
				// while the progress update below still runs because len was fixed before the
				// loop.
				e.printStackTrace();
			}

			// Any phone entry sets the phone method with mType 0 and progress 5, overwriting those
			// fields on each load.
			if (len > 0) {
				mTaskInfo.mType = 0;
				mTaskInfo.method = "方式";
				mTaskInfo.progress = 5;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int nPosition,
			long arg3) {

		// nPosition is valid for mListItems because the open grid's adapter reads that same list.
		SourceObj obj = mListItems.get(nPosition);
		mTaskInfo.mid = obj.id;
		mTaskInfo.date = obj.date;
		mTaskInfo.time = obj.time;
		// For example, date "D", week 2, type 0 and time "T" give "D周一 上午T".
		mTaskInfo.mTime = String.format("%s%s %s%s", obj.date,
				weeks[obj.week - 1], obj.type == 0 ? "上午" : "下午", obj.time);
		mTaskInfo.mType = 1;
		mTaskInfo.method = "时间";
		// Progress 4 is stored before the host activity is called with 4000 and then 1000, in that
		// order.
		mTaskInfo.progress = 4;
		
		((YYGH_TaskActivity) getActivity()).onGoBack(4000);
		((YYGH_TaskActivity) getActivity()).onGoBack(1000);
	}

	@Override
	public void onClick(View v) {
		// Only the ids below act; any other clicked view, such as btn_tel or btn_reg, falls to
		// default and does nothing.
		int id = v.getId();
		switch (id) {
		case R.id.btn_tel_ask:// 检查是否注册
			toTelPhoneAndCheckCode();
			break;
		case R.id.btn_tel0:
			toTelePhone(0);
			break;
		case R.id.btn_tel1:
			toTelePhone(1);
			break;
		case R.id.btn_tel2:
			toTelePhone(2);
			break;
		default:
			break;
		}
	}

	/**
	 * 检查是否注册
	 */
	private void toTelPhoneAndCheckCode() {
		// Only unregistered users are sent on, through onGoBack(2000); for registered users this
		// does nothing.
		if (!ParamConfig.IS_REGISTER_USER)
			((YYGH_TaskActivity) getActivity()).onGoBack(2000);
	}

	/**
	 * position is the button index 0 to 2, matching the order set in loadTeles.
	 */
	private void toTelePhone(int position) {
		toTelePhone(mTelesItems.get(position));
	}

	private void toTelePhone(TeleObj obj) {
		toTelePhone(obj.phone);
	}

	private void toTelePhone(String phoneNum) {
		// Numbers containing "114" log one pair of analytics events; every other number logs the
		// other pair.
		if (phoneNum.contains("114")) {
			MobclickAgent.onEvent(mContext, "504-Call_114");
			MobclickAgent.onEvent(getActivity(), "412-Register-114");
		} else {
			MobclickAgent.onEvent(mContext, "505-Call_12580");
			MobclickAgent.onEvent(getActivity(), "412-Register-12580");
		}
		Intent intent = new Intent();
		// ACTION_CALL dials straight away and needs the CALL_PHONE permission; without it
		// startActivity throws a SecurityException.
		intent.setAction(Intent.ACTION_CALL);
		intent.setData(Uri.parse("tel:" + phoneNum));
		startActivity(intent);
		// Progress 4 is recorded after the call is launched and before going back.
		mTaskInfo.progress = 4;
		((YYGH_TaskActivity) getActivity()).onGoBack(1000);
	}

	@Override
	public void setTaskInfo(TaskInfo info) {
		mTaskInfo = info;
	}

	/**
	 * Sends the doctor and hospital fields; listener id 2 routes the reply to the collect branch,
	 * which closes the dialog opened below.
	 */
	public void requestToStoreDoctor() {
		ComveeHttp http = new ComveeHttp(getApplicationContext(),
				UrlMrg.ORDER_DOCTAL_STORE);
		http.setPostValueForKey("docId", mTaskInfo.did);
		http.setPostValueForKey("docName", mTaskInfo.dName);
		http.setPostValueForKey("hospId", mTaskInfo.hid);
		http.setPostValueForKey("hospName", mTaskInfo.hName);
		http.setPostValueForKey("specId", mTaskInfo.sid);
		http.setPostValueForKey("specName", mTaskInfo.sName);
		http.setPostValueForKey("areaName", mTaskInfo.cName);
		http.setPostValueForKey("docPhoto", mTaskInfo.dPhoto);
		http.setPostValueForKey("docPosition", mTaskInfo.dDecs);
		http.setOnHttpListener(2, this);
		http.startAsynchronous();
		showProDialog("正在加载，请稍后...");
	}

	@Override
	public void onSussece(int what, byte[] b, boolean fromCache) {

		// The dialog is closed first for every request id, even when parsing then fails.
		closeProDialog();
		try {
			ComveePacket packet = ComveePacket.fromJsonString(b);
			switch (what) {
			case 1:
				JSONObject body = packet.getJSONObject("body");
				loadButton(body.getJSONObject("flag"));
				loadSource(body);
				loadTeles(body);
				// The content is revealed only after all three loaders finish without throwing.
				layoutRoot.setVisibility(View.VISIBLE);
				break;

			case 2:// 收藏
				if (packet.getResultCode() == 1) {
					MobclickAgent.onEvent(getActivity(), "708-CollectDoctor");
					showToast("收藏成功!");
					// The cached user-center reply is cleared so the next fetch shows the newly
					// collected doctor.
					ComveeHttp.clearCache(getActivity(),
							UrlMrg.USER_CENTER);
				} else {
					ComveeHttpErrorControl.parseError(getActivity(), packet);
				}
				break;

			case 3:
				try {
					int nOKFlag = packet.getResultCode();
					if (nOKFlag == 1) {
						toTelePhone("968696");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 4: // 电话咨询
				// Result 1 dials and goes back, -3 shows a toast, -4 offers to open the service,
				// and any other code goes to parseError.
				if (packet.getResultCode() == 1) {
					MobclickAgent.onEvent(getActivity(), "709-TellCounsel");
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_CALL);
					intent.setData(Uri.parse("tel:" + "968696"));
					startActivity(intent);
					((YYGH_TaskActivity) getActivity()).onGoBack(1000);
				} else if (packet.getResultCode() == -3) { // 号码不符合规定
					showToast("当前仅支持福建地区联通和电信手机号码！");
				} else if (packet.getResultCode() == -4) {
					CustomAcessDialog.Builder builder2 = new CustomAcessDialog.Builder(
							getActivity());
					builder2.setMessage("亲，电话咨询功能目前服务于母婴乐园会员哦，您还没有开通该服务！");
					builder2.setPositiveButton("开通",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									/**
									 * 发短信开通电话咨询服务
									 */
									String mobile = "106594221";
									// The SMS is only prefilled through sendSMS; the user still
									// has to send it.
									String content = "1";// 正文
									sendSMS(mobile, content);
								}
							});
					builder2.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});

					builder2.create().show();
				} else {
					ComveeHttpErrorControl.parseError(getActivity(), packet);
				}
				break;
			}
		} catch (Exception e) {
			// Any exception in a branch, including JSON errors while loading, ends here with a
			// generic toast.
			e.printStackTrace();
			showToast("数据异常，请稍后再试...");
		}
	}

	private void sendSMS(String phoneNum, String content) {
		// ACTION_SENDTO with an smsto: URI opens a messaging app with the body prefilled from the
		// sms_body extra.
		Uri uri = Uri.parse(String.format("smsto:%s", phoneNum));
		Intent it = new Intent(Intent.ACTION_SENDTO, uri);
		it.putExtra("sms_body", content);
		startActivity(it);
	}

	@Override
	public void onFialed(int what, int errorCode) {
		// Closes the dialog from either request before the error code is handled.
		closeProDialog();
		ComveeHttpErrorControl.parseError(getActivity(), errorCode);
	}

	/**
	 * 号源时间列表适配器
	 */
	class SourceAdapter extends BaseAdapter {

		private Context context;
		private LayoutInflater mInflater;

		class ViewHolder {

			public TextView name;

		};

		public SourceAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			this.context = context;
		}

		@Override
		public int getCount() {
			return mListItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mListItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return (long) position;
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			// A null observer is ignored instead of being passed to the superclass.
			if (observer != null) {
				super.unregisterDataSetObserver(observer);
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater
						.inflate(R.layout.list_item_source, parent,false);
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.tv_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.name.setText(mListItems.get(position).time);

			return convertView;
		}
	}

	/**
	 * One listener per half-day cell, keeping that cell's slot array, date, week and type.
	 */
	class YYonClickListener implements View.OnClickListener {

		private JSONArray mArray;
		private int type;
		private int week;
		private String mDate;

		public YYonClickListener(JSONArray mArray, String date, int week,
				int type) {
			super();
			this.mArray = mArray;
			this.type = type;
			this.mDate = date;
			this.week = week;
		}

		@Override
		public void onClick(View v) {
			// Unregistered users are sent on through onGoBack(2000) and the slot list is left
			// unchanged.
			if (ParamConfig.IS_REGISTER_USER) {
				mListItems.clear();
				int len = mArray.length();
				for (int i = 0; i < len; i++) {
					try {
						JSONObject obj = mArray.getJSONObject(i);
						SourceObj item = new SourceObj();
						item.id = obj.optString("regId");
						item.time = obj.optString("timeNum");
						item.type = type;
						item.week = week;
						item.date = mDate;
						mListItems.add(item);
					} catch (Exception e) {
						// A bad entry stops parsing at that point and keeps the slots already
						// added.
						e.printStackTrace();
						break;
					}
				}

				// The previously opened cell gets its normal background back before the new tap is
				// handled.
				if (onChoiceView != null) {
					onChoiceView.setBackgroundResource(R.drawable.bg_time_bound_a);
				}

				// Tapping the open cell again closes both grids and clears onChoiceView; a
				// different cell is marked dark and becomes the open one.
				if (onChoiceView == v) {
					onChoiceView.setBackgroundResource(R.drawable.bg_time_bound_a);
					gridAM.setVisibility(View.GONE);
					gridPM.setVisibility(View.GONE);
					onChoiceView = null;
					return;
				} else {
					v.setBackgroundColor(Color.parseColor("#434343"));
					onChoiceView = v;
				}

				// setAdapter runs on every open, so the grid redraws from the list rebuilt above.
				if (type == 0) {
					gridAM.setVisibility(View.VISIBLE);
					gridPM.setVisibility(View.GONE);
					gridAM.setAdapter(mAdapter);

				} else {
					gridAM.setVisibility(View.GONE);
					gridPM.setVisibility(View.VISIBLE);
					gridPM.setAdapter(mAdapter);
				}
			} else {
				((YYGH_TaskActivity) getActivity()).onGoBack(2000);
			}
		}
	}

}
