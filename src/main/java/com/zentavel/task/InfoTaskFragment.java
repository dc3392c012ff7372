/*
 * Shows a task's guide. When the view is created, it sets up the title bar and requests the guide
 * for the task id held in the fragment arguments, adding phase and birthday for unregistered
 * visitors. The response comes back under listener id 1; its items replace mListItems and each is
 * inflated as one row in layout_content. setVisitorInfo must be called before the view is created
 * for its values to reach the request. The back button and a back press both leave through
 * FragmentMrg.toBack.
 */
package com.zentavel.task;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentavel.framework.BaseFragment;
import com.zentavel.framework.FragmentMrg;
import com.zentavel.http.ComveeHttp;
import com.zentavel.http.ComveeHttpErrorControl;
import com.zentavel.http.ComveePacket;
import com.zentavel.http.OnHttpListener;
import com.zentavel.model.TaskItemInfo;
import com.zentavel.model.TaskListInfo;
import com.zentavel.tool.ParamConfig;
import com.zentavel.tool.UrlMrg;
import com.zentavel.widget.TitleBarView;
import com.dravaRia.R;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class InfoTaskFragment extends BaseFragment implements View.OnClickListener,
		OnHttpListener {
	/**
	 * These three fields hold status, taskRmdId and finishTime from the latest successful
	 * response.
	 */
	private String strFinishTime;
	private String strTaskRmdId;
	private String strStatus = "";

	private LinkedList<TaskItemInfo> mListItems = new LinkedList<TaskItemInfo>();
	/**
	 * These defaults, 0 and "", are sent to the server if setVisitorInfo was never called.
	 */
	private int nStatus = 0;
	private String strBirthday = "";

	public static InfoTaskFragment newInstance(TaskListInfo taskInfo) {
		InfoTaskFragment fragment = new InfoTaskFragment();
		// The task id is kept in the arguments so it survives recreation by the system.
		Bundle args = new Bundle();
		args.putString("taskId", taskInfo.getStrTaskId());
		fragment.setArguments(args);
		return fragment;
	}

	public void setVisitorInfo(int nStatus, String strBirthday) {
		this.nStatus = nStatus;
		this.strBirthday = strBirthday;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// mRoot must be set before init, because init looks up views from the inflated layout.
		mRoot = inflater.inflate(R.layout.task_info, container, false);
		init();
		return mRoot;
	}

	private void init() {
		TitleBarView mTitleBar = (TitleBarView) findViewById(R.id.layout_top);
		mTitleBar.setTitle("你妹啊");
		mTitleBar.setLeftButton(R.drawable.button_back, 0, this);
		requestTaskDetail();
	}

	private void requestTaskDetail() {
		// The progress dialog is closed in both onSussece and onFialed, so every request outcome
		// clears it.
		showRequestProDialog();
		ComveeHttp http = new ComveeHttp(getApplicationContext(),
				UrlMrg.TASK_READ_GUIDE);
		// Precondition: the fragment must come from newInstance, otherwise getArguments has no
		// taskId bundle to read.
		http.setPostValueForKey("taskId", getArguments().getString("taskId"));
		if (!ParamConfig.IS_REGISTER_USER) {
			http.setPostValueForKey("ycPhase", nStatus + "");
			http.setPostValueForKey("visitorBirthday", strBirthday);
		}
		http.setOnHttpListener(1, this);
		http.startAsynchronous();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_top_left:
			onBackPress();
			break;
		}
	}

	@Override
	public boolean onBackPress() {
		FragmentMrg.toBack(this);
		return true;
	}

	@Override
	public void onSussece(int what, byte[] b, boolean fromCache) {
		closeProDialog();
		switch (what) {
		case 1:
			parseTaskDetail(b, fromCache);
			break;
		default:
			break;
		}
	}

	private void parseTaskDetail(byte[] b, boolean fromCache) {
		try {
			ComveePacket packet = ComveePacket.fromJsonString(b);
			// Result code 1 means success. Any other code is handed to ComveeHttpErrorControl with
			// the packet.
			int code = packet.getResultCode();
			if (code == 1) {
				/** 清空数组 ***/
				mListItems.clear();

				JSONObject jbody = packet.getJSONObject("body");
				strStatus = jbody.optString("status");
				strTaskRmdId = jbody.optString("taskRmdId");
				strFinishTime = jbody.optString("finishTime");
				JSONArray jsonArray = jbody.getJSONArray("list");

				int length = jsonArray.length();
				for (int i = 0; i < length; i++) {
					JSONObject obj = jsonArray.getJSONObject(i);
					TaskItemInfo item = new TaskItemInfo();
					item.setStrSort(obj.optString("sort"));
					item.setStrTitle(obj.optString("title"));
					item.setStrContent(obj.optString("content"));
					mListItems.add(item);
				}
				// The rows are rebuilt from the whole list on each successful response.
				fillItemData((LinearLayout) findViewById(R.id.layout_content), mListItems);

			} else {
				ComveeHttpErrorControl.parseError(getActivity(), packet);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFialed(int what, int errorCode) {
		closeProDialog();
		ComveeHttpErrorControl.parseError(getActivity(), errorCode);
	}

	private void fillItemData(LinearLayout layout,
			LinkedList<TaskItemInfo> listItems) {
		// Old rows are removed first, so a repeated response replaces the content instead of
		// appending to it. An empty list hides the layout.
		layout.removeAllViews();
		if (listItems.isEmpty()) {
			layout.setVisibility(View.GONE);
		} else {
			layout.setVisibility(View.VISIBLE);
		}

		for (int i = 0; i < listItems.size(); i++) {
			final TaskItemInfo item = listItems.get(i);
			View view = LayoutInflater.from(getApplicationContext()).inflate(
					R.layout.task_food_item, null);
			TextView tvName = (TextView) view.findViewById(R.id.tv_task_name);
			TextView tvContent = (TextView) view
					.findViewById(R.id.tv_task_content);
			ImageView imgPic = (ImageView) view.findViewById(R.id.img_task_pic);

			tvName.setText(item.getStrTitle());
			tvContent.setText(item.getStrContent());

			// Rows are appended in list order. For example, two items returned by the server give
			// two rows, the first at the top.
			layout.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

	}

}
