/*
 * Shows one kind of planned task as a paged list fetched from the task-list endpoint, with a
 * drop-down menu to switch between five plan kinds. init wires the title bar, the kind buttons, a
 * header of character banners and the list, then starts the first load. Load-more responses append
 * rows to taskList and pull-to-refresh responses insert earlier pages at its front. Three page
 * cursors (current, next-later, next-earlier) decide what each gesture requests. Switching kind in
 * onClick clears the list, resets the cursors and increments mListGeneration, so the listenerFor
 * wrapper drops any response still in flight for the old kind. Tapping a row opens a detail
 * fragment chosen by the row's kind.
 */
package com.zentavel.task;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.comvee.ui.xlistview.XListView;
import com.zentavel.framework.BaseFragment;
import com.zentavel.framework.FragmentMrg;
import com.zentavel.http.ComveeHttp;
import com.zentavel.http.ComveeHttpErrorControl;
import com.zentavel.http.ComveePacket;
import com.zentavel.http.OnHttpListener;
import com.zentavel.model.DefBabyInfo;
import com.zentavel.model.TaskListInfo;
import com.zentavel.remind.ReqRemindList;
import com.zentavel.tool.ParamConfig;
import com.zentavel.tool.SettingAppMrg;
import com.zentavel.tool.SettingMrg;
import com.zentavel.tool.UrlMrg;
import com.zentavel.util.TimeUtil;
import com.zentavel.widget.TitleBarView;
import com.dravaRia.R;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的任务列表
 */
public class MyTaskListFragment extends BaseFragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener, OnHttpListener, View.OnClickListener {

	private XListView listView;
	private DoctorAdapter mAdapter;
	private TitleBarView mTitleBar;
	/**
	 * Read from the default baby info in init and passed unchanged to every detail fragment opened
	 * from a row.
	 */
	private String strYcpk, strBabyName;
	private DefBabyInfo dInfo;
	/**
	 * Sent as the "type" post value and stamped onto every parsed row, where the adapter and
	 * onItemClick read it back; defaults to "2" unless setTaskInitData runs first.
	 */
	private String strTaskType = "2";// 任务列表类型 1产检计划 2疫苗计划 3饮食计划 4教育
										// 5护理计划
	private View vTaskType, vNpcBoshi, vShowAnsTips, vNpcChuShen, vNpcHushi, vNpcYimiao, vNpcYunyuSao;
	/**
	 * Sent as "ycPhase" for users who are not registered, and chooses "2" (when 0) or "1"
	 * (otherwise) for the reminder-list request on first launch.
	 */
	private int nStatus = 0;
	/**
	 * Sent as "visitorBirthday" for users who are not registered and forwarded to detail
	 * fragments.
	 */
	private String strBirthday = "";
	private Button vVaccine, vCheck, vHealth, vEducate, vFood;
	/**
	 * Backing store read directly by DoctorAdapter; load-more appends, refresh prepends, and a
	 * kind switch clears it.
	 */
	private LinkedList<TaskListInfo> taskList = new LinkedList<TaskListInfo>();

	/**
	 * True only until the first init; when the view is rebuilt later, init reuses the rows already
	 * in taskList instead of reloading and re-requesting reminders.
	 */
	private boolean mFirstLuanch = true;

	/**
	 * Nothing in this class changes it, so both scroll actions target position 1.
	 */
	private int nPosition = 0;

	/**
	 * Starts at 1 so an empty adapter (0 rows) still counts as incomplete and pull-load stays
	 * enabled for the first request.
	 */
	private int nTotalCount = 1;
	/**
	 * Page index reported by the first load-more response of a list; set only while
	 * mLoadingPageNum is below 1.
	 */
	private int mCurrentPageNum = 0;
	/**
	 * Page to ask for on the next load-more; after each response it becomes the server's page
	 * index plus one.
	 */
	private int mLoadingPageNum = 0;
	/**
	 * Page to ask for on the next refresh, always the server's page index minus one; refresh
	 * refuses values below 1.
	 */
	private int mRefreshPageNum = 0;
	private int mPageCount = 10;
	private int nTotalPages = 1;
	/**
	 * Blocks a second request while one is pending; set on each request and cleared on response,
	 * failure or kind switch.
	 */
	private boolean isLoading = false;
	/**
	 * Incremented on every kind switch; requests capture the value at send time so their responses
	 * can be matched to the list that asked.
	 */
	private int mListGeneration = 0;

	public static MyTaskListFragment newInstance() {
		MyTaskListFragment fragment = new MyTaskListFragment();
		return fragment;
	}

	/**
	 * 初始化任务类型、状态和生日等关键数据
	 */
	public void setTaskInitData(String taskType, int status, String birthday) {
		// These values are read by init (updateUI and the reminder request), so they take effect
		// when set before the view is created.
		strTaskType = taskType;
		nStatus = status;
		strBirthday = birthday;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRoot = inflater.inflate(R.layout.fragemnt_doctor_recommend, container, false);
		init();

		return mRoot;
	}

	/**
	 * Order matters here: the kind buttons and the header must exist before updateUI restyles them
	 * and toggles the banners, and initXListView must run before the adapter is notified.
	 */
	private void init() {
		mTitleBar = (TitleBarView) findViewById(R.id.layout_top);
		mTitleBar.setLeftButton(R.drawable.button_back, 0, this);
		mTitleBar.setTitleOnClickListener(this);
		mTitleBar.getCenterView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.jiantou_down, 0);

		vShowAnsTips = findViewById(R.id.showanstips);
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
		// Initial colours only; updateUI below restyles all five buttons for strTaskType.
		vFood.setTextColor(getResources().getColor(R.color.black));
		vEducate.setTextColor(getResources().getColor(R.color.black));
		vHealth.setTextColor(getResources().getColor(R.color.black));
		vVaccine.setTextColor(getResources().getColor(R.color.black));
		vCheck.setTextColor(Color.WHITE);

		// Baby ycpk and name are captured once here for later detail fragments.
		dInfo = SettingMrg.getDefBabyInfo(getApplicationContext());
		strYcpk = dInfo.getStrYcpk();
		strBabyName = dInfo.getStrBabyName();

		vTaskType = findViewById(R.id.myanswer);
		vTaskType.setOnClickListener(this);
		// task_head_linear has no case in onClick, so taps on the menu itself do nothing, while
		// taps on the surrounding myanswer area hide the menu.
		View vLayoutType = findViewById(R.id.task_head_linear);
		vLayoutType.setOnClickListener(this);

		listView = (XListView) findViewById(R.id.lv_doctor_recommend);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
		// onItemClick subtracts 2 from the click position to skip header rows, this header among
		// them.
		listView.addHeaderView(createHead());

		initXListView();

		updateUI(strTaskType);
		// First launch starts loading the list and asks for the reminder list; a later init only
		// redraws the rows already held.
		if (mFirstLuanch) {
			listView.startLoadMore();
			mFirstLuanch = false;
			ReqRemindList refreshRemind = ReqRemindList.newInstance(getApplicationContext());
			if (nStatus == 0) {
				refreshRemind.requestRemindList("2", nStatus, strBirthday);
			}else{
				refreshRemind.requestRemindList("1", nStatus, strBirthday);
			}
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 显示选择任务列表类型的头部菜单
	 * */
	private void showMenuView() {
		// The arrow icon on the title mirrors the menu state, up while open and down while closed;
		// onClick on the title toggles by checking vTaskType's visibility.
		mTitleBar.getCenterView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.jiantou_up, 0);
		vTaskType.setVisibility(View.VISIBLE);
		vTaskType.findViewById(R.id.task_head_linear).startAnimation(
				AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_down));
	}

	/**
	 * 隐藏选择任务列表类型的头部菜单
	 * */
	private void hideMenuView() {
		mTitleBar.getCenterView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.jiantou_down, 0);
		vTaskType.setVisibility(View.GONE);
		vTaskType.findViewById(R.id.task_head_linear).startAnimation(
				AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up));
	}

	/**
	 * A new adapter over the shared taskList; pull-load is enabled while the row count is below
	 * nTotalCount, e.g. after a kind switch 0 rows < 1 keeps it enabled.
	 */
	private void initXListView() {
		mAdapter = new DoctorAdapter();
		listView.setAdapter(mAdapter);
		if (mAdapter.getCount() >= nTotalCount) {
			listView.setPullLoadEnable(false);
		} else {
			listView.setPullLoadEnable(true);
		}
	}

	/**
	 * Builds the header holding five character banners; each label is replaced by the app config
	 * value for its key and keeps the layout text when that value is empty. updateUI later shows
	 * only the banner for the selected kind.
	 */
	private View createHead() {
		View headView = View.inflate(getActivity(), R.layout.task_list_head, null);

		vNpcBoshi = headView.findViewById(R.id.task_npc_boshi);
		TextView tvBoShi = (TextView) headView.findViewById(R.id.tv_npc_boshi);
		String strBoShi = SettingAppMrg.getConfig(getApplicationContext(), "docm");
		if (!TextUtils.isEmpty(strBoShi)) {
			tvBoShi.setText(strBoShi);
		}

		vNpcChuShen = headView.findViewById(R.id.task_npc_chushen);
		TextView tvChuShen = (TextView) headView.findViewById(R.id.tv_npc_chushen);
		String strChuShen = SettingAppMrg.getConfig(getApplicationContext(), "cooker");
		if (!TextUtils.isEmpty(strChuShen)) {
			tvChuShen.setText(strChuShen);
		}

		vNpcHushi = headView.findViewById(R.id.task_npc_hushi);
		TextView tvHuShi = (TextView) headView.findViewById(R.id.tv_npc_hushi);
		String strHuShi = SettingAppMrg.getConfig(getApplicationContext(), "nurse");
		if (!TextUtils.isEmpty(strHuShi)) {
			tvHuShi.setText(strHuShi);
		}

		vNpcYimiao = headView.findViewById(R.id.task_npc_yimiao);
		TextView tvYiMiao = (TextView) headView.findViewById(R.id.tv_npc_yimiao);
		String strYiMiao = SettingAppMrg.getConfig(getApplicationContext(), "baby");
		if (!TextUtils.isEmpty(strYiMiao)) {
			tvYiMiao.setText(strYiMiao);
		}

		vNpcYunyuSao = headView.findViewById(R.id.task_npc_yunyusao);
		TextView tvYunYuSao = (TextView) headView.findViewById(R.id.tv_npc_yunyusao);
		String strYunYuSao = SettingAppMrg.getConfig(getApplicationContext(), "babySister");
		if (!TextUtils.isEmpty(strYunYuSao)) {
			tvYunYuSao.setText(strYunYuSao);
		}

		return headView;
	}

	/** 刷新列表 */
	private void requestResfreshList(String taskType, int pageNum, int pageCount) {
		// Marked busy before sending so onRefresh and onLoadMore ignore further gestures until a
		// response or failure clears the flag.
		isLoading = true;
		ComveeHttp http = new ComveeHttp(getApplicationContext(), UrlMrg.TASK_LIST);
		http.setPostValueForKey("type", taskType);
		http.setPostValueForKey("page", String.valueOf(pageNum));
		http.setPostValueForKey("rows", String.valueOf(pageCount));
		// Visitors are identified by phase and birthday instead of an account.
		if (!ParamConfig.IS_REGISTER_USER) {
			http.setPostValueForKey("ycPhase", String.valueOf(nStatus));
			http.setPostValueForKey("visitorBirthday", strBirthday);
		}
		// what = 2 routes the response to parseRefreshTaskList, through a wrapper bound to the
		// current generation.
		http.setOnHttpListener(2, listenerFor(mListGeneration));
		http.startAsynchronous();
	}

	/** 加载下一页列表 */
	private void requestLoadingList(String taskType, int pageNum, int pageCount) {
		// Same request as refresh except for what = 1, which routes the response to
		// parseLoadingTaskList.
		isLoading = true;
		ComveeHttp http = new ComveeHttp(getApplicationContext(), UrlMrg.TASK_LIST);
		http.setPostValueForKey("type", taskType);
		http.setPostValueForKey("page", String.valueOf(pageNum));
		http.setPostValueForKey("rows", String.valueOf(pageCount));
		if (!ParamConfig.IS_REGISTER_USER) {
			http.setPostValueForKey("ycPhase", String.valueOf(nStatus));
			http.setPostValueForKey("visitorBirthday", strBirthday);
		}
		http.setOnHttpListener(1, listenerFor(mListGeneration));
		http.startAsynchronous();
	}

	/** Passes results on only while the list they were requested for is still shown. */
	private OnHttpListener listenerFor(final int generation) {
		// The generation is captured when the request is sent and compared with the field when the
		// answer arrives; e.g. a request sent at generation 3 is dropped if the user has switched
		// kind and the field is now 4, so rows of the old kind never reach the new list.
		return new OnHttpListener() {
			@Override
			public void onSussece(int what, byte[] data, boolean fromCache) {
				if (generation == mListGeneration) {
					MyTaskListFragment.this.onSussece(what, data, fromCache);
				}
			}

			@Override
			public void onFialed(int what, int errorCode) {
				if (generation == mListGeneration) {
					MyTaskListFragment.this.onFialed(what, errorCode);
				}
			}
		};
	}

	@Override
	public void onSussece(int what, byte[] data, boolean fromCache) {
		// The progress dialog is closed before parsing, so it closes even when parsing fails.
		closeProDialog();
		switch (what) {
		case 1:
			parseLoadingTaskList(data, fromCache);
			break;
		case 2:
			parseRefreshTaskList(data, fromCache);
			break;
		}
	}

	/**
	 * 这个接口是用来加载下一页的列表数据
	 */
	private void parseLoadingTaskList(byte[] data, boolean fromCache) {
		// Busy flag and both list indicators are reset before parsing, so they are cleared even
		// when the packet is bad or an exception is swallowed below.
		try {
			isLoading = false;
			listView.stopLoadMore();
			listView.stopRefresh();
			ComveePacket packet = ComveePacket.fromJsonString(data);
			if (packet.getResultCode() == 1) {
				JSONArray jArray = packet.getJSONObject("body").getJSONArray("rows");
				int length = jArray.length();
				// An empty page hides the list, shows the tip view and leaves every cursor as it
				// was.
				if (length >= 1) {
					listView.setVisibility(View.VISIBLE);
					vShowAnsTips.setVisibility(View.GONE);
				} else {
					listView.setVisibility(View.GONE);
					vShowAnsTips.setVisibility(View.VISIBLE);
					isLoading = false;
					return;
				}
				TaskListInfo task;
				String strTitleTime = "";
				// Rows are grouped by taskRmdContentTime: a row keeps its time as a heading only
				// when it differs from the row before, e.g. A, A, B give "A", "", "B". The tracker
				// is local, so the first row of each page always shows its heading.
				for (int i = 0; i < length; i++) {
					JSONObject item = jArray.getJSONObject(i);
					task = new TaskListInfo();
					String contentTime = item.optString("taskRmdContentTime");
					if (TextUtils.isEmpty(strTitleTime)) {
						task.setStrTitleTime(contentTime);
						strTitleTime = contentTime;
					} else {
						if (strTitleTime.equals(contentTime)) {
							task.setStrTitleTime("");
						} else {
							task.setStrTitleTime(contentTime);
							strTitleTime = contentTime;
						}
					}
					task.setStrTitle(item.optString("taskTitle"));
					task.setnStatus(item.optInt("status"));
					task.setStrContent(item.optString("taskRmdContent"));

					task.setStrTaskId(item.optString("taskId"));

					task.setStrRmdStartDate(item.optString("rmdStartDate"));
					task.setStrFinishTime(item.optString("finishTime"));
					task.setStrRmdEndDate(item.optString("rmdEndDate"));

					// rmdTime is cut to its date and then rewritten with 年/月/日 separators; getView
					// later breaks the line after 年.
					String rmdTime = item.optString("rmdTime");
					String strTime = TimeUtil.fomateTime("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", rmdTime);
					task.setStrRmdTime(TimeUtil.fomateTime("yyyy-MM-dd", "yyyy年MM月dd日", strTime));

					// The kind comes from the current selection, not from the response.
					task.setStrType(strTaskType);

					taskList.addLast(task);
				}
				// Only the first response of a list has mLoadingPageNum below 1; e.g. if it
				// reports page 3, the current page becomes 3 and the next refresh page 2.
				if (mLoadingPageNum < 1) {
					mCurrentPageNum = packet.getPageCurrentIndex();
					mRefreshPageNum = mCurrentPageNum - 1;
				}
				nTotalPages = packet.getPageTotalPages();
				nTotalCount = packet.getPageTotalCount();
				// Load-more is turned off once the list holds the server's total row count or the
				// first loaded page is at or past the last page.
				if (nTotalCount <= taskList.size() || mCurrentPageNum >= nTotalPages) {
					listView.setPullLoadEnable(false);
				}

				// E.g. a response for page 3 sets the next load-more page to 4.
				mLoadingPageNum = packet.getPageCurrentIndex() + 1;
				mAdapter.notifyDataSetChanged();
				mHandler.sendEmptyMessage(1);
			} else {
				// A result code other than 1 is handed to the shared error handler and the list is
				// left unchanged.
				ComveeHttpErrorControl.parseError(getActivity(), packet);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 刷新列表数据
	 */
	private void parseRefreshTaskList(byte[] data, boolean fromCache) {
		// Same parsing as load-more, but rows are collected in server order into tempList and then
		// inserted as a block at the front, so an earlier page shows above the rows already
		// loaded.
		try {
			isLoading = false;
			listView.stopLoadMore();
			listView.stopRefresh();
			ComveePacket packet = ComveePacket.fromJsonString(data);
			if (packet.getResultCode() == 1) {
				JSONArray jArray = packet.getJSONObject("body").getJSONArray("rows");
				int length = jArray.length();
				// An empty page hides the list and shows the tip view, and the refresh cursor
				// stays unchanged.
				if (length >= 1) {
					listView.setVisibility(View.VISIBLE);
					vShowAnsTips.setVisibility(View.GONE);
				} else {
					listView.setVisibility(View.GONE);
					vShowAnsTips.setVisibility(View.VISIBLE);
					isLoading = false;
					return;
				}
				TaskListInfo task;
				// Heading grouping restarts for this page, so its first row always shows its time
				// heading.
				String strTitleTime = "";
				LinkedList<TaskListInfo> tempList = new LinkedList<TaskListInfo>();
				for (int i = 0; i < length; i++) {
					JSONObject item = jArray.getJSONObject(i);
					task = new TaskListInfo();

					String contentTime = item.optString("taskRmdContentTime");
					if (TextUtils.isEmpty(strTitleTime)) {
						task.setStrTitleTime(contentTime);
						strTitleTime = contentTime;
					} else {
						if (strTitleTime.equals(contentTime)) {
							task.setStrTitleTime("");
						} else {
							task.setStrTitleTime(contentTime);
							strTitleTime = contentTime;
						}
					}
					task.setStrTitle(item.optString("taskTitle"));
					task.setnStatus(item.optInt("status"));
					task.setStrContent(item.optString("taskRmdContent"));

					task.setStrTaskId(item.optString("taskId"));

					task.setStrRmdStartDate(item.optString("rmdStartDate"));
					task.setStrFinishTime(item.optString("finishTime"));
					task.setStrRmdEndDate(item.optString("rmdEndDate"));

					String rmdTime = item.optString("rmdTime");
					String strTime = TimeUtil.fomateTime("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", rmdTime);
					task.setStrRmdTime(TimeUtil.fomateTime("yyyy-MM-dd", "yyyy年MM月dd日", strTime));

					task.setStrType(strTaskType);

					tempList.addLast(task);
				}
				taskList.addAll(0, tempList);
				nTotalPages = packet.getPageTotalPages();
				nTotalCount = packet.getPageTotalCount();
				// Same cut-off test as load-more, against the updated totals.
				if (nTotalCount <= taskList.size() || mCurrentPageNum >= nTotalPages) {
					listView.setPullLoadEnable(false);
				}
				// E.g. a refreshed page 2 sets the next refresh page to 1; after page 1 it becomes
				// 0 and onRefresh stops asking.
				mRefreshPageNum = packet.getPageCurrentIndex() - 1;
				mAdapter.notifyDataSetChanged();
				mHandler.sendEmptyMessage(1);
			} else {
				ComveeHttpErrorControl.parseError(getActivity(), packet);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFialed(int what, int errorCode) {
		// Failure clears the busy flag and both indicators so the user can retry with the same
		// cursors.
		isLoading = false;
		listView.stopLoadMore();
		listView.stopRefresh();
		ComveeHttpErrorControl.parseError(getActivity(), errorCode);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int id, long position) {
		// The parameter named position is the row id, which ListView header rows report as -1, so
		// header taps are skipped; the one named id holds the click position, and 2 is subtracted
		// to reach the taskList index.
		if (position >= 0) {
			TaskListInfo info = (TaskListInfo) mAdapter.getItem((int) id - 2);

			// Kinds 1 and 2 open the prenatal detail fragment and kinds 3 to 5 the food detail
			// fragment, each given the row, visitor phase, birthday and baby keys; kind 6 opens
			// nothing.
			if (info.getStrType().equals("1")) {// 产检

				PrenatalTaskFragment prenatal = PrenatalTaskFragment.newInstance();
				prenatal.setVisitorInfo(info, nStatus, strBirthday, false);
				prenatal.setCacheNeedInfo(strYcpk, strBabyName);
				toFragment(prenatal, true, true);

			} else if (info.getStrType().equals("2")) {// 疫苗

				PrenatalTaskFragment prenatal = PrenatalTaskFragment.newInstance();
				prenatal.setVisitorInfo(info, nStatus, strBirthday, false);
				prenatal.setCacheNeedInfo(strYcpk, strBabyName);
				toFragment(prenatal, true, true);

			} else if (info.getStrType().equals("3")) {// 饮食计划

				FoodTaskFragment food = FoodTaskFragment.newInstance();
				food.setVisitorInfo(info, nStatus, strBirthday, false);
				food.setCacheNeedInfo(strYcpk, strBabyName);
				toFragment(food, true, true);

			} else if (info.getStrType().equals("4")) {// 教育计划

				FoodTaskFragment food = FoodTaskFragment.newInstance();
				food.setVisitorInfo(info, nStatus, strBirthday, false);
				food.setCacheNeedInfo(strYcpk, strBabyName);
				toFragment(food, true, true);

			} else if (info.getStrType().equals("5")) {// 护理计划

				FoodTaskFragment food = FoodTaskFragment.newInstance();
				food.setVisitorInfo(info, nStatus, strBirthday, false);
				food.setCacheNeedInfo(strYcpk, strBabyName);
				toFragment(food, true, true);

			} else if (info.getStrType().equals("6")) {// 其他计划，不跳转

			} else {
				System.out.println("没有详细界面！！！！");
			}
		}
	}

	@Override
	public void onRefresh() {
		// Pending requests make this a no-op. Refresh needs a known first page and an earlier page
		// to fetch; e.g. a list whose first page was 1 has refresh page 0, so only the toast
		// appears.
		if (!isLoading) {
			if (mCurrentPageNum < 1 || mRefreshPageNum < 1) {
				listView.stopRefresh();
				showToast("没有历史数据可加载了！");
			} else {
				requestResfreshList(strTaskType, mRefreshPageNum, mPageCount);
			}
		}
	}

	@Override
	public void onLoadMore() {
		// Stops once a cursor passes the last page, e.g. with 3 total pages a next page of 4 ends
		// loading; on a fresh list the cursor is 0 and the total is 1, so page 0 is requested.
		if (!isLoading) {
			if (mCurrentPageNum > nTotalPages || mLoadingPageNum > nTotalPages) {
				listView.stopLoadMore();
				showToast("没有数据了！");
			} else {
				requestLoadingList(strTaskType, mLoadingPageNum, mPageCount);
			}
		}
	}

	/**
	 * Reads taskList directly, so the list must be changed on the main thread and followed by
	 * notifyDataSetChanged.
	 */
	class DoctorAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return taskList == null ? 0 : taskList.size();
		}

		@Override
		public Object getItem(int index) {
			return taskList.get(index);
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			TaskListInfo info = taskList.get(position);
			// Rows are recycled through a ViewHolder stored in the view tag, so every field is set
			// on each call.
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_task_info, null);
				holder = new ViewHolder();
				holder.vLine = convertView.findViewById(R.id.v_line);
				holder.tvTimeName = (TextView) convertView.findViewById(R.id.tv_time_name);
				holder.tvYear = (TextView) convertView.findViewById(R.id.tv_year);
				holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
				holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
				holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
				holder.ivMark = (ImageView) convertView.findViewById(R.id.iv_mark);
				holder.ivMarkTwo = (ImageView) convertView.findViewById(R.id.iv_mark_two);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The newline after 年 puts the year above the month and day; the separate date view is
			// always hidden.
			String showTime = info.getStrRmdTime().replace("年", "年\n");
			holder.tvYear.setText(showTime);
			holder.tvDate.setVisibility(View.GONE);
			holder.tvTitle.setText(info.getStrTitle());
			String strContent = info.getStrContent();

			holder.tvContent.setText(strContent);

			int status = info.getnStatus();
			String strType = info.getStrType();
			// Kinds 1 and 2 show status in ivMark (1 and 2 get different images, any other hides
			// it); the other kinds use ivMarkTwo the same way.
			if (strType.equals("1") || strType.equals("2")) {// 疫苗和产检的情况显示下面状态
				if (status == 1) {
					holder.ivMark.setVisibility(View.VISIBLE);
					holder.ivMark.setBackgroundResource(R.drawable.mark_p);
				} else if (status == 2) {
					holder.ivMark.setVisibility(View.VISIBLE);
					holder.ivMark.setBackgroundResource(R.drawable.mark_n);
				} else {
					holder.ivMark.setVisibility(View.GONE);
				}
			} else {//其他设置右边的状态
				if (status == 1) {
					holder.ivMarkTwo.setVisibility(View.VISIBLE);
					holder.ivMarkTwo.setBackgroundResource(R.drawable.mark_read);
				} else if (status == 2) {
					holder.ivMarkTwo.setVisibility(View.VISIBLE);
					holder.ivMarkTwo.setBackgroundResource(R.drawable.mark_n);
				} else {
					holder.ivMarkTwo.setVisibility(View.GONE);
				}
			}

			// Rows whose heading was blanked during parsing show a divider line instead of a time
			// heading.
			if (TextUtils.isEmpty(info.getStrTitleTime())) {
				holder.tvTimeName.setVisibility(View.GONE);
				holder.vLine.setVisibility(View.VISIBLE);
			} else {
				holder.vLine.setVisibility(View.GONE);
				holder.tvTimeName.setText(info.getStrTitleTime());
				holder.tvTimeName.setVisibility(View.VISIBLE);
			}

			return convertView;
		}

		class ViewHolder {
			TextView tvYear, tvDate, tvTitle, tvContent, tvTimeName;
			ImageView ivMark, ivMarkTwo;
			View vLine;
		}
	}

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 刷新
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				break;
			case 2:
				listView.smoothScrollToPosition(nPosition + 1);
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_top_left:
			onBackPress();
			break;
		case R.id.btn_top_right:
			// Scrolls like handler message 2.
			listView.smoothScrollToPosition(nPosition + 1);
			break;
		case R.id.tv_center:// 选择类型

			if (vTaskType.getVisibility() == View.VISIBLE) {
				hideMenuView();
			} else {
				showMenuView();
			}
			break;
		case R.id.myanswer:
			hideMenuView();
			break;
		// Every kind button runs this sequence: the generation is bumped so in-flight responses
		// for the old kind are ignored, the busy flag is cleared so the new load is not blocked by
		// them, the list and every cursor return to their start values, and a new adapter is built
		// before the load starts.
		case R.id.task_vaccine:// 疫苗
			hideMenuView();
			strTaskType = "2";
			isLoading = false;
			mListGeneration++;

			taskList.clear();
			mAdapter = null;

			nTotalPages = 1;
			nTotalCount = 1;
			mCurrentPageNum = 0;
			mLoadingPageNum = 0;
			mRefreshPageNum = 0;
			initXListView();
			updateUI(strTaskType);
			mAdapter.notifyDataSetChanged();
			listView.startLoadMore();
			break;
		case R.id.task_check:// 产检

			hideMenuView();
			strTaskType = "1";
			isLoading = false;
			mListGeneration++;

			taskList.clear();
			mAdapter = null;

			nTotalPages = 1;
			nTotalCount = 1;
			mCurrentPageNum = 0;
			mLoadingPageNum = 0;
			mRefreshPageNum = 0;
			initXListView();
			updateUI(strTaskType);
			mAdapter.notifyDataSetChanged();
			listView.startLoadMore();
			break;
		case R.id.task_health:// 护理

			hideMenuView();
			strTaskType = "5";
			isLoading = false;
			mListGeneration++;

			taskList.clear();
			mAdapter = null;

			nTotalPages = 1;
			nTotalCount = 1;
			mCurrentPageNum = 0;
			mLoadingPageNum = 0;
			mRefreshPageNum = 0;
			initXListView();
			updateUI(strTaskType);
			mAdapter.notifyDataSetChanged();
			listView.startLoadMore();
			break;
		case R.id.task_edu:// 教育

			hideMenuView();
			strTaskType = "4";
			isLoading = false;
			mListGeneration++;

			taskList.clear();
			mAdapter = null;

			nTotalPages = 1;
			nTotalCount = 1;
			mCurrentPageNum = 0;
			mLoadingPageNum = 0;
			mRefreshPageNum = 0;
			initXListView();
			updateUI(strTaskType);
			mAdapter.notifyDataSetChanged();
			listView.startLoadMore();
			break;
		case R.id.task_diet:// 饮食

			hideMenuView();
			strTaskType = "3";
			isLoading = false;
			mListGeneration++;

			taskList.clear();
			mAdapter = null;

			nTotalPages = 1;
			nTotalCount = 1;
			mCurrentPageNum = 0;
			mLoadingPageNum = 0;
			mRefreshPageNum = 0;
			initXListView();
			updateUI(strTaskType);
			mAdapter.notifyDataSetChanged();
			listView.startLoadMore();
			break;
		}
	}

	/**
	 * For a known kind, its button gets the highlighted background and white text, the other four
	 * get the plain background and black text, the title is set, and one header banner is shown
	 * with the rest hidden; any other value changes nothing.
	 */
	private void updateUI(String type) {
		if (type.equals("3")) {// 饮食计划

			vFood.setBackgroundResource(R.drawable.task_head_item_bg1);
			vEducate.setBackgroundResource(R.drawable.task_head_item_bg);
			vHealth.setBackgroundResource(R.drawable.task_head_item_bg);
			vVaccine.setBackgroundResource(R.drawable.task_head_item_bg);
			vCheck.setBackgroundResource(R.drawable.task_head_item_bg);

			vFood.setTextColor(Color.WHITE);
			vEducate.setTextColor(getResources().getColor(R.color.black));
			vHealth.setTextColor(getResources().getColor(R.color.black));
			vVaccine.setTextColor(getResources().getColor(R.color.black));
			vCheck.setTextColor(getResources().getColor(R.color.black));

			mTitleBar.setTitle("饮食计划");
			vNpcChuShen.setVisibility(View.VISIBLE);
			vNpcBoshi.setVisibility(View.GONE);
			vNpcHushi.setVisibility(View.GONE);
			vNpcYimiao.setVisibility(View.GONE);
			vNpcYunyuSao.setVisibility(View.GONE);
		} else if (type.equals("4")) {// 教育计划

			vFood.setBackgroundResource(R.drawable.task_head_item_bg);
			vEducate.setBackgroundResource(R.drawable.task_head_item_bg1);
			vHealth.setBackgroundResource(R.drawable.task_head_item_bg);
			vVaccine.setBackgroundResource(R.drawable.task_head_item_bg);
			vCheck.setBackgroundResource(R.drawable.task_head_item_bg);

			vFood.setTextColor(getResources().getColor(R.color.black));
			vEducate.setTextColor(Color.WHITE);
			vHealth.setTextColor(getResources().getColor(R.color.black));
			vVaccine.setTextColor(getResources().getColor(R.color.black));
			vCheck.setTextColor(getResources().getColor(R.color.black));

			mTitleBar.setTitle("教育计划");
			vNpcChuShen.setVisibility(View.GONE);
			vNpcBoshi.setVisibility(View.VISIBLE);
			vNpcHushi.setVisibility(View.GONE);
			vNpcYimiao.setVisibility(View.GONE);
			vNpcYunyuSao.setVisibility(View.GONE);
		} else if (type.equals("5")) {// 护理计划

			vFood.setBackgroundResource(R.drawable.task_head_item_bg);
			vEducate.setBackgroundResource(R.drawable.task_head_item_bg);
			vHealth.setBackgroundResource(R.drawable.task_head_item_bg1);
			vVaccine.setBackgroundResource(R.drawable.task_head_item_bg);
			vCheck.setBackgroundResource(R.drawable.task_head_item_bg);

			vFood.setTextColor(getResources().getColor(R.color.black));
			vEducate.setTextColor(getResources().getColor(R.color.black));
			vHealth.setTextColor(Color.WHITE);
			vVaccine.setTextColor(getResources().getColor(R.color.black));
			vCheck.setTextColor(getResources().getColor(R.color.black));

			mTitleBar.setTitle("护理计划");
			vNpcChuShen.setVisibility(View.GONE);
			vNpcBoshi.setVisibility(View.GONE);
			vNpcHushi.setVisibility(View.GONE);
			vNpcYimiao.setVisibility(View.GONE);
			vNpcYunyuSao.setVisibility(View.VISIBLE);
		} else if (type.equals("2")) {// 疫苗

			vFood.setBackgroundResource(R.drawable.task_head_item_bg);
			vEducate.setBackgroundResource(R.drawable.task_head_item_bg);
			vHealth.setBackgroundResource(R.drawable.task_head_item_bg);
			vVaccine.setBackgroundResource(R.drawable.task_head_item_bg1);
			vCheck.setBackgroundResource(R.drawable.task_head_item_bg);

			vFood.setTextColor(getResources().getColor(R.color.black));
			vEducate.setTextColor(getResources().getColor(R.color.black));
			vHealth.setTextColor(getResources().getColor(R.color.black));
			vVaccine.setTextColor(Color.WHITE);
			vCheck.setTextColor(getResources().getColor(R.color.black));

			mTitleBar.setTitle("疫苗计划");
			vNpcChuShen.setVisibility(View.GONE);
			vNpcBoshi.setVisibility(View.GONE);
			vNpcHushi.setVisibility(View.GONE);
			vNpcYimiao.setVisibility(View.VISIBLE);
			vNpcYunyuSao.setVisibility(View.GONE);
		} else if (type.equals("1")) {// 产检

			vFood.setBackgroundResource(R.drawable.task_head_item_bg);
			vEducate.setBackgroundResource(R.drawable.task_head_item_bg);
			vHealth.setBackgroundResource(R.drawable.task_head_item_bg);
			vVaccine.setBackgroundResource(R.drawable.task_head_item_bg);
			vCheck.setBackgroundResource(R.drawable.task_head_item_bg1);

			vFood.setTextColor(getResources().getColor(R.color.black));
			vEducate.setTextColor(getResources().getColor(R.color.black));
			vHealth.setTextColor(getResources().getColor(R.color.black));
			vVaccine.setTextColor(getResources().getColor(R.color.black));
			vCheck.setTextColor(Color.WHITE);

			mTitleBar.setTitle("产检计划");
			vNpcChuShen.setVisibility(View.GONE);
			vNpcBoshi.setVisibility(View.GONE);
			vNpcHushi.setVisibility(View.VISIBLE);
			vNpcYimiao.setVisibility(View.GONE);
			vNpcYunyuSao.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onBackPress() {
		// Navigation is delegated to FragmentMrg, and true reports the back press as handled.
		FragmentMrg.toBack(this);
		return true;
	}

}
