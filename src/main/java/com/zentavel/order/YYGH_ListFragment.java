/*
 * Base for the list steps. onCreateView inflates a list layout, attaches an adapter backed by
 * mListItems and calls the subclass's requestData. request posts name/value pairs and routes the
 * reply to onSussece. There, what 1 replaces the list contents and toggles the empty text, and
 * what 2 passes the body to showDetail. mTaskInfo comes from setTaskInfo and must be set before
 * onCreateView, because each subclass's requestData reads its fields.
 */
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
import com.dravaRia.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 预约挂号 列表步骤（医院、科室、医生）：列表请求(what 1)的回复填入列表，详情请求(what 2)的回复交给 showDetail
 */
public abstract class YYGH_ListFragment extends TaskFragment implements OnHttpListener,
		AdapterView.OnItemClickListener {

	protected TaskInfo mTaskInfo;
	private TextView tvEmpty;
	private ItemAdapter mAdapter;
	/**
	 * Created with the fragment, so the adapter can count it before any reply; the adapter and the
	 * item clicks read this same list.
	 */
	protected ArrayList<JSONObject> mListItems = new ArrayList<JSONObject>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRoot = inflater.inflate(R.layout.act_hostpital, container, false);
		ListView listView = (ListView) findViewById(R.id.hos_listview);
		tvEmpty = (TextView) findViewById(R.id.tab_content);
		mAdapter = new ItemAdapter(getApplicationContext());
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		// Called last, after the adapter and the empty text exist, because the reply writes to
		// both.
		requestData();
		return mRoot;
	}

	@Override
	public void setTaskInfo(TaskInfo info) {
		mTaskInfo = info;
	}

	/** 请求列表，以 what 1 回复 */
	protected abstract void requestData();

	/** 显示加载框并请求 url，what 1 列表、2 详情；params 为参数名和值交替 */
	protected void request(int what, String url, String... params) {
		showProDialog("正在加载，请稍后...");
		ComveeHttp http = new ComveeHttp(getApplicationContext(), url);
		// The bound i + 1 < length drops a trailing name that has no value; ("a","1","b") posts
		// only a=1.
		for (int i = 0; i + 1 < params.length; i += 2) {
			http.setPostValueForKey(params[i], params[i + 1]);
		}
		http.setOnHttpListener(what, this);
		http.startAsynchronous();
	}

	/** 列表项布局 */
	protected abstract int getItemLayout();

	/** 把一条列表数据填入列表项 */
	protected abstract void bindItem(View convertView, JSONObject obj);

	/** 显示详情请求(what 2)的回复；没有详情的页面不会发这个请求 */
	protected void showDetail(JSONObject body) {
	}

	@Override
	public void onSussece(int what, byte[] b, boolean fromCache) {
		closeProDialog();
		try {
			ComveePacket packet = ComveePacket.fromJsonString(b);
			// Any result code other than 1 stops here, so neither the list nor a dialog changes.
			if (packet.getResultCode() != 1) {
				ComveeHttpErrorControl.parseError(getActivity(), packet);
				return;
			}
			JSONObject body = packet.getJSONObject("body");
			if (what == 1) {
				JSONArray array = body.getJSONArray("list");
				// Clearing happens only after the list array has been read, so a reply without
				// "list" throws into the catch and leaves the old rows on screen.
				mListItems.clear();
				for (int i = 0; i < array.length(); i++) {
					mListItems.add(array.getJSONObject(i));
				}
				mAdapter.notifyDataSetChanged();
				// The empty text shows only when the reply's list had no entries.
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
	 * 列表适配器
	 */
	class ItemAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public ItemAdapter(Context context) {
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
			// The position serves as the row ID, since the JSON rows have no numeric ID of their
			// own.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused as they are, so bindItem has to set every view, or values
			// from an earlier row stay visible.
			if (convertView == null) {
				convertView = mInflater.inflate(getItemLayout(), parent, false);
			}
			bindItem(convertView, mListItems.get(position));
			return convertView;
		}
	}
}
