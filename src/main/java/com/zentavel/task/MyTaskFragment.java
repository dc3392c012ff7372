/*
 * Shows the user's tasks of one category in an expandable list grouped by reminder time, with five
 * tab buttons that switch the category. A tab click stores the category code in strTaskType,
 * restyles the tabs and title through updateUI, and posts that code to the task-list endpoint. The
 * reply comes back to onSussece, and parseTaskListInfo rebuilds mGroupList and mChildsList in
 * place. MenuAdapter holds those same two list objects, so a notifyDataSetChanged after refilling
 * is all it needs to redraw. Group i of mGroupList pairs with child list i of mChildsList, and the
 * parser keeps the two in step.
 */
package com.zentavel.task;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentavel.framework.BaseFragment;
import com.zentavel.framework.FragmentMrg;
import com.zentavel.http.ComveeHttp;
import com.zentavel.http.ComveeHttpErrorControl;
import com.zentavel.http.ComveePacket;
import com.zentavel.http.OnHttpListener;
import com.zentavel.model.TaskChild;
import com.zentavel.model.TaskGroup;
import com.zentavel.tool.UrlMrg;
import com.zentavel.widget.TitleBarView;
import com.dravaRia.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyTaskFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
		OnHttpListener, ExpandableListView.OnChildClickListener {
	private TitleBarView mTitleBar;
	private ExpandableListView mExpandableListView;
	/**
	 * Category code sent as the type parameter. It starts on diet ("3") and, as a field, keeps the
	 * last selected tab when the view is rebuilt.
	 */
	private String strTaskType = "3";
	/**
	 * Group headers, one per run of consecutive items that share a reminder time; index-aligned
	 * with mChildsList.
	 */
	private LinkedList<TaskGroup> mGroupList = new LinkedList<>();
	/**
	 * Child rows per group. These are cleared and refilled in place and never reassigned, because
	 * MenuAdapter keeps these same references.
	 */
	private List<List<TaskChild>> mChildsList = new ArrayList<List<TaskChild>>();
	private MenuAdapter adapter;
	private Button vFood;
	private Button vEducate;
	private Button vHealth;
	private Button vVaccine;
	private Button vCheck;

	/**
	 * True until the first init finishes; it decides whether init fetches from the network or only
	 * redraws the lists already held.
	 */
	private boolean mFirstLuanch = true;

	public static MyTaskFragment newInstance() {
		MyTaskFragment instance = new MyTaskFragment();
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRoot = inflater.inflate(R.layout.fragment_mytask, container, false);
		init();
		return mRoot;
	}

	private void init() {
		mTitleBar = (TitleBarView) findViewById(R.id.layout_top);
		mTitleBar.setTitle("饮食任务");

		mTitleBar.setLeftButton(R.drawable.button_back, 0, this);
		vFood = (Button) findViewById(R.id.task_diet);
		vFood.setOnClickListener(this);
		vEducate = (Button) findViewById(R.id.task_edu);
		vEducate.setOnClickListener(this);
		vHealth = (Button) findViewById(R.id.task_health);
		vHealth.setOnClickListener(this);
		vVaccine = (Button) findViewById(R.id.task_vaccine);
		vVaccine.setOnClickListener(this);
		vCheck = (Button) findViewById(R.id.task_check);
		vCheck.setOnClickListener(this);
		// Colors the diet tab as selected to match the default strTaskType; tab backgrounds are
		// set only by updateUI.
		vFood.setTextColor(Color.WHITE);
		vEducate.setTextColor(getResources().getColor(R.color.black));
		vHealth.setTextColor(getResources().getColor(R.color.black));
		vVaccine.setTextColor(getResources().getColor(R.color.black));
		vCheck.setTextColor(getResources().getColor(R.color.black));

		// Must run before the branch below, since the else path calls notifyDataSetChanged on the
		// adapter created here.
		initExpandableList();

		// On a later onCreateView the fields still hold the last tab and lists, so the view is
		// restyled and refilled without a new request.
		if (mFirstLuanch) {
			requestTaskList(strTaskType);
		} else {
			updateUI(strTaskType);
			adapter.notifyDataSetChanged();
		}
		mFirstLuanch = false;
	}

	private void initExpandableList() {
		mExpandableListView = (ExpandableListView) findViewById(R.id.elistview);
		// A new adapter is built on each view creation but wraps the same list objects, so data
		// parsed earlier shows again.
		adapter = new MenuAdapter(mGroupList, mChildsList);
		mExpandableListView.setAdapter(adapter);
		mExpandableListView.setOnChildClickListener(this);
	}

	/**
	 * 请求任务列表
	 */
	private void requestTaskList(String taskType) {
		// The progress dialog is closed by onSussece or onFialed.
		showRequestProDialog();
		ComveeHttp http = new ComveeHttp(getApplicationContext(), UrlMrg.TASK_LIST);

		http.setPostValueForKey("type", taskType);
		// Request id 1 routes the reply to parseTaskListInfo in onSussece.
		http.setOnHttpListener(1, this);
		http.startAsynchronous();
	}

	@Override
	public void onClick(View v) {
		// Each tab sets strTaskType first because updateUI and requestTaskList both take it;
		// updateUI runs before the request, so the highlight changes without waiting for the
		// reply.
		switch (v.getId()) {
			case R.id.task_vaccine:
				// 点击了疫苗，type=2
				strTaskType = "2";
				updateUI(strTaskType);
				requestTaskList(strTaskType);
				break;
			case R.id.task_check:
				// 点击了产检，type=1,再去请求网络
				strTaskType = "1";
				updateUI(strTaskType);

				requestTaskList(strTaskType);
				break;
			case R.id.task_health:
				// 点击了保健，type=5,再去请求网络
				strTaskType = "5";
				updateUI(strTaskType);
				requestTaskList(strTaskType);
				break;
			case R.id.task_edu:
				// 点击了教育,type=4,再去请求网络
				strTaskType = "4";
				updateUI(strTaskType);

				requestTaskList(strTaskType);
				break;
			case R.id.task_diet:
				// 点击了饮食，type=3,再去请求网络,
				strTaskType = "3";
				updateUI(strTaskType);
				requestTaskList(strTaskType);
				break;
			// Back arrow of the title bar, registered with this listener in init.
			case R.id.btn_top_left:
				onBackPress();
				break;
		}

	}

	/**
	 * Gives the tab for the code the myask_bg1 background and white text, resets the other four to
	 * myask_bg and black, and sets the matching title. A code outside 1 to 5 changes nothing.
	 */
	private void updateUI(String type) {
		if (type.equals("3")) {
			vFood.setBackgroundResource(R.drawable.myask_bg1);
			vEducate.setBackgroundResource(R.drawable.myask_bg);
			vHealth.setBackgroundResource(R.drawable.myask_bg);
			vVaccine.setBackgroundResource(R.drawable.myask_bg);
			vCheck.setBackgroundResource(R.drawable.myask_bg);
			vFood.setTextColor(Color.WHITE);
			vEducate.setTextColor(getResources().getColor(R.color.black));
			vHealth.setTextColor(getResources().getColor(R.color.black));
			vVaccine.setTextColor(getResources().getColor(R.color.black));
			vCheck.setTextColor(getResources().getColor(R.color.black));
			mTitleBar.setTitle("饮食任务");
		} else if (type.equals("4")) {
			vFood.setBackgroundResource(R.drawable.myask_bg);
			vEducate.setBackgroundResource(R.drawable.myask_bg1);
			vHealth.setBackgroundResource(R.drawable.myask_bg);
			vVaccine.setBackgroundResource(R.drawable.myask_bg);
			vCheck.setBackgroundResource(R.drawable.myask_bg);
			vFood.setTextColor(getResources().getColor(R.color.black));
			vEducate.setTextColor(Color.WHITE);
			vHealth.setTextColor(getResources().getColor(R.color.black));
			vVaccine.setTextColor(getResources().getColor(R.color.black));
			vCheck.setTextColor(getResources().getColor(R.color.black));
			mTitleBar.setTitle("教育任务");
		} else if (type.equals("5")) {
			vFood.setBackgroundResource(R.drawable.myask_bg);
			vEducate.setBackgroundResource(R.drawable.myask_bg);
			vHealth.setBackgroundResource(R.drawable.myask_bg1);
			vVaccine.setBackgroundResource(R.drawable.myask_bg);
			vCheck.setBackgroundResource(R.drawable.myask_bg);
			vFood.setTextColor(getResources().getColor(R.color.black));
			vEducate.setTextColor(getResources().getColor(R.color.black));
			vHealth.setTextColor(Color.WHITE);
			vVaccine.setTextColor(getResources().getColor(R.color.black));
			vCheck.setTextColor(getResources().getColor(R.color.black));
			mTitleBar.setTitle("保健任务");
		} else if (type.equals("2")) {
			vFood.setBackgroundResource(R.drawable.myask_bg);
			vEducate.setBackgroundResource(R.drawable.myask_bg);
			vHealth.setBackgroundResource(R.drawable.myask_bg);
			vVaccine.setBackgroundResource(R.drawable.myask_bg1);
			vCheck.setBackgroundResource(R.drawable.myask_bg);
			vFood.setTextColor(getResources().getColor(R.color.black));
			vEducate.setTextColor(getResources().getColor(R.color.black));
			vHealth.setTextColor(getResources().getColor(R.color.black));
			vVaccine.setTextColor(Color.WHITE);
			vCheck.setTextColor(getResources().getColor(R.color.black));
			mTitleBar.setTitle("疫苗任务");
		} else if (type.equals("1")) {
			vFood.setBackgroundResource(R.drawable.myask_bg);
			vEducate.setBackgroundResource(R.drawable.myask_bg);
			vHealth.setBackgroundResource(R.drawable.myask_bg);
			vVaccine.setBackgroundResource(R.drawable.myask_bg);
			vCheck.setBackgroundResource(R.drawable.myask_bg1);
			vFood.setTextColor(getResources().getColor(R.color.black));
			vEducate.setTextColor(getResources().getColor(R.color.black));
			vHealth.setTextColor(getResources().getColor(R.color.black));
			vVaccine.setTextColor(getResources().getColor(R.color.black));
			vCheck.setTextColor(Color.WHITE);
			mTitleBar.setTitle("产检任务");
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onSussece(int what, byte[] b, boolean fromCache) {
		// The dialog is closed before dispatch, so it closes even when parsing throws.
		closeProDialog();
		switch (what) {
			case 1:
				// 请求任务列表回调
				parseTaskListInfo(b, fromCache);
				break;
		}
	}

	/**
	 * 解析任务列表信息
	 */
	private void parseTaskListInfo(byte[] b, boolean fromCache) {

		try {
			// Any parse or JSON error lands in the catch below, which only logs it.
			ComveePacket packet = ComveePacket.fromJsonString(b);
			if (packet.getResultCode() == 1) {
				// Cleared only on a success code, so a failed reply leaves the previous list on
				// screen.
				mGroupList.clear();
				mChildsList.clear();
				JSONObject jBody = packet.getJSONObject("body");
				JSONArray jArray = jBody.getJSONArray("list");
				int length = jArray.length();
				// tempGroup holds the time of the group being filled and list holds that group's
				// children; list is added to mChildsList only when the next group starts, or after
				// the loop.
				String tempGroup = "";
				List<TaskChild> list = null;
				// Only consecutive equal times merge. For example, times T1, T1, T2, T1 give three
				// groups: T1 with 2 children, T2 with 1, and T1 again with 1. The server's order
				// therefore decides the grouping.
				for (int i = 0; i < length; i++) {
					JSONObject item = jArray.optJSONObject(i);
					// This branch is taken for the first item. It is taken again after any item
					// whose time is empty, since tempGroup then stays empty, and in that case the
					// finished list is pushed before a new one starts.
					if (TextUtils.isEmpty(tempGroup)) {
						// 当第一行的时间不知道的时候，new出一个父list和一个子list，把相对应第一条的信息添加进去
						TaskGroup gList = new TaskGroup();
						if (list != null) {
							mChildsList.add(list);
						}
						list = new ArrayList<>();

						tempGroup = item.optString("taskRmdContentTime");
						gList.setStrTime(tempGroup);
						mGroupList.add(gList);

						TaskChild cList = new TaskChild();
						cList.setnStatus(item.optInt("status"));
						cList.setStrContent(item.optString("guideContent"));
						cList.setStrTaskId(item.optString("taskId"));
						cList.setStrTitle(item.optString("taskRmdContent"));
						cList.setStrRmdStartDate(item.optString("rmdStartDate"));
						cList.setStrTaskRmdId(item.optString("taskRmdId"));
						cList.setStrRmdTime(item.optString("rmdTime"));
						cList.setStrFinishTime(item.optString("finishTime"));
						cList.setStrType(item.optString("type"));
						cList.setStrRmdEndDate(item.optString("rmdEndDate"));
						list.add(cList);

					} else {
						String strSecond = item.optString("taskRmdContentTime");
						if (tempGroup.equals(strSecond)) {
							// 表示这个group和上一个group名字相同，那么这条数据需要直接添加到list中去
							TaskChild cList = new TaskChild();
							cList.setnStatus(item.optInt("status"));
							cList.setStrContent(item.optString("guideContent"));
							cList.setStrTaskId(item.optString("taskId"));
							cList.setStrTitle(item.optString("taskRmdContent"));
							cList.setStrRmdStartDate(item.optString("rmdStartDate"));
							cList.setStrTaskRmdId(item.optString("taskRmdId"));
							cList.setStrRmdTime(item.optString("rmdTime"));
							cList.setStrFinishTime(item.optString("finishTime"));
							cList.setStrType(item.optString("type"));
							cList.setStrRmdEndDate(item.optString("rmdEndDate"));
							list.add(cList);
						} else {
							// 表示这个group和上一个group的名字不相同，先把上个group的list加到mChildsList中，在new一个list，添加进去
							mChildsList.add(list);
							tempGroup = strSecond;
							// 新的group的父
							TaskGroup gList = new TaskGroup();
							gList.setStrTime(tempGroup);
							mGroupList.add(gList);
							// 新的group的list
							list = new ArrayList<>();
							TaskChild cList = new TaskChild();
							cList.setnStatus(item.optInt("status"));
							cList.setStrContent(item.optString("guideContent"));
							cList.setStrTaskId(item.optString("taskId"));
							cList.setStrTitle(item.optString("taskRmdContent"));
							cList.setStrRmdStartDate(item.optString("rmdStartDate"));
							cList.setStrTaskRmdId(item.optString("taskRmdId"));
							cList.setStrRmdTime(item.optString("rmdTime"));
							cList.setStrFinishTime(item.optString("finishTime"));
							cList.setStrType(item.optString("type"));
							cList.setStrRmdEndDate(item.optString("rmdEndDate"));
							list.add(cList);
						}
					}
				}

				// Pushes the last group's children, which the loop never adds itself.
				mChildsList.add(list);
				// Notify before expanding so the view knows the new group count.
				adapter.notifyDataSetChanged();

				// Expands every group so all tasks show without a tap.
				for (int i = 0; i < mGroupList.size(); i++) {
					mExpandableListView.expandGroup(i);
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
		// The lists keep their previous data; only the dialog closes and the error code is
		// reported.
		closeProDialog();
		ComveeHttpErrorControl.parseError(getActivity(), errorCode);
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

		// Returning false leaves the click to the list's default handling.
		return false;
	}

	/**
	 * Reads groups and children straight from the fragment's lists by position. Ids are positions
	 * and hasStableIds is false, so nothing depends on ids surviving a refresh.
	 */
	private class MenuAdapter extends BaseExpandableListAdapter {
		private LinkedList<TaskGroup> mGroups;
		private List<List<TaskChild>> mChilds;

		public MenuAdapter(LinkedList<TaskGroup> groups, List<List<TaskChild>> childs) {
			this.mGroups = groups;
			this.mChilds = childs;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return mChilds.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			TaskChild childList = mChilds.get(groupPosition).get(childPosition);

			ChildViewHolder holder;
			// Inflates only when there is no recycled view. The holder stored as the tag spares
			// repeated findViewById calls on reuse.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_task_son, null);
				holder = new ChildViewHolder();
				holder.tvYear = (TextView) convertView.findViewById(R.id.tv_year);// 年月日
				holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);// 新
																					// 在右上角没有日期了
				holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);// 标题
				holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);// 文章摘要
				holder.ivMark = (ImageView) convertView.findViewById(R.id.iv_mark);// 已读标签
				convertView.setTag(holder);
			} else {
				holder = (ChildViewHolder) convertView.getTag();
			}

			// The year view shows the reminder time, and the date view is hidden on every row.
			holder.tvYear.setText(childList.getStrRmdTime());
			holder.tvDate.setVisibility(View.GONE);
			holder.tvTitle.setText(childList.getStrTitle());
			holder.tvContent.setText(childList.getStrContent());
			// 1完成 2未完成
			int remark = childList.getnStatus();
			if (remark == 1) {
				holder.ivMark.setBackgroundResource(R.drawable.mark_p);
			} else if (remark == 2) {
				holder.ivMark.setBackgroundResource(R.drawable.mark_n);
			}
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Size of the child list aligned with this group.
			return mChilds.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return mGroups.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return mGroups.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			TaskGroup groupList = mGroups.get(groupPosition);

			GroupViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_task_father, null);
				holder = new GroupViewHolder();
				holder.mName = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			} else {
				holder = (GroupViewHolder) convertView.getTag();
			}

			// The header text is the reminder time shared by all its children.
			holder.mName.setText(groupList.getStrTime());
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		class GroupViewHolder {
			TextView mName;
		}

		class ChildViewHolder {
			ImageView ivMark;
			TextView tvYear;
			TextView tvDate;
			TextView tvTitle;
			TextView tvContent;
		}

	}

	@Override
	public boolean onBackPress() {
		// Hands back navigation to FragmentMrg; true marks the press as handled.
		FragmentMrg.toBack(this);
		return true;
	}
}
