/*
 * Shows the guide for one task and lets a registered user mark it done. The caller passes the task
 * summary, pregnancy phase and birthday through setVisitorInfo before the view is created, because
 * init reads mTaskInfo at once. init requests the detail under id 1. parseTaskDetail fills the
 * header, image and first guide item, and stores the task id that the finish request (id 2) sends.
 * A successful finish closes the fragment.
 */
package com.zentavel.task;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentavel.MainActivity;
import com.zentavel.framework.BaseFragment;
import com.zentavel.framework.FragmentMrg;
import com.zentavel.http.ComveeHttp;
import com.zentavel.http.ComveeHttpErrorControl;
import com.zentavel.http.ComveePacket;
import com.zentavel.http.OnHttpListener;
import com.zentavel.login.UserLoginFragment;
import com.zentavel.model.TaskItemInfo;
import com.zentavel.model.TaskListInfo;
import com.zentavel.tool.ParamConfig;
import com.zentavel.tool.UrlMrg;
import com.zentavel.widget.TitleBarView;
import com.dravaRia.R;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PregBibleFragment extends BaseFragment implements View.OnClickListener, OnHttpListener {
	private TitleBarView mTitleBar;
	private View btnFinish;
	private View bottombar;
	private ImageView ivImage;
	private TextView tvPregName;
	private View linear;
	private TextView tvTaskItem;
	private TextView tvTaskItemContent;
	/*** 定义状态（0 未执行 1 已执行 2已取消） */
	private String strStatus = "";
	/**
	 * Task id from the detail reply, not from mTaskInfo. It stays empty until that reply is
	 * parsed.
	 */
	private String strTaskId = "";
	private String strFinishTime = "";
	private TaskListInfo mTaskInfo;
	/**
	 * Every guide item of the last reply, including those past the third, which are not displayed.
	 */
	private LinkedList<TaskItemInfo> mListItems = new LinkedList<TaskItemInfo>();
	private int nStatus = 0; // 参考值 1孕前 2 孕1月... 10 孕9月
	private String strBirthday = "";

	public static PregBibleFragment newInstance() {
		PregBibleFragment instance = new PregBibleFragment();
		return instance;
	}

	/**
	 * Must be called before the view is created, since init dereferences info.
	 */
	public void setVisitorInfo(TaskListInfo info, int nStatus, String strBirthday) {
		mTaskInfo = info;
		this.nStatus = nStatus;
		this.strBirthday = strBirthday;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRoot = inflater.inflate(R.layout.task_bible, container, false);
		init();
		return mRoot;
	}

	private void init() {
		
		mTitleBar = (TitleBarView) findViewById(R.id.layout_top);
		// The title comes from the summary passed in, before any detail arrives.
		mTitleBar.setTitle(mTaskInfo.getStrTitle());
		mTitleBar.setLeftButton(R.drawable.button_back, 0, this);
		btnFinish = findViewById(R.id.task_over);
		btnFinish.setOnClickListener(this);
		tvPregName = (TextView) findViewById(R.id.task_preg_name);

		ivImage = (ImageView) findViewById(R.id.iv_image);
		ivImage.setOnClickListener(this);
		tvTaskItem = (TextView) findViewById(R.id.tv_task_item);
		tvTaskItemContent = (TextView) findViewById(R.id.tv_task_item_content);
		linear = findViewById(R.id.linear);
		bottombar = findViewById(R.id.bottom_bar);// 完成

		mTaskInfo.getnStatus();

		requestTaskDetail();
	}

	/**
	 * 请求任务详情
	 */
	private void requestTaskDetail() {
		showRequestProDialog();
		ComveeHttp http = new ComveeHttp(getApplicationContext(), UrlMrg.TASK_READ_GUIDE);
		http.setPostValueForKey("taskId", mTaskInfo.getStrTaskId());
		// Visitors also send their phase and birthday; registered users send only the task id.
		if (!ParamConfig.IS_REGISTER_USER) {
			http.setPostValueForKey("ycPhase", nStatus + "");
			http.setPostValueForKey("visitorBirthday", strBirthday);
		}

		http.setOnHttpListener(1, this);
		http.startAsynchronous();
	}

	/**
	 * 任务完成提交
	 */
	private void submitTaskFinish() {
		// strTaskId is set only by parseTaskDetail, so a tap before the detail loads shows a toast
		// instead of sending.
		if (TextUtils.isEmpty(strTaskId)) {
			showToast("提醒id为空！");
		} else {
			showSubmitProDialog();
			ComveeHttp http = new ComveeHttp(getApplicationContext(), UrlMrg.TASK_FINISH);
			http.setPostValueForKey("taskId", strTaskId);
			http.setOnHttpListener(2, this);
			http.startAsynchronous();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_top_left:
			onBackPress();
			break;
		case R.id.iv_image:
			if (v.getTag() != null) {
				v.getTag().toString();
			}
			break;
		case R.id.task_over:
			MobclickAgent.onEvent(getActivity(), "114-Complete");
			// 完成
			if (ParamConfig.IS_REGISTER_USER) {
				submitTaskFinish();
			} else {
				toFragment(UserLoginFragment.newInstance(2), true, true);
			}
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
		// The ids match those passed to setOnHttpListener: 1 for detail, 2 for finish.
		switch (what) {
		case 1:
			// 请求任务详情回调
			parseTaskDetail(b, fromCache);
			break;
		case 2:
			// 任务提交完成
			parseFinishTaskInfo(b, fromCache);
			break;
		}
	}

	/**
	 * 解析完成任务信息
	 */
	private void parseFinishTaskInfo(byte[] b, boolean fromCache) {

		try {
			ComveePacket packet = ComveePacket.fromJsonString(b);
			if (packet.getResultCode() == 1) {
				showToast(packet.getResultMsg());
				// Leaves the screen once the server confirms the finish.
				FragmentMrg.toBack(this);
			} else {
				ComveeHttpErrorControl.parseError(getActivity(), packet);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析任务详情
	 */
	private void parseTaskDetail(byte[] b, boolean fromCache) {

		try {
			ComveePacket packet = ComveePacket.fromJsonString(b);
			if (packet.getResultCode() == 1) {
				// The content container is shown only after a successful detail reply.
				linear.setVisibility(View.VISIBLE);
				mListItems.clear();
				JSONObject jbody = packet.getJSONObject("body");

				strStatus = jbody.optString("status");
				strTaskId = jbody.optString("taskId");
				strFinishTime = jbody.optString("finishTime");
				// The bottom bar with the finish button is made visible for any status other than
				// "1", the done state in the field comment.
				if (!strStatus.equals("1")) {
					bottombar.setVisibility(View.VISIBLE);
				}

				JSONArray jsonArray = jbody.getJSONArray("list");
				int length = jsonArray.length();
				// Items are read by position. Item 0 gives the name text. Item 1 gives the image
				// source, passed to IMG_LOADER and kept as the image's tag. Item 2 gives the shown
				// title and body. Later items are only stored.
				for (int i = 0; i < length; i++) {
					// A non-object entry throws here, ending the loop in the catch with the items
					// read so far.
					JSONObject obj = jsonArray.getJSONObject(i);
					TaskItemInfo info = new TaskItemInfo();

					String sort = obj.optString("sort");
					String title = obj.optString("title");
					String content = obj.optString("content");

					info.setStrSort(sort);
					info.setStrTitle(title);
					info.setStrContent(content);

					mListItems.add(info);
					if (i == 0) {
						tvPregName.setText(content);
					} else if (i == 1) {
						ivImage.setTag(content);
						MainActivity.IMG_LOADER.display(ivImage, content);
					} else if (i == 2) {
						tvTaskItem.setText(title);
						tvTaskItemContent.setText(content);
					}

				}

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
		// Closes the dialog and reports the error code; the screen keeps whatever it already
		// shows.
		ComveeHttpErrorControl.parseError(getActivity(), errorCode);
	}
}
