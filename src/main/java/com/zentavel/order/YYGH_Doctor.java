package com.zentavel.order;

import android.app.AlertDialog;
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
 * 预约挂号 选择医生（所选科室的医生列表，可查看医生详情）
 */
public class YYGH_Doctor extends TaskFragment implements OnHttpListener,
		AdapterView.OnItemClickListener, View.OnClickListener {

	private TaskInfo mTaskInfo;
	private TextView tvEmpty;
	private DoctorAdapter mAdapter;
	private ArrayList<JSONObject> mListItems = new ArrayList<JSONObject>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRoot = inflater.inflate(R.layout.act_hostpital, container, false);
		ListView listView = (ListView) findViewById(R.id.hos_listview);
		tvEmpty = (TextView) findViewById(R.id.tab_content);
		mAdapter = new DoctorAdapter(getApplicationContext());
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);

		MainActivity.IMG_LOADER.configLoadfailImage(R.drawable.docuser);
		MainActivity.IMG_LOADER.configLoadingImage(R.drawable.docuser);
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
				UrlMrg.ORDER_DOCTAL_LIST);
		http.setPostValueForKey("hospId", mTaskInfo.hid);
		http.setPostValueForKey("specId", mTaskInfo.sid);
		http.setOnHttpListener(1, this);
		http.startAsynchronous();
	}

	private void requestDetail(String did) {
		showProDialog("正在加载，请稍后...");
		ComveeHttp http = new ComveeHttp(getApplicationContext(),
				UrlMrg.ORDER_DOCTAL_DETAIL);
		http.setPostValueForKey("docId", did);
		http.setOnHttpListener(2, this);
		http.startAsynchronous();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		JSONObject obj = mListItems.get(position);
		mTaskInfo.did = obj.optString("did");
		mTaskInfo.dName = obj.optString("dName");
		mTaskInfo.dPhoto = obj.optString("dPhoto");
		mTaskInfo.dDecs = obj.optString("dPosition");
		((YYGH_TaskActivity) getActivity()).showStep3(mTaskInfo);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_detail) {
			requestDetail((String) v.getTag());
		}
	}

	private void showDetail(JSONObject body) {
		new AlertDialog.Builder(getActivity())
				.setTitle(body.optString("dName") + " " + body.optString("dPosition"))
				.setMessage("擅长：" + body.optString("dStrong") + "\n\n" + body.optString("intro"))
				.setPositiveButton("确定", null).create().show();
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
	 * 医生列表适配器
	 */
	class DoctorAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public DoctorAdapter(Context context) {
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
				convertView = mInflater.inflate(R.layout.list_item_doctor, parent, false);
			}
			JSONObject obj = mListItems.get(position);
			MainActivity.IMG_LOADER.display((ImageView) convertView.findViewById(R.id.img_head),
					obj.optString("dPhoto"));
			((TextView) convertView.findViewById(R.id.tv_name)).setText(obj.optString("dName"));
			((TextView) convertView.findViewById(R.id.tv_decs)).setText(obj.optString("dPosition"));
			((TextView) convertView.findViewById(R.id.tv_decs1)).setText("擅长：" + obj.optString("dStrong"));
			View btnDetail = convertView.findViewById(R.id.btn_detail);
			btnDetail.setTag(obj.optString("did"));
			btnDetail.setOnClickListener(YYGH_Doctor.this);
			return convertView;
		}
	}
}
