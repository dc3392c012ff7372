/*
 * Shows a paged list of questions for one of six categories picked with tab buttons, showing each
 * category's list from a local cache first and then replacing or extending it from the server. A
 * load-more request (kind 1) appends the next page, and a pull-to-refresh request (kind 2) fetches
 * as many rows as are shown and replaces them. Both responses go through onSussece into parsers
 * that build QuestionInfo rows with their voice clips into mListItems. That list is shared with
 * the inner adapter, and the adapter's setData swaps the field itself. Switching tabs rebuilds the
 * list view and bumps a sequence number, so replies to older requests are dropped before they
 * reach the parsers.
 */
package com.zentavel.ask;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.comvee.ui.xlistview.XListView;
import com.zentavel.MainActivity;
import com.zentavel.expert.ExpertListFragment;
import com.zentavel.framework.BaseFragment;
import com.zentavel.framework.FragmentMrg;
import com.zentavel.http.ComveeHttp;
import com.zentavel.http.ComveeHttpErrorControl;
import com.zentavel.http.ComveePacket;
import com.zentavel.http.OnHttpListener;
import com.zentavel.login.UserLoginFragment;
import com.zentavel.model.QuestionInfo;
import com.zentavel.model.VoiceInfo;
import com.zentavel.tool.ParamConfig;
import com.zentavel.tool.SettingAppMrg;
import com.zentavel.tool.UrlMrg;
import com.zentavel.util.TimeUtil;
import com.zentavel.voice.MediaPlayerUtils;
import com.zentavel.voice.PlayImageView;
import com.zentavel.widget.TitleBarView;
import com.dravaRia.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click, list, item-click and HTTP listener; the HTTP callbacks reach it only
 * through the wrapper built in currentListener.
 */
public class AskListFragment extends BaseFragment implements View.OnClickListener, XListView.IXListViewListener, AdapterView.OnItemClickListener, OnHttpListener {
	private XListView xListView;
	private AskAdapter mAdapter;
	/**
	 * Backing list for both the adapter and the cache; the handler's message 2 can replace this
	 * reference with the cached list, so code must read the field each time, not hold an old
	 * reference.
	 */
	private LinkedList<QuestionInfo> mListItems = new LinkedList<QuestionInfo>();
	/**
	 * True while the rows shown came from the cache, so the first non-empty load-more page clears
	 * them instead of appending after them.
	 */
	private boolean hasCacheData = false;
	/**
	 * Server's total row count for the category; it starts at 1 so that an empty adapter (0 < 1)
	 * leaves load-more enabled.
	 */
	private int nTotalCount = 1;
	/**
	 * Next page number to request on load-more, one-based; reset to 1 on every tab switch.
	 */
	private int mPageNum = 1;
	/**
	 * Rows per load-more page; also the divisor used to work out the next page after a refresh.
	 */
	private int mPageCount = 10;
	/**
	 * Set when a request is sent and cleared when its reply or failure arrives, so onRefresh and
	 * onLoadMore never start a second request while one is in flight.
	 */
	private boolean isLoading = false;
	// Raised whenever a new list view is built, so answers to requests sent earlier are ignored.
	private int mLoadSeq = 0;
	/**
	 * Guide overlay; stays null unless initAnimView ran, which is why onClick checks it before
	 * hiding.
	 */
	private View animView;
	// ask_ 1 备孕；2 怀孕；3 0-1；4 1-3;5 3-6;6 妇科
	private String strType = "1"; // 默认是查询备孕的
	/**
	 * Six category tabs; exactly one is drawn with the highlighted background and white text,
	 * matching strType.
	 */
	private Button pregnancy = null, for_pregnant = null, zero_one = null, one_there = null, there_six = null, gynaecology = null;

	/**
	 * Builds the fragment for a category code from "1" to "6"; the code picks the cache key, the
	 * request's questionType and the highlighted tab.
	 */
	public static AskListFragment newInstance(String type) {
		AskListFragment instance = new AskListFragment();
		instance.setType(type);
		return instance;
	}

	private void setType(String type) {
		this.strType = type;
	}

	/**
	 * 第一次进入时为 true; 后面就是false;
	 */
	private boolean mFirstLuanch = true;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflates the layout into mRoot before init, since init finds every view through
		// findViewById on it.
		mRoot = inflater.inflate(R.layout.mytoanswer, container, false);

		init();
		return mRoot;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Saves the current category's rows on each pause so the next visit can show them before
		// the network answers.
		setCacheData(strType);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Releases the shared voice player when the views go away, so a clip started from a row
		// does not keep playing.
		MediaPlayerUtils.getInstance(getApplicationContext()).releasePlayer();
	}

	/**
	 * Wires the title bar, tabs and list, then fills the list; the first entry shows cached rows
	 * and starts a load, while a later rebuild of the view reuses rows still held in memory.
	 */
	public void init() {

		TitleBarView mTitleBar = (TitleBarView) findViewById(R.id.layout_top);
		mTitleBar.setTitle("问医生");
		mTitleBar.setLeftButton(R.drawable.button_back, 0, this);
		mTitleBar.setRightButtonText("专家列表", this);

		// Sets the default head image for loading and failed loads on the shared loader before any
		// row asks it to display a photo.
		MainActivity.IMG_LOADER.configLoadfailImage(R.drawable.default_head2);
		MainActivity.IMG_LOADER.configLoadingImage(R.drawable.default_head2);

		for_pregnant = (Button) findViewById(R.id.for_pregnant);
		for_pregnant.setOnClickListener(setForPpregnantListener("1"));

		pregnancy = (Button) findViewById(R.id.pregnancy);
		pregnancy.setOnClickListener(setPregnancyListener("2"));

		zero_one = (Button) findViewById(R.id.zero_one);
		zero_one.setOnClickListener(setZero_OneListener("3"));

		one_there = (Button) findViewById(R.id.one_there);
		one_there.setOnClickListener(setOne_ThereListener("4"));

		there_six = (Button) findViewById(R.id.there_six);
		there_six.setOnClickListener(setThere_SixListener("5"));

		gynaecology = (Button) findViewById(R.id.gynaecology);
		gynaecology.setOnClickListener(setGynaecologyListener("6"));

		// Highlights the tab for the category passed to newInstance, since the buttons are freshly
		// inflated.
		updateUI(strType);

		View btnToComments = findViewById(R.id.messageexpert);
		View btnToTelphone = findViewById(R.id.telexpert);
		btnToComments.setOnClickListener(this);
		btnToTelphone.setOnClickListener(this);
		// Must run before the cache is read, because the handler message that getCacheData posts
		// uses mAdapter.
		initListView();
		if (mFirstLuanch) { // 第一次进入， 显示缓存数据
			getCacheData(strType);
			// The guide is shown only while the stored first-ask flag is 1; closing it stores 0.
			if (SettingAppMrg.getFirstAsk(getApplicationContext()) == 1) {
				initAnimView();
			}
			// Puts the list into its load-more state for the first page; mFirstLuanch is then
			// cleared so returning to this fragment skips the automatic load.
			xListView.startLoadMore();
			mFirstLuanch = false;
		} else {
			// On a rebuilt view the in-memory rows win over the cache; the cache is read only when
			// nothing is held.
			if (!mListItems.isEmpty()) {
				setDataToAdapter();
			} else {
				getCacheData(strType);
			}
			mAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Posts message 1111 so the adapter is told of changes on the handler's thread, after any
	 * message already queued such as a cache swap.
	 */
	private void setDataToAdapter() {
		Message msg = mHandler.obtainMessage(1111);
		mHandler.sendMessage(msg);
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:
				// Replaces the shared mListItems via setData and invalidates the list so every row
				// is redrawn from the new list.
				LinkedList<QuestionInfo> list = (LinkedList<QuestionInfo>) msg.obj;
				mAdapter.setData(list);
				mAdapter.notifyDataSetInvalidated();
				break;
			case 1111: {
				// Guards against the message arriving before initListView has created the adapter.
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				break;
			}
			}
		};
	};

	/**
	 * 得到缓存的数据
	 * 
	 * @param type
	 */
	private void getCacheData(String type) {
		// Reads the saved rows for a category code; each of the six codes maps to its own settings
		// key, and an unknown code just logs and installs an empty list.
		LinkedList<QuestionInfo> oldData = new LinkedList<QuestionInfo>();
		if (type.equals("1")) {
			oldData = SettingAppMrg.getQuesLinkedList(getApplicationContext(), "ask_list_for_pregnant");
		} else if (type.equals("2")) {
			oldData = SettingAppMrg.getQuesLinkedList(getApplicationContext(), "ask_list_pregnant");
		} else if (type.equals("3")) {
			oldData = SettingAppMrg.getQuesLinkedList(getApplicationContext(), "ask_list_zero_one");
		} else if (type.equals("4")) {
			oldData = SettingAppMrg.getQuesLinkedList(getApplicationContext(), "ask_list_one_three");
		} else if (type.equals("5")) {
			oldData = SettingAppMrg.getQuesLinkedList(getApplicationContext(), "ask_list_three_six");
		} else if (type.equals("6")) {
			oldData = SettingAppMrg.getQuesLinkedList(getApplicationContext(), "ask_list_gynaecology");
		} else {
			Log.i("AskList--------type=", type);
		}
		// Only marks cached data present when rows were found, so an empty cache lets the first
		// server page append normally.
		if (!oldData.isEmpty()) {
			hasCacheData = true;
		}
		// Installs the list through the handler instead of directly, so the swap happens on the
		// handler's thread after the current call returns.
		Message msg = mHandler.obtainMessage();
		msg.what = 2;
		msg.obj = oldData;
		mHandler.sendMessage(msg);
	}

	/**
	 * 设置缓存数据
	 * 
	 * @param type
	 */
	private void setCacheData(String type) {
		// Writes the shown rows under the category's key; an empty list is never written, so an
		// earlier non-empty cache is kept.
		if (mListItems != null && !mListItems.isEmpty()) {
			if (type.equals("1")) {
				SettingAppMrg.setQuesLinkedList(getApplicationContext(), "ask_list_for_pregnant", mListItems);
			} else if (type.equals("2")) {
				SettingAppMrg.setQuesLinkedList(getApplicationContext(), "ask_list_pregnant", mListItems);
			} else if (type.equals("3")) {
				SettingAppMrg.setQuesLinkedList(getApplicationContext(), "ask_list_zero_one", mListItems);
			} else if (type.equals("4")) {
				SettingAppMrg.setQuesLinkedList(getApplicationContext(), "ask_list_one_three", mListItems);
			} else if (type.equals("5")) {
				SettingAppMrg.setQuesLinkedList(getApplicationContext(), "ask_list_three_six", mListItems);
			} else if (type.equals("6")) {
				SettingAppMrg.setQuesLinkedList(getApplicationContext(), "ask_list_gynaecology", mListItems);
			} else {
				Log.i("AskList--------type=", type);
			}
		}
	}

	/**
	 * 引导界面
	 */
	private void initAnimView() {
		// Shows the guide overlay and routes its close and confirm buttons, and the overlay
		// itself, to onClick.
		animView = findViewById(R.id.anim_layout);
		animView.setVisibility(View.VISIBLE);
		animView.setOnClickListener(this);
		View vClose = (View) findViewById(R.id.iv_close);
		vClose.setOnClickListener(this);
		TextView tvBody = (TextView) findViewById(R.id.tv_dialog_body);

		// Uses the configured text for the guide body when there is one, otherwise keeps the
		// layout's own text.
		String strMsg = SettingAppMrg.getConfig(getApplicationContext(), "nurse1");
		if (!TextUtils.isEmpty(strMsg)) {
			tvBody.setText(strMsg);
		}

		View btnExperise = (View) findViewById(R.id.btn_experise);
		btnExperise.setOnClickListener(this);
	}

	/**
	 * Rebuilds the adapter and list wiring; bumping mLoadSeq voids every request already sent, and
	 * clearing isLoading lets a new request start even though the old one never reported back.
	 */
	private void initListView() {
		xListView = (XListView) findViewById(R.id.listview);
		mLoadSeq++;
		isLoading = false;
		xListView.setPullRefreshEnable(true);
		xListView.setXListViewListener(this);
		// A new adapter each time, reading the shared mListItems, so a tab switch starts from a
		// fresh adapter.
		mAdapter = new AskAdapter(getApplicationContext());
		xListView.setAdapter(mAdapter);
		xListView.setOnItemClickListener(this);

		// With nTotalCount at 1 and an empty list, 0 < 1 keeps load-more on; it turns off once the
		// held rows reach the server total.
		if (mAdapter.getCount() >= nTotalCount) { // 数量一致时，禁止滚动加载
			xListView.setPullLoadEnable(false);
		} else {
			xListView.setPullLoadEnable(true);
		}

		// Refresh time is stored per category by appending the type code to the list URL key.
		xListView.setRefreshTime(SettingAppMrg.getLastRefreshTime(getApplicationContext(), UrlMrg.ASK_QUESTION_LIST + strType));

	}

	/**
	 * 刷新列表
	 * 
	 * @param pageNum
	 * @param pageCount
	 */
	private void refreshQuesList(int pageNum, int pageCount) {
		isLoading = true;

		// Updates the "last refreshed" label from storage before the request; the stored time
		// itself changes only after a successful reply.
		xListView.setRefreshTime(SettingAppMrg.getLastRefreshTime(getApplicationContext(), UrlMrg.ASK_QUESTION_LIST + strType));

		ComveeHttp http = new ComveeHttp(getApplicationContext(), UrlMrg.ASK_QUESTION_LIST);
		http.setPostValueForKey("questionType", strType);
		http.setPostValueForKey("page", "" + pageNum);
		http.setPostValueForKey("rows", "" + pageCount);
		http.setOnHttpListener(2, currentListener());
		http.startAsynchronous();
	}

	/**
	 * Wraps this fragment as the HTTP listener, capturing the current mLoadSeq; a reply is
	 * forwarded only if no list rebuild happened since, so a reply for an old tab cannot land in
	 * the new tab's rows.
	 */
	private OnHttpListener currentListener() {
		final int seq = mLoadSeq;
		return new OnHttpListener() {
			@Override
			public void onSussece(int what, byte[] b, boolean fromCache) {
				if (seq == mLoadSeq) {
					AskListFragment.this.onSussece(what, b, fromCache);
				}
			}

			@Override
			public void onFialed(int what, int errorCode) {
				if (seq == mLoadSeq) {
					AskListFragment.this.onFialed(what, errorCode);
				}
			}
		};
	}

	/**
	 * Sends a load-more request (kind 1) whose reply is parsed by parseAskListInfo, which appends
	 * rows.
	 */
	private void requestQuestions(int pageNum, int pageCount) {
		isLoading = true;
		ComveeHttp http = new ComveeHttp(getApplicationContext(), UrlMrg.ASK_QUESTION_LIST);
		http.setPostValueForKey("questionType", strType);
		http.setPostValueForKey("page", "" + pageNum);
		http.setPostValueForKey("rows", "" + pageCount);
		http.setOnHttpListener(1, currentListener());
		http.startAsynchronous();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both guide buttons hide the overlay and store 0, so init will not show the guide again.
		case R.id.iv_close:// yindao
			if (animView != null) {
				animView.setVisibility(View.GONE);
				SettingAppMrg.setFirstAsk(getApplicationContext(), 0);
			}
			break;
		case R.id.btn_experise:// yindao
			if (animView != null) {
				animView.setVisibility(View.GONE);
				SettingAppMrg.setFirstAsk(getApplicationContext(), 0);
			}
			break;
		case R.id.btn_top_left:
			onBackPress();
			break;
		case R.id.btn_top_right:
			// Unregistered users are sent to the login screen, opened with argument 2, instead of
			// the expert list.
			if (!ParamConfig.IS_REGISTER_USER) {
				toFragment(UserLoginFragment.newInstance(2), true, true);
			} else {
				// 友盟统计
				MobclickAgent.onEvent(getActivity(), "208-LoadAdvisoryList");

				toFragment(ExpertListFragment.newInstance(), true, true);
			}
			break;
		case R.id.messageexpert: {// 我要提问
			MobclickAgent.onEvent(getActivity(), "201-Advice");
			toComments();
			break;
		}
		case R.id.telexpert: {// 一对一电话
			MobclickAgent.onEvent(getActivity(), "211-TelephoneCounseling");

			toTelphone();
			break;
		}
		default:
			break;
		}
	}

	/**
	 * The third parameter, named id here, is the row position from
	 * AdapterView.OnItemClickListener; the item is taken from the list view's own adapter so the
	 * position matches the rows the list view counts.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int id, long position) {
		// 问题详情
		MobclickAgent.onEvent(getActivity(), "202-Question");

		Object object = xListView.getAdapter().getItem(id);
		QuestionInfo linkedList = (QuestionInfo) object;
		AskDetailFragment askDetail = AskDetailFragment.newInstance();
		// Passes the selected QuestionInfo to the detail fragment before it is shown.
		askDetail.setQuestionInfo(linkedList);
		toFragment(askDetail, true, true);
	}

	/**
	 * Tab handler for code "1": switches category, clears the rows, highlights this tab, resets
	 * paging, rebuilds the list view (voiding pending replies), shows that category's cache and
	 * starts a load.
	 */
	public View.OnClickListener setForPpregnantListener(final String type) {
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				strType = type;
				mListItems.clear();
				for_pregnant.setBackgroundResource(R.drawable.myask_bg1);
				pregnancy.setBackgroundResource(R.drawable.myask_bg);
				zero_one.setBackgroundResource(R.drawable.myask_bg);
				one_there.setBackgroundResource(R.drawable.myask_bg);
				there_six.setBackgroundResource(R.drawable.myask_bg);
				gynaecology.setBackgroundResource(R.drawable.myask_bg);
				for_pregnant.setTextColor(Color.WHITE);
				pregnancy.setTextColor(getResources().getColor(R.color.black));
				zero_one.setTextColor(getResources().getColor(R.color.black));
				one_there.setTextColor(getResources().getColor(R.color.black));
				there_six.setTextColor(getResources().getColor(R.color.black));
				gynaecology.setTextColor(getResources().getColor(R.color.black));
				// Resetting nTotalCount to 1 and mPageNum to 1 before initListView keeps load-more
				// enabled for the empty list and makes the next load ask for page one.
				nTotalCount = 1;
				mPageNum = 1;
				initListView();
				getCacheData(strType);
				xListView.startLoadMore();
			}
		};
		return listener;
	}

	/**
	 * Tab handler for code "2"; same sequence as the handler above with the pregnancy tab
	 * highlighted.
	 */
	public View.OnClickListener setPregnancyListener(final String type) {
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				strType = type;
				mListItems.clear();
				for_pregnant.setBackgroundResource(R.drawable.myask_bg);
				pregnancy.setBackgroundResource(R.drawable.myask_bg1);
				zero_one.setBackgroundResource(R.drawable.myask_bg);
				one_there.setBackgroundResource(R.drawable.myask_bg);
				there_six.setBackgroundResource(R.drawable.myask_bg);
				gynaecology.setBackgroundResource(R.drawable.myask_bg);
				for_pregnant.setTextColor(getResources().getColor(R.color.black));
				pregnancy.setTextColor(Color.WHITE);
				zero_one.setTextColor(getResources().getColor(R.color.black));
				one_there.setTextColor(getResources().getColor(R.color.black));
				there_six.setTextColor(getResources().getColor(R.color.black));
				gynaecology.setTextColor(getResources().getColor(R.color.black));
				nTotalCount = 1;
				mPageNum = 1;
				// Rebuilding before getCacheData matters: the cache message then lands on the new
				// adapter, and the sequence bump makes replies for the old category be ignored.
				initListView();
				getCacheData(strType);
				xListView.startLoadMore();
			}
		};
		return listener;
	}

	/**
	 * Tab handler for code "3"; same sequence with the zero_one tab highlighted.
	 */
	public View.OnClickListener setZero_OneListener(final String type) {
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				strType = type;
				mListItems.clear();
				for_pregnant.setBackgroundResource(R.drawable.myask_bg);
				pregnancy.setBackgroundResource(R.drawable.myask_bg);
				zero_one.setBackgroundResource(R.drawable.myask_bg1);
				one_there.setBackgroundResource(R.drawable.myask_bg);
				there_six.setBackgroundResource(R.drawable.myask_bg);
				gynaecology.setBackgroundResource(R.drawable.myask_bg);
				for_pregnant.setTextColor(getResources().getColor(R.color.black));
				pregnancy.setTextColor(getResources().getColor(R.color.black));
				zero_one.setTextColor(Color.WHITE);
				one_there.setTextColor(getResources().getColor(R.color.black));
				there_six.setTextColor(getResources().getColor(R.color.black));
				gynaecology.setTextColor(getResources().getColor(R.color.black));
				nTotalCount = 1;
				mPageNum = 1;
				initListView();
				getCacheData(strType);
				xListView.startLoadMore();
			}
		};
		return listener;
	}

	/**
	 * Tab handler for code "4"; same sequence with the one_there tab highlighted.
	 */
	public View.OnClickListener setOne_ThereListener(final String type) {
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				strType = type;
				mListItems.clear();
				for_pregnant.setBackgroundResource(R.drawable.myask_bg);
				pregnancy.setBackgroundResource(R.drawable.myask_bg);
				zero_one.setBackgroundResource(R.drawable.myask_bg);
				one_there.setBackgroundResource(R.drawable.myask_bg1);
				there_six.setBackgroundResource(R.drawable.myask_bg);
				gynaecology.setBackgroundResource(R.drawable.myask_bg);
				for_pregnant.setTextColor(getResources().getColor(R.color.black));
				pregnancy.setTextColor(getResources().getColor(R.color.black));
				zero_one.setTextColor(getResources().getColor(R.color.black));
				one_there.setTextColor(Color.WHITE);
				there_six.setTextColor(getResources().getColor(R.color.black));
				gynaecology.setTextColor(getResources().getColor(R.color.black));
				nTotalCount = 1;
				mPageNum = 1;
				initListView();
				getCacheData(strType);
				xListView.startLoadMore();
			}
		};
		return listener;
	}

	/**
	 * Tab handler for code "5"; same sequence with the there_six tab highlighted.
	 */
	public View.OnClickListener setThere_SixListener(final String type) {
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				strType = type;
				mListItems.clear();
				for_pregnant.setBackgroundResource(R.drawable.myask_bg);
				pregnancy.setBackgroundResource(R.drawable.myask_bg);
				zero_one.setBackgroundResource(R.drawable.myask_bg);
				one_there.setBackgroundResource(R.drawable.myask_bg);
				there_six.setBackgroundResource(R.drawable.myask_bg1);
				gynaecology.setBackgroundResource(R.drawable.myask_bg);
				for_pregnant.setTextColor(getResources().getColor(R.color.black));
				pregnancy.setTextColor(getResources().getColor(R.color.black));
				zero_one.setTextColor(getResources().getColor(R.color.black));
				one_there.setTextColor(getResources().getColor(R.color.black));
				there_six.setTextColor(Color.WHITE);
				gynaecology.setTextColor(getResources().getColor(R.color.black));
				nTotalCount = 1;
				mPageNum = 1;
				initListView();
				getCacheData(strType);
				xListView.startLoadMore();
			}
		};
		return listener;
	}

	/**
	 * Tab handler for code "6"; same sequence with the gynaecology tab highlighted.
	 */
	public View.OnClickListener setGynaecologyListener(final String type) {
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				strType = type;
				mListItems.clear();
				for_pregnant.setBackgroundResource(R.drawable.myask_bg);
				pregnancy.setBackgroundResource(R.drawable.myask_bg);
				zero_one.setBackgroundResource(R.drawable.myask_bg);
				one_there.setBackgroundResource(R.drawable.myask_bg);
				there_six.setBackgroundResource(R.drawable.myask_bg);
				gynaecology.setBackgroundResource(R.drawable.myask_bg1);
				for_pregnant.setTextColor(getResources().getColor(R.color.black));
				pregnancy.setTextColor(getResources().getColor(R.color.black));
				zero_one.setTextColor(getResources().getColor(R.color.black));
				one_there.setTextColor(getResources().getColor(R.color.black));
				there_six.setTextColor(getResources().getColor(R.color.black));
				gynaecology.setTextColor(Color.WHITE);
				nTotalCount = 1;
				mPageNum = 1;
				initListView();
				getCacheData(strType);
				xListView.startLoadMore();
			}
		};
		return listener;
	}

	/**
	 * Applies the highlight for a category code without touching data or paging; a code outside
	 * "1" to "6" leaves the buttons as they are.
	 */
	private void updateUI(String type) {
		if (type.equals("1")) {
			for_pregnant.setBackgroundResource(R.drawable.myask_bg1);
			pregnancy.setBackgroundResource(R.drawable.myask_bg);
			zero_one.setBackgroundResource(R.drawable.myask_bg);
			one_there.setBackgroundResource(R.drawable.myask_bg);
			there_six.setBackgroundResource(R.drawable.myask_bg);
			gynaecology.setBackgroundResource(R.drawable.myask_bg);
			for_pregnant.setTextColor(Color.WHITE);
			pregnancy.setTextColor(getResources().getColor(R.color.black));
			zero_one.setTextColor(getResources().getColor(R.color.black));
			one_there.setTextColor(getResources().getColor(R.color.black));
			there_six.setTextColor(getResources().getColor(R.color.black));
			gynaecology.setTextColor(getResources().getColor(R.color.black));
		} else if (type.equals("2")) {
			for_pregnant.setBackgroundResource(R.drawable.myask_bg);
			pregnancy.setBackgroundResource(R.drawable.myask_bg1);
			zero_one.setBackgroundResource(R.drawable.myask_bg);
			one_there.setBackgroundResource(R.drawable.myask_bg);
			there_six.setBackgroundResource(R.drawable.myask_bg);
			gynaecology.setBackgroundResource(R.drawable.myask_bg);
			for_pregnant.setTextColor(getResources().getColor(R.color.black));
			pregnancy.setTextColor(Color.WHITE);
			zero_one.setTextColor(getResources().getColor(R.color.black));
			one_there.setTextColor(getResources().getColor(R.color.black));
			there_six.setTextColor(getResources().getColor(R.color.black));
			gynaecology.setTextColor(getResources().getColor(R.color.black));
		} else if (type.equals("3")) {
			for_pregnant.setBackgroundResource(R.drawable.myask_bg);
			pregnancy.setBackgroundResource(R.drawable.myask_bg);
			zero_one.setBackgroundResource(R.drawable.myask_bg1);
			one_there.setBackgroundResource(R.drawable.myask_bg);
			there_six.setBackgroundResource(R.drawable.myask_bg);
			gynaecology.setBackgroundResource(R.drawable.myask_bg);
			for_pregnant.setTextColor(getResources().getColor(R.color.black));
			pregnancy.setTextColor(getResources().getColor(R.color.black));
			zero_one.setTextColor(Color.WHITE);
			one_there.setTextColor(getResources().getColor(R.color.black));
			there_six.setTextColor(getResources().getColor(R.color.black));
			gynaecology.setTextColor(getResources().getColor(R.color.black));
		} else if (type.equals("4")) {
			for_pregnant.setBackgroundResource(R.drawable.myask_bg);
			pregnancy.setBackgroundResource(R.drawable.myask_bg);
			zero_one.setBackgroundResource(R.drawable.myask_bg);
			one_there.setBackgroundResource(R.drawable.myask_bg1);
			there_six.setBackgroundResource(R.drawable.myask_bg);
			gynaecology.setBackgroundResource(R.drawable.myask_bg);
			for_pregnant.setTextColor(getResources().getColor(R.color.black));
			pregnancy.setTextColor(getResources().getColor(R.color.black));
			zero_one.setTextColor(getResources().getColor(R.color.black));
			one_there.setTextColor(Color.WHITE);
			there_six.setTextColor(getResources().getColor(R.color.black));
			gynaecology.setTextColor(getResources().getColor(R.color.black));
		} else if (type.equals("5")) {
			for_pregnant.setBackgroundResource(R.drawable.myask_bg);
			pregnancy.setBackgroundResource(R.drawable.myask_bg);
			zero_one.setBackgroundResource(R.drawable.myask_bg);
			one_there.setBackgroundResource(R.drawable.myask_bg);
			there_six.setBackgroundResource(R.drawable.myask_bg1);
			gynaecology.setBackgroundResource(R.drawable.myask_bg);
			for_pregnant.setTextColor(getResources().getColor(R.color.black));
			pregnancy.setTextColor(getResources().getColor(R.color.black));
			zero_one.setTextColor(getResources().getColor(R.color.black));
			one_there.setTextColor(getResources().getColor(R.color.black));
			there_six.setTextColor(Color.WHITE);
			gynaecology.setTextColor(getResources().getColor(R.color.black));
		} else if (type.equals("6")) {
			for_pregnant.setBackgroundResource(R.drawable.myask_bg);
			pregnancy.setBackgroundResource(R.drawable.myask_bg);
			zero_one.setBackgroundResource(R.drawable.myask_bg);
			one_there.setBackgroundResource(R.drawable.myask_bg);
			there_six.setBackgroundResource(R.drawable.myask_bg);
			gynaecology.setBackgroundResource(R.drawable.myask_bg1);
			for_pregnant.setTextColor(getResources().getColor(R.color.black));
			pregnancy.setTextColor(getResources().getColor(R.color.black));
			zero_one.setTextColor(getResources().getColor(R.color.black));
			one_there.setTextColor(getResources().getColor(R.color.black));
			there_six.setTextColor(getResources().getColor(R.color.black));
			gynaecology.setTextColor(Color.WHITE);
		}
	}

	/**
	 * 我要提问按钮
	 */
	private void toComments() {
		// Asking a question needs a registered user; others go to login first.
		if (!ParamConfig.IS_REGISTER_USER) {
			toFragment(UserLoginFragment.newInstance(2), true, true);
		} else {
			AskQuestionFragment askQuestionFragment = AskQuestionFragment.newInstance();
			toFragment(askQuestionFragment, true, true);
		}
	}

	/**
	 * Same login gate as toComments, leading to the expert list.
	 */
	private void toTelphone() {
		if (!ParamConfig.IS_REGISTER_USER) {
			toFragment(UserLoginFragment.newInstance(2), true, true);
		} else {
			toFragment(ExpertListFragment.newInstance(), true, true);
		}
	}

	/**
	 * Adapter over the fragment's mListItems field; every count and item read goes to whatever
	 * list that field currently points at.
	 */
	class AskAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public AskAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * Repoints the fragment's shared field, not a copy, so the fragment's later clears and
		 * appends act on this list.
		 */
		public void setData(LinkedList<QuestionInfo> info) {
			mListItems = info;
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

		/**
		 * Shared click handler for the voice areas; the clicked view's tag holds the row's voice
		 * list, and only its first clip is played, with mHandler passed to the player.
		 */
		View.OnClickListener mListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.relative_media:
					ArrayList<VoiceInfo> list = (ArrayList<VoiceInfo>) v.getTag();
					MediaPlayerUtils.getInstance(getApplicationContext()).playNetVoice(list.get(0).getAttUrl(), list.get(0), mHandler);
					break;

				default:
					break;
				}
			}
		};

		/**
		 * Skips null observers and passes all others to BaseAdapter.
		 */
		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			if (null != observer) {
				super.unregisterDataSetObserver(observer);
			}

		}

		/**
		 * Reuses recycled rows through a ViewHolder stored in the row's tag, then fills every
		 * field from the QuestionInfo at this position.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			QuestionInfo info = mListItems.get(position);
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.hotquestion_list_item, null);
				holder = new ViewHolder();
				holder.myImageView = (ImageView) convertView.findViewById(R.id.myImageView);
				holder.myTitleText = (TextView) convertView.findViewById(R.id.myTitleText);
				holder.myTitle2 = (TextView) convertView.findViewById(R.id.myTitle2);
				holder.myimageexpert = (ImageView) convertView.findViewById(R.id.myImageexpert);
				holder.myimageisadviser = (ImageView) convertView.findViewById(R.id.myImageIsAdviser);
				holder.myTilteName = (TextView) convertView.findViewById(R.id.my_title_name);
				holder.myTilteFrom = (TextView) convertView.findViewById(R.id.tvFrom);
				holder.tvHasimg = (TextView) convertView.findViewById(R.id.imgHas);
				holder.relaLayout = (RelativeLayout) convertView.findViewById(R.id.relative_media);
				holder.imgPlay = (PlayImageView) convertView.findViewById(R.id.img_media_start);
				holder.tvTime = (TextView) convertView.findViewById(R.id.tv_media_time);
				// 孕期
				holder.tvPrase = (TextView) convertView.findViewById(R.id.tv_prase);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// 多少个回复
			int nAskNum;
			// Any exception while filling the row is printed and the row is still returned, so
			// fields not yet set keep the recycled row's old values.
			try {

				holder.myimageexpert.setTag(info.getAskHasAdviserAns());

				// Question text over 25 characters is cut to its first 24 plus "..."; a
				// 30-character question shows 24 characters and the ellipsis.
				if (info.getAskQuestionInfo().length() > 25) {
					holder.myTitleText.setText(info.getAskQuestionInfo().substring(0, 24) + "...");
				} else {
					holder.myTitleText.setText(info.getAskQuestionInfo());
				}
				// ---------孕期------------
				holder.tvPrase.setText(info.getAskPhase());
				holder.tvHasimg.setText("图片" + info.getAskHasImg());
				holder.myTitle2.setText("回复" + info.getAskReplyNum() + "个");
				holder.myTilteName.setText(info.getAskNickName());
				// Drops the first five characters of the ask time before appending the source, so
				// the time string must be at least five characters long.
				holder.myTilteFrom.setText(info.getAskTime().substring(5, info.getAskTime().length()) + "  " + info.getAskFrom());

				if (info.getAskHasAdviserAns().equals("1")) {
					holder.myimageexpert.setVisibility(View.VISIBLE);
				} else {
					holder.myimageexpert.setVisibility(View.GONE);
				}
				// The second icon shows only when isAdviser is "0"; its picture is then chosen
				// from the reply count below.
				if (info.getAskIsAdviser().equals("0")) {
					holder.myimageisadviser.setVisibility(View.VISIBLE);
				} else {
					holder.myimageisadviser.setVisibility(View.GONE);
				}

				// An empty reply count counts as 0; a value above 0 picks the ask_net picture,
				// otherwise ask_mother.
				nAskNum = TextUtils.isEmpty(info.getAskReplyNum()) ? 0 : Integer.valueOf(info.getAskReplyNum());
				if (nAskNum > 0) {
					holder.myimageisadviser.setImageResource(R.drawable.ask_net);
				} else {
					holder.myimageisadviser.setImageResource(R.drawable.ask_mother);
				}

				String URLPHOTO = info.getAskPhotoUrl();
				// Rows without a photo URL get the default head image directly, so a recycled row
				// never keeps another user's photo.
				if (!TextUtils.isEmpty(URLPHOTO)) {
					MainActivity.IMG_LOADER.display(holder.myImageView, URLPHOTO);
				} else {
					holder.myImageView.setImageResource(R.drawable.default_head2);
				}
				ArrayList<VoiceInfo> list = info.voiceList;

				// The voice area is shown only for rows with clips; it shows the first clip's
				// length, and its playing flag starts or stops the play animation so recycled rows
				// match the clip's state.
				if (!list.isEmpty()) {
					holder.relaLayout.setVisibility(View.VISIBLE);
					holder.tvTime.setText(list.get(0).getVoiceLength());
					holder.relaLayout.setOnClickListener(mListener);
					holder.relaLayout.setTag(list);
					if (list.get(0).isPlaying()) {
						holder.imgPlay.play();
					} else {
						holder.imgPlay.stop();
					}
				} else {
					holder.relaLayout.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

	/**
	 * Holds the views of one inflated row so getView avoids looking them up again when the row is
	 * recycled.
	 */
	class ViewHolder {
		public ImageView myImageView;
		public TextView myTitleText;
		public TextView myTitle2;
		public TextView answers;
		public ImageView myimageexpert;
		public ImageView myimageisadviser;
		public TextView myTilteFrom;
		public TextView myTilteName;
		public TextView tvHasimg;
		public RelativeLayout relaLayout;
		public PlayImageView imgPlay;
		public TextView tvTime;
		public TextView tvPrase;
		public ImageView myimagehot;
	}

	/**
	 * Routes each reply by its request kind: 1 (load-more) appends a page, 2 (refresh) replaces
	 * the list; other codes are ignored.
	 */
	@Override
	public void onSussece(int what, byte[] b, boolean fromCache) {
		switch (what) {
		case 1:
			parseAskListInfo(b, fromCache);
			break;
		case 2:
			parseRefreshInfo(b, fromCache);
			break;
		default:
			break;
		}
	}

	/**
	 * 解析刷新列表
	 * 
	 * @param b
	 * @param fromCache
	 */
	private void parseRefreshInfo(byte[] b, boolean fromCache) {
		try {
			// Loading state and both list indicators are cleared before parsing, so a parse
			// failure still ends the spinner and allows the next request.
			isLoading = false;
			xListView.stopRefresh();
			xListView.stopLoadMore();
			ComveePacket packet = ComveePacket.fromJsonString(b);
			if (packet.getResultCode() == 1) {

				SettingAppMrg.setLastRefreshTime(getApplicationContext(), UrlMrg.ASK_QUESTION_LIST + strType, TimeUtil.getCurrentTime());

				xListView.setRefreshTime(SettingAppMrg.getLastRefreshTime(getApplicationContext(), UrlMrg.ASK_QUESTION_LIST + strType));

				JSONObject objBody = packet.getJSONObject("body");
				int tempTotal = packet.getPageTotalCount();
				// The difference between the new total and the last known total is shown as a
				// toast; a total going from 30 to 33 shows 3.
				int newNum = tempTotal - nTotalCount;
				if (newNum != 0) {
					showToast("亲，有" + newNum + "条新问答哦！", Gravity.CENTER);
				}
				JSONArray jsonThemeArray = objBody.getJSONArray("rows");
				int len = jsonThemeArray.length();
				// The old rows are cleared only when the reply has rows, so an empty reply leaves
				// the current list shown.
				if (len > 0) {
					mListItems.clear();
				}
				for (int i = 0; i < len; i++) {
					JSONObject obj = jsonThemeArray.getJSONObject(i);
					QuestionInfo quesInfo = new QuestionInfo();
					quesInfo.setAskQuestionId(obj.optString("questionId")); // 问题id
					quesInfo.setAskPhotoUrl(obj.optString("photoUrl")); // 头像
					quesInfo.setAskQuestionState(obj.optString("questionState")); // 问题状态
					quesInfo.setAskReplyNum(obj.optString("replyNum")); // 回复问题的数量
					quesInfo.setAskQuestionInfo(obj.optString("questionInfo")); // 问题描述
					quesInfo.setAskIsAdviser(obj.optString("isAdviser"));
					quesInfo.setAskHasAdviserAns(obj.optString("hasAdviserAns")); // 是否有专家回复
					quesInfo.setAskNickName(obj.optString("nickName")); // 提问人昵称
					quesInfo.setAskTime(obj.optString("askTime")); // 时间
					quesInfo.setAskFrom(obj.optString("from")); // 来自
					quesInfo.setAskUid(obj.optString("askUid"));
					quesInfo.setAskHasImg(obj.optString("attachmentNum"));
					quesInfo.setAskPhase(obj.optString("phase"));
					// Every row gets its own voice list; each clip starts with playing false so no
					// row shows the play animation after a reload.
					quesInfo.voiceList = new ArrayList<VoiceInfo>();
					JSONArray itemArray = obj.optJSONArray("voiceList");
					int length = itemArray.length();
					for (int j = 0; j < length; j++) {
						JSONObject itemObj = itemArray.getJSONObject(j);
						VoiceInfo voice = new VoiceInfo();
						voice.setAttUrl(itemObj.optString("attUrl"));
						voice.setIsPrivate(itemObj.optString("isPrivate"));
						voice.setVoiceLength(itemObj.optString("voiceLength"));
						voice.setPlaying(false);
						quesInfo.voiceList.add(voice);
					}

					mListItems.addLast(quesInfo);
				}
				// When the held rows reach the server total, load-more is switched off; otherwise
				// the next page follows from the row count, so 20 rows at 10 per page gives 20 /
				// 10 + 1 = 3.
				nTotalCount = packet.getPageTotalCount();
				if (nTotalCount <= mListItems.size()) { // 数量一致时，禁止滚动加载
					xListView.setPullLoadEnable(false);
				} else { // 下次加载时显示后面数据
					xListView.setPullLoadEnable(true);
					mPageNum = mListItems.size() / mPageCount + 1;
				}
				// Notifies directly and again through the handler, so the list is also redrawn
				// after any cache swap still queued.
				mAdapter.notifyDataSetChanged();
				setDataToAdapter();
			} else {
				// A non-success result code is handed to the shared error handler and the list is
				// left unchanged.
				ComveeHttpErrorControl.parseError(getActivity(), packet);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析问题列表信息
	 * 
	 * @param b
	 * @param fromCache
	 */
	private void parseAskListInfo(byte[] b, boolean fromCache) {
		try {
			isLoading = false;
			xListView.stopRefresh();
			xListView.stopLoadMore();
			ComveePacket packet = ComveePacket.fromJsonString(b);
			if (packet.getResultCode() == 1) {
				JSONObject objBody = packet.getJSONObject("body");
				JSONArray jsonThemeArray = objBody.getJSONArray("rows");
				int len = jsonThemeArray.length();
				// Cached rows are dropped only on the first non-empty page after they were shown;
				// the flag is cleared so later pages append.
				if (len > 0 && hasCacheData) {
					mListItems.clear();
					hasCacheData = false;
				}
				for (int i = 0; i < len; i++) {
					JSONObject obj = jsonThemeArray.getJSONObject(i);
					QuestionInfo quesInfo = new QuestionInfo();
					quesInfo.setAskQuestionId(obj.optString("questionId")); // 问题id
					quesInfo.setAskPhotoUrl(obj.optString("photoUrl")); // 头像
					quesInfo.setAskQuestionState(obj.optString("questionState")); // 问题状态
					quesInfo.setAskReplyNum(obj.optString("replyNum")); // 回复问题的数量
					quesInfo.setAskQuestionInfo(obj.optString("questionInfo")); // 问题描述
					quesInfo.setAskIsAdviser(obj.optString("isAdviser"));
					quesInfo.setAskHasAdviserAns(obj.optString("hasAdviserAns")); // 是否有专家回复
					quesInfo.setAskNickName(obj.optString("nickName")); // 提问人昵称
					quesInfo.setAskTime(obj.optString("askTime")); // 时间
					quesInfo.setAskFrom(obj.optString("from")); // 来自
					quesInfo.setAskUid(obj.optString("askUid"));
					quesInfo.setAskHasImg(obj.optString("attachmentNum"));
					quesInfo.setAskPhase(obj.optString("phase"));
					quesInfo.voiceList = new ArrayList<VoiceInfo>();
					JSONArray itemArray = obj.optJSONArray("voiceList");
					int length = itemArray.length();
					for (int j = 0; j < length; j++) {
						JSONObject itemObj = itemArray.getJSONObject(j);
						VoiceInfo voice = new VoiceInfo();
						voice.setAttUrl(itemObj.optString("attUrl"));
						voice.setIsPrivate(itemObj.optString("isPrivate"));
						voice.setVoiceLength(itemObj.optString("voiceLength"));
						voice.setPlaying(false);
						quesInfo.voiceList.add(voice);
					}

					mListItems.addLast(quesInfo);
				}
				// Reaching the server total disables load-more; otherwise the next request asks
				// for the page after the one the server reports, so page 2 leads to page 3.
				nTotalCount = packet.getPageTotalCount();
				if (nTotalCount <= mListItems.size()) { // 数量一致时，禁止滚动加载
					xListView.setPullLoadEnable(false);
				} else { // 下次加载时显示后面数据
					mPageNum = packet.getPageCurrentIndex() + 1;
				}

				// Both notifications are sent, as in the refresh parser, so the redraw also
				// happens after a queued cache swap.
				mAdapter.notifyDataSetChanged();
				setDataToAdapter();
			} else {
				ComveeHttpErrorControl.parseError(getActivity(), packet);
			}

		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * Reached only for requests still current; it ends both indicators, clears the loading flag so
	 * the user can retry, and reports the error code.
	 */
	@Override
	public void onFialed(int what, int errorCode) {
		isLoading = false;
		xListView.stopLoadMore();
		xListView.stopRefresh();
		ComveeHttpErrorControl.parseError(getActivity(), errorCode);
	}

	@Override
	public boolean onBackPress() {
		// Leaves this fragment through the fragment manager and reports the back press as handled.
		FragmentMrg.toBack(this);
		return true;
	}

	/**
	 * Refreshes by asking for page 1 with as many rows as are shown, so 25 rows shown fetches the
	 * first 25 again; an empty list sends rows 0.
	 */
	@Override
	public void onRefresh() {
		if (!isLoading) {
			int nSize = mListItems.size();

			refreshQuesList(1, nSize);
		}
	}

	/**
	 * Requests the next page with the fixed page size; ignored while another request is in flight.
	 */
	@Override
	public void onLoadMore() {
		if (!isLoading) {
			requestQuestions(mPageNum, mPageCount);
		}
	}
}
