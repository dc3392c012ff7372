package com.zentavel.order;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zentavel.MainActivity;
import com.zentavel.http.ComveeHttp;
import com.zentavel.http.ComveeHttpErrorControl;
import com.zentavel.http.ComveePacket;
import com.zentavel.http.OnHttpListener;
import com.zentavel.model.TaskInfo;
import com.zentavel.tool.UrlMrg;
import com.dravaRia.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 预约挂号 选择医院（所选城市的医院列表，可查看医院详情）
 */
public class YYGH_Hospital extends TaskFragment implements OnHttpListener,
		AdapterView.OnItemClickListener, View.OnClickListener {

	private TaskInfo mTaskInfo;
	private TextView tvEmpty;
	private HospitalAdapter mAdapter;
	private ArrayList<JSONObject> mListItems = new ArrayList<JSONObject>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRoot = inflater.inflate(R.layout.act_hostpital, container, false);
		ListView listView = (ListView) findViewById(R.id.hos_listview);
		tvEmpty = (TextView) findViewById(R.id.tab_content);
		mAdapter = new HospitalAdapter(getApplicationContext());
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		requestData();
		return mRoot;
	}

	@Override
	public void setTaskInfo(TaskInfo info) {
		mTaskInfo = info;
	}

	private void requestData() {
		showProDialog("正在加载，请稍后...");
		ComveeHttp http = new ComveeHttp(getApplicationContext(),
				UrlMrg.ORDER_HOSPITAL_LIST);
		http.setPostValueForKey("areaName", mTaskInfo.cName);
		http.setOnHttpListener(1, this);
		http.startAsynchronous();
	}

	private void requestDetail(String hid) {
		showProDialog("正在加载，请稍后...");
		ComveeHttp http = new ComveeHttp(getApplicationContext(),
				UrlMrg.ORDER_HOSPITAL_DETAIL);
		http.setPostValueForKey("hospId", hid);
		http.setOnHttpListener(2, this);
		http.startAsynchronous();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		JSONObject obj = mListItems.get(position);
		mTaskInfo.hid = obj.optString("hid");
		mTaskInfo.hName = obj.optString("hName");
		((YYGH_TaskActivity) getActivity()).showStep1(mTaskInfo);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_detail) {
			requestDetail((String) v.getTag());
		}
	}

	private void showDetail(JSONObject body) {
		final Dialog dialog = new Dialog(getActivity(), R.style.Dialog_Fullscreen);
		dialog.setContentView(R.layout.window_hospital_detail);
		((TextView) dialog.findViewById(R.id.tv_name)).setText(body.optString("hName"));
		((TextView) dialog.findViewById(R.id.tv_rank)).setText(body.optString("hRank"));
		((TextView) dialog.findViewById(R.id.tv_addr)).setText("地址：" + body.optString("addr"));
		((TextView) dialog.findViewById(R.id.tv_traffic)).setText("交通：" + body.optString("traffic"));
		((TextView) dialog.findViewById(R.id.tv_decs)).setText(body.optString("intro"));
		dialog.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	public void onSussece(int what, byte[] b, boolean fromCache) {
		closeProDialog();
		try {
			ComveePacket packet = ComveePacket.fromJsonString(b);
			if (packet.getResultCode() != 1) {
				ComveeHttpErrorControl.parseError(getActivity(), packet);
				return;
			}
			JSONObject body = packet.getJSONObject("body");
			if (what == 1) {
				JSONArray array = body.getJSONArray("list");
				mListItems.clear();
				for (int i = 0; i < array.length(); i++) {
					mListItems.add(array.getJSONObject(i));
				}
				mAdapter.notifyDataSetChanged();
				tvEmpty.setVisibility(mListItems.isEmpty() ? View.VISIBLE : View.GONE);
			} else if (what == 2) {
				showDetail(body);
			}
		} catch (Exception e) {
			e.printStackTrace();
			showToast("数据异常，请稍后再试...");
		}
	}

	@Override
	public void onFialed(int what, int errorCode) {
		closeProDialog();
		ComveeHttpErrorControl.parseError(getActivity(), errorCode);
	}

	/**
	 * 医院列表适配器
	 */
	class HospitalAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public HospitalAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_item_hospital, parent, false);
			}
			JSONObject obj = mListItems.get(position);
			MainActivity.IMG_LOADER.display((ImageView) convertView.findViewById(R.id.img_head),
					obj.optString("hPhoto"));
			((TextView) convertView.findViewById(R.id.tv_name)).setText(obj.optString("hName"));
			((TextView) convertView.findViewById(R.id.tv_decs1)).setText(obj.optString("hRank"));
			((TextView) convertView.findViewById(R.id.tv_decs2)).setText(obj.optString("addr"));
			View btnDetail = convertView.findViewById(R.id.btn_detail);
			btnDetail.setTag(obj.optString("hid"));
			btnDetail.setOnClickListener(YYGH_Hospital.this);
			return convertView;
		}
	}
}
