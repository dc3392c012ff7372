package com.zentavel.order;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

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
 * 预约挂号 选择科室（所选医院的科室列表）
 */
public class YYGH_KS extends TaskFragment implements OnHttpListener,
		AdapterView.OnItemClickListener {

	private TaskInfo mTaskInfo;
	private TextView tvEmpty;
	private KSAdapter mAdapter;
	private ArrayList<JSONObject> mListItems = new ArrayList<JSONObject>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRoot = inflater.inflate(R.layout.act_hostpital, container, false);
		ListView listView = (ListView) findViewById(R.id.hos_listview);
		tvEmpty = (TextView) findViewById(R.id.tab_content);
		mAdapter = new KSAdapter(getApplicationContext());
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
				UrlMrg.ORDER_SPEC_LIST);
		http.setPostValueForKey("hospId", mTaskInfo.hid);
		http.setOnHttpListener(1, this);
		http.startAsynchronous();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		JSONObject obj = mListItems.get(position);
		mTaskInfo.sid = obj.optString("sid");
		mTaskInfo.sName = obj.optString("sName");
		((YYGH_TaskActivity) getActivity()).showStep2(mTaskInfo);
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
			JSONArray array = packet.getJSONObject("body").getJSONArray("list");
			mListItems.clear();
			for (int i = 0; i < array.length(); i++) {
				mListItems.add(array.getJSONObject(i));
			}
			mAdapter.notifyDataSetChanged();
			tvEmpty.setVisibility(mListItems.isEmpty() ? View.VISIBLE : View.GONE);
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
	 * 科室列表适配器
	 */
	class KSAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public KSAdapter(Context context) {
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
				convertView = mInflater.inflate(R.layout.list_item_ks, parent, false);
			}
			((TextView) convertView.findViewById(R.id.tv_name)).setText(mListItems.get(position)
					.optString("sName"));
			return convertView;
		}
	}
}
