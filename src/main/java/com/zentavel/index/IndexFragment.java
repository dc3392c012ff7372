/*
 * Builds the home screen: a task list under a header that shows the baby's age or pregnancy
 * progress, an evaluation tip and a rotating banner, plus a bottom navigation bar and first-run
 * guide overlays. onCreateView loads the stored profile and derives cache keys from it. It shows
 * locally saved task and tip data at once, then starts asynchronous requests whose replies all
 * come back through onSussece, sorted by the listener code each request registered. The parse
 * methods fill the shared mTaskList, mAnnoList and strTip, refresh the views, and save fresh
 * replies both to the HTTP cache and to settings. Clicks go through one onClick switch and through
 * onItemClick to other fragments.
 */
package com.zentavel.index;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.comvee.http.KWAppDownloadListener;
import com.comvee.http.KWDownLoadFileTask;
import com.comvee.http.KWDownloadFileParams;
import com.comvee.ui.viewbadger.BadgeView;
import com.zentavel.MainActivity;
import com.zentavel.ask.AskListFragment;
import com.zentavel.center.PersonalCenterFragment;
import com.zentavel.widget.CustomAcessDialog;
import com.zentavel.framework.BaseFragment;
import com.zentavel.http.ComveeHttp;
import com.zentavel.http.ComveeHttpErrorControl;
import com.zentavel.http.ComveePacket;
import com.zentavel.http.OnHttpListener;
import com.zentavel.login.UserLoginFragment;
import com.zentavel.model.AnnoceMent;
import com.zentavel.model.DefBabyInfo;
import com.zentavel.model.TaskListInfo;
import com.zentavel.more.WebFragment;
import com.zentavel.mothercircle.MomDetailFragment;
import com.zentavel.mothercircle.MomFragment;
import com.zentavel.pubclass.checkLogin;
import com.zentavel.registration.HasBabyRegFragment;
import com.zentavel.sliding.AbOnChangeListener;
import com.zentavel.sliding.AbSlidingPlayView;
import com.zentavel.task.FoodTaskFragment;
import com.zentavel.task.MyTaskListFragment;
import com.zentavel.task.PrenatalTaskFragment;
import com.zentavel.tool.ParamConfig;
import com.zentavel.tool.SettingAppMrg;
import com.zentavel.tool.SettingMrg;
import com.zentavel.tool.UrlMrg;
import com.zentavel.util.BabyGrowUtil;
import com.zentavel.util.KWUtil;
import com.zentavel.util.TimeUtil;
import com.zentavel.widget.CustomAcessDialog;
import com.zentavel.widget.RoundedImageView;
import com.zentavel.widget.ScrollTextView;
import com.zentavel.widget.TitleBarView;
import com.dravaRia.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.ParseException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IndexFragment extends BaseFragment implements View.OnClickListener,OnHttpListener,AdapterView.OnItemClickListener{
	
	/**
	 * Display name from the profile; init shortens it to at most eight characters plus an ellipsis
	 * before it is shown, sent with the task request or folded into the evaluation cache key.
	 */
	private String strBabyName = "";
	private String strYcpk = "";
	/**
	 * Profile status from initData. init treats 0 as a born baby and 1 as a pregnancy; the value
	 * is sent as ycStatus or ycPhase and is part of every cache key. The initial 2 is overwritten
	 * before use.
	 */
	private int nStatus = 2;
	private String strBabyBirthday = "";
	/**
	 * Today's date from BabyGrowUtil.getCurrentDate. init assigns it before calling
	 * breedingPregnant, which uses it as the reference date for both day differences.
	 */
	private String strCurDate = "";
	
	/**
	 * True only until the first onCreateView finishes. The field outlives view recreation, so a
	 * returning view skips the guide overlays and reloads stored data only for what is still
	 * empty.
	 */
	private boolean mFirstLuanch = true;
	
	/**
	 * Backing list shared by reference with TaskListAdapter; parseIndexTaskInfo clears and refills
	 * it in place, so the adapter sees the new rows without receiving a new list.
	 */
	private LinkedList<TaskListInfo> mTaskList = new LinkedList<TaskListInfo>();
	
	/**
	 * Latest evaluation tip. It survives view recreation, and initListView writes it into
	 * tvEvalute so a rebuilt header shows it before the request returns.
	 */
	private String strTip = "";
	
	/**
	 * Set by requestEvalute and checked in onClick so a second tap sends nothing while a request
	 * is outstanding; parseReview and onFialed clear it.
	 */
	private boolean isEvaClick = false;
	
	//升级
	private String strPath;
	/**
	 * strPath, this message and newVersion are filled by parseUpdateInfo; the update dialog's
	 * confirm button hands strPath to CheckAppDownload.
	 */
	private String strUpdateMessage;
	private int newVersion;
	/**
	 * Both are created anew on each CheckAppDownload call and passed to KWDownLoadFileTask.
	 */
	private KWAppDownloadListener kwAppDownloadListener;
	private KWDownloadFileParams kwDownloadFileParams;
	
	private ListView  listView;
	private TaskListAdapter mAdapter;
	/**
	 * Header inflated in initListView and added to listView. It holds the baby picture, status
	 * text, evaluation tip and banner, and showBtn looks up its tips button here.
	 */
	private View header;
	private TextView tvPregnant;
	/**
	 * Profile read from SettingMrg in initData; requestEvaluteData also takes the baby's sex from
	 * it.
	 */
	private DefBabyInfo cData;
	private RoundedImageView imgBaby;
	private ScrollTextView tvEvalute;
	
	private String babyImgUrl ="";
	
	//Banner CONFIG
	private AbSlidingPlayView mSlidingPlayView = null;
	/**
	 * Banner container; parseAnnoceMent shows or hides it, and its close button hides it.
	 */
	private View vFrameAnnoce = null;
	private LinkedList<AnnoceMent> mAnnoList = new LinkedList<AnnoceMent>();
	
	/**
	 * Keys for the locally saved raw replies. Both are rebuilt in init from profile fields, so
	 * each profile reads and writes its own stored task list and tip.
	 */
	private String KEY_TASK_LIST = "taskList";
	private String KEY_EVALUTE_DATA = "evalutedata";
	
	/**
	 * Guide overlays: animView for the first index visit, animView2 for the over-six notice,
	 * animView3 shown after the first guide closes, animView4 after registration. Each stays null
	 * until its init method runs, which is why onClick checks for null.
	 */
	private View animView;
	private View animView2;
	private View animView3;
	private View animView4;
	
	/**
	 * Message 1 refreshes the task adapter on the main thread. parseIndexTaskInfo posts it after
	 * its own direct refresh, so the list is drawn again on the next pass of the message loop.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if(null != mAdapter){
					mAdapter.notifyDataSetChanged();
				}
				break;

			default:
				break;
			}
		};
	};
	
	/**
	 * Takes no arguments; all state comes from settings when the view is created.
	 */
	public static IndexFragment newInstance(){
		IndexFragment fragment = new IndexFragment();
		return fragment;
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	/**
	 * Order matters here. init must come first because it reads the profile, builds the header
	 * that the status text is written into, and derives the keys the cache loaders use. On the
	 * first launch the guide overlays appear when their settings flags equal 1 and both stored
	 * replies are parsed; later, stored data is reloaded only where the in-memory copy is empty.
	 * Network requests always follow, so stored data shows first and is replaced when the replies
	 * arrive.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated before init and initBottomBar, which look up views in this layout.
		mRoot = inflater.inflate(R.layout.layout_index, container, false);
		((MainActivity)getActivity()).getSlidingMenu().setTouchModeAbove(0);
		init();
		initBottomBar();
		
		if(mFirstLuanch){
			if(SettingAppMrg.getFirstIndex(getApplicationContext()) == 1){
				initAnimView();
			}
			if(SettingAppMrg.getFirstRegToIndex(getApplicationContext()) ==1){
				initAnimViewD();
			}
			// The keys used by these loaders were set by init above; called earlier, they would
			// read under the default keys.
			getTaskListCache();
			getEvaluteDataCache();
			mFirstLuanch = false;
		}else{
			if(mTaskList.isEmpty()){
				getTaskListCache();
			}
			if(TextUtils.isEmpty(strTip)){
				getEvaluteDataCache();
			}
			mAdapter.notifyDataSetChanged();
		}
		// Each request registers its own listener code, so the replies may arrive in any order and
		// are told apart in onSussece.
		requestTaskList();
		requestEvaluteData();
		// checkShowComment decides from stored dates whether the rating dialog appears on this
		// creation.
		checkShowComment(getActivity());
		checkLogin.newInstance(getActivity()).isLogin();
		
		return mRoot;
	}
	/**
	 * Copies the stored profile into fields. init calls it before initListView because the baby
	 * picture URL must be known when the header is built.
	 */
	private void initData(){
		cData = SettingMrg.getDefBabyInfo(getApplicationContext());
		strBabyName = cData.getStrBabyName();
		nStatus = cData.getStrStatus();
		strBabyBirthday = cData.getStrBabyBirthday();
		strYcpk = cData.getStrYcpk();
		babyImgUrl = cData.getStrBabyImgUrl();
	}
	
	/**
	 * Sets the sliding menu's touch mode back to 2, reversing the 0 set in onCreateView, and stops
	 * the banner's auto play. mSlidingPlayView is created in initAnnoMent, so it is non-null once
	 * a view has been built.
	 */
	@Override
	public void onDestroyView() {
		((MainActivity)getActivity()).getSlidingMenu().setTouchModeAbove(2);
	    mSlidingPlayView.stopPlay();  
		super.onDestroyView();
	}
	
	/**
	 * Sets up the title bar and loads the profile, then builds the list and header before the
	 * cache keys and status text, because breedingBaby and breedingPregnant write into tvPregnant
	 * from the header.
	 */
	private void init(){
		TitleBarView mTitleBar = (TitleBarView)findViewById(R.id.layout_top);
		mTitleBar.setTitle("母婴乐园");
		mTitleBar.setLeftButton(R.drawable.button_indextop_left,0,this);
		mTitleBar.setRightButton(R.drawable.button_indextop_right,0,this);

		initData();
		initListView();
		
		// Example: with ycpk X, birthday B and status 1, the task key is taskList followed by X, B
		// and 1. The tip key also appends the pregnancy week, so a new week reads a different
		// stored tip.
		KEY_TASK_LIST = "taskList" + strYcpk + strBabyBirthday + nStatus;
		KEY_EVALUTE_DATA = "evalutedata" + strBabyBirthday + nStatus + strYcpk + BabyGrowUtil.getPregnantWeekNum(strBabyBirthday);
		strCurDate = BabyGrowUtil.getCurrentDate();
		// Names of nine or more characters keep their first eight and gain three dots, so a
		// ten-character name becomes eight characters plus the dots; shorter names stay as they
		// are.
		if(!TextUtils.isEmpty(strBabyName) && strBabyName.length() >=9){
			strBabyName = strBabyName.substring(0,8) +"...";
		}
		
		// Status 0 with a birthday shows the age, status 1 shows pregnancy progress; any other
		// case only logs, leaving tvPregnant as the layout defines it.
		if(!TextUtils.isEmpty(strBabyBirthday) && nStatus == 0){
			breedingBaby(strBabyBirthday);
		}else if (!TextUtils.isEmpty(strBabyBirthday) && nStatus == 1) {
			breedingPregnant(strBabyBirthday);
		}else{
			Log.i("INDEX", "备孕或者其他情况！");
		}
	}
	
	
	/**
	 * Parses the raw reply saved under KEY_TASK_LIST with fromCache true, so nothing is written
	 * back to the HTTP cache; an empty entry leaves the list untouched.
	 */
	private void getTaskListCache(){
		String data = SettingMrg.getStrContent(getApplicationContext(),KEY_TASK_LIST);
		if(!TextUtils.isEmpty(data)){
			byte[] b = data.getBytes();
			parseIndexTaskInfo(b,true);
		}
	}
	
	/**
	 * Same as getTaskListCache, for the tip saved under KEY_EVALUTE_DATA.
	 */
	private void getEvaluteDataCache(){
		String data = SettingMrg.getStrContent(getApplicationContext(),KEY_EVALUTE_DATA);
		if(!TextUtils.isEmpty(data)){
			byte[] b = data.getBytes();
			parseEvaluteInfo(b,true);
		}
	}
	/**
	 * Wires the banner inside the header: its close button, a page indicator on the right and a
	 * page-change listener that does nothing. It then starts the banner request, whose reply
	 * arrives as code 6.
	 */
	private void initAnnoMent(View view){
		vFrameAnnoce = view.findViewById(R.id.frame_anno);
		View vClose = view.findViewById(R.id.img_close);
		vClose.setOnClickListener(this);
		
		mSlidingPlayView = (AbSlidingPlayView)view.findViewById(R.id.mAbSlidingPlayView);  
		
		mSlidingPlayView.setPageLineHorizontalGravity(Gravity.RIGHT);  
	    // 设置界面切换监听  
	    mSlidingPlayView.setOnPageChangeListener(new AbOnChangeListener() {  

	    	@Override  
	    	public void onChange(int position) {  

	    	}  

	    });  
	    
	    requestAnnocement();
	}
	
	/**
	 * Rebuilds the banner pages from scratch. Each image carries its AnnoceMent as a tag, which
	 * the mPlayImage case in onClick reads to decide where to go. Images load through the shared
	 * loader with one default drawable for loading, empty URLs and failures.
	 */
	private void createAnnoItemView(List<AnnoceMent> list){
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_defualt1).showImageForEmptyUri(R.drawable.img_defualt1).showImageOnFail(R.drawable.img_defualt1).cacheInMemory(true).cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
		mSlidingPlayView.removeAllViews();
		int length = list.size();
		for(int i = 0; i < length; i++){
			View mPlayView = View.inflate(getApplicationContext(), R.layout.play_view_item, null);  
			ImageView mPlayImage = (ImageView)mPlayView.findViewById(R.id.mPlayImage);
			mPlayImage.setTag(list.get(i));
			mPlayImage.setOnClickListener(this);
			
			MainActivity.mImageLoader.displayImage(list.get(i).getImgUrl(), mPlayImage,options);
			mSlidingPlayView.addView(mPlayView);  
		}
		
		// A single page gets no page indicator and no auto play; two or more pages get both.
		if(length > 1){
			Bitmap displayImage = BitmapFactory.decodeResource(this.getResources(), R.drawable.play_display);  
			Bitmap hideImage = BitmapFactory.decodeResource(this.getResources(), R.drawable.play_hide);  

			mSlidingPlayView.setPageLineImage(displayImage, hideImage);  

			mSlidingPlayView.startPlay();
		}
	}
	
	
	/**
	 * btn_index receives the listener too, but onClick has no case for its ID, so a tap on it
	 * reaches the default branch.
	 */
	private void initBottomBar(){
		View btnIndex = findViewById(R.id.btn_index);
		View btnCircle = findViewById(R.id.btn_mothercircle);
		View btnAsk = findViewById(R.id.btn_ask);
		View btnUserCenter = findViewById(R.id.btn_usercenter);
		
		btnIndex.setOnClickListener(this);
		btnCircle.setOnClickListener(this);
		btnAsk.setOnClickListener(this);
		btnUserCenter.setOnClickListener(this);
	}
	
	//动画
	private void showBtn(){
		// Fades the tips button from opaque to transparent over 1.5 seconds and back, forever,
		// until a tap calls clearAnimation.
		Animation animation = new AlphaAnimation(1, 0);
		animation.setDuration(1500);
		animation.setInterpolator(new LinearInterpolator());
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.REVERSE);
		ImageView btn = (ImageView) header.findViewById(R.id.pregnant_tips);
		btn.setVisibility(View.VISIBLE);
		btn.startAnimation(animation);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				view.clearAnimation();
				MobclickAgent.onEvent(getActivity(), "104-Birth");
				// Registered users go to the birth registration screen; everyone else goes to
				// login first.
				if(ParamConfig.IS_REGISTER_USER){
					toFragment(HasBabyRegFragment.newInstance(5,2), true, true);
				}else{
					toFragment(UserLoginFragment.newInstance(2), true, true);
				}
			}
		});

	}
	
	/**
	 * First-visit guide. Its body text comes from the keeper4 config entry when that is non-empty;
	 * otherwise the layout text stays. Closing it or pressing its button hides it, shows overlay C
	 * and stores 0 as the first-index flag, which onCreateView compares with 1.
	 */
	private void initAnimView(){
		animView = findViewById(R.id.anim_layout);
		animView.setVisibility(View.VISIBLE);
		animView.setOnClickListener(this);
		
		View vClose = findViewById(R.id.iv_close);
		vClose.setOnClickListener(this);
		
		TextView tvBody = (TextView)findViewById(R.id.tv_dialog_body);
		String strMsg = SettingAppMrg.getConfig(getApplicationContext(), "keeper4");
		if(!TextUtils.isEmpty(strMsg)){
			tvBody.setText(strMsg);
		}
		
		View btnExperise = findViewById(R.id.btn_experise);
		btnExperise.setOnClickListener(this);
		
	}
	
	/**
	 * Over-six notice opened from breedingBaby. Its body text comes from the keeper7 config entry,
	 * and both of its buttons only hide it.
	 */
	private void initAnimViewB(){
		animView2 = findViewById(R.id.anim_layout_b);
		animView2.setVisibility(View.VISIBLE);
		animView2.setOnClickListener(this);
		
		View vClose = findViewById(R.id.iv_close_b);
		vClose.setOnClickListener(this);
		
		TextView tvBody = (TextView)findViewById(R.id.tv_dialog_body_b);
		String strMsg = SettingAppMrg.getConfig(getApplicationContext(),"keeper7");
		if(!TextUtils.isEmpty(strMsg)){
			tvBody.setText(strMsg);
		}
		
		View btnExperise = findViewById(R.id.btn_experise_b);
		btnExperise.setOnClickListener(this);
		
	}
	
	/**
	 * Post-registration overlay, shown when the first-reg flag is 1. All three of its buttons hide
	 * it and store 2; the experience button also asks MainActivity to open the voucher screen.
	 */
	private void initAnimViewD(){
		animView4 = findViewById(R.id.anim_layout_d);
		animView4.setVisibility(View.VISIBLE);
		animView4.setOnClickListener(this);
		
		View vClose = findViewById(R.id.iv_close_d);
		vClose.setOnClickListener(this);
		
		TextView tvBody = (TextView)findViewById(R.id.tv_dialog_body_d);
		String strMsg = "";
		if(!TextUtils.isEmpty(strMsg)){
			tvBody.setText(strMsg);
		}
		
		View btnExperise = findViewById(R.id.btn_experise_d);
		btnExperise.setOnClickListener(this);
		
		View btnReg  = findViewById(R.id.btn_regedit_d);
		btnReg.setOnClickListener(this);
		
	}
	
	/**
	 * Overlay C, shown after the first guide closes; a tap anywhere on it hides it.
	 */
	private void initAnimViewC(){
		animView3 = findViewById(R.id.anim_layout_c);
		animView3.setVisibility(View.VISIBLE);
		animView3.setOnClickListener(this);
	}
	
	/**
	 * The header is added before setAdapter so the ListView includes it. Because of this, row
	 * positions seen in onItemClick are shifted by one.
	 */
	private void initListView(){
		listView = (ListView)findViewById(R.id.index_list);
		header = LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_index_top,null);
		View vEvalute = header.findViewById(R.id.layout_index_session);
		vEvalute.setOnClickListener(this);
		
		imgBaby = (RoundedImageView)header.findViewById(R.id.img_babypic);
		imgBaby.setOnClickListener(this);
		// Without a stored picture URL the default avatar drawable is used.
		if(!TextUtils.isEmpty(babyImgUrl)){
			  MainActivity.mImageLoader.displayImage(babyImgUrl, imgBaby);
		}else{
			imgBaby.setImageResource(R.drawable.babytouxiang);
		}
	
		tvEvalute = (ScrollTextView)header.findViewById(R.id.tv_evalute);
		if(!TextUtils.isEmpty(strTip)){
			tvEvalute.setText(strTip);
		}
		
		tvPregnant = (TextView)header.findViewById(R.id.tv_baby_status);
		tvPregnant.setOnClickListener(this);
		
		initAnnoMent(header);
		
		listView.addHeaderView(header);

		mAdapter = new TaskListAdapter(getApplicationContext(), mTaskList);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		if(null != mAdapter){
			mAdapter.notifyDataSetChanged();
		}
	}
	
	//宝宝出生后 年龄文字
		public void breedingBaby(String babyBirth) {
			// Computes the baby's age in years, months and days between the yyyy-MM-dd birthday
			// and today, borrowing as in subtraction by hand. It then picks a message and renders
			// its colour tags with Html.fromHtml. The substrings assume exactly that format: the
			// year at 0 to 4, the month at 5 to 7 and the day at 8 to 10.
			int strday, strmonth, stryear;//年，月，日
			int birday, birmonth, biryear;
			String text;
			tvPregnant.setVisibility(View.VISIBLE);
			
			if(!TextUtils.isEmpty(babyBirth)){
				biryear = Integer.parseInt(babyBirth.substring(0, 4));
				birmonth = Integer.parseInt(babyBirth.substring(5, 7));
				birday = Integer.parseInt(babyBirth.substring(8, 10));//生日格式 yyyy-MM-dd
			}else{
				biryear = birmonth = birday = 0;
			}

			// Calendar months are zero-based, hence birmonth - 1.
			Calendar birthday = new GregorianCalendar(biryear, birmonth - 1,
					birday);
			Calendar now = Calendar.getInstance();

			strday = now.get(Calendar.DAY_OF_MONTH)
					- birthday.get(Calendar.DAY_OF_MONTH);
			strmonth = now.get(Calendar.MONTH) - birthday.get(Calendar.MONTH);
			stryear = now.get(Calendar.YEAR) - birthday.get(Calendar.YEAR);
			// Borrow a month. For example, a baby born on the 20th when today is the 5th gives -15
			// days; one month is taken off and the length of the previous month, say 30, is added,
			// giving 15 days.
			if (strday < 0) {
				--strmonth;
				now.add(Calendar.MONTH, -1); // 借一个月
				strday += now.getActualMaximum(Calendar.DAY_OF_MONTH);
			}
			// Borrow a year. For example, a month difference of -2 becomes (-2 + 12) % 12 = 10 and
			// the year count drops by one, so the month count is never negative after this step.
			if (strmonth < 0) {
				strmonth = (strmonth + 12) % 12;
				--stryear; // 借一年
			}
			
			// From one year up: an exact birthday up to six years shows a greeting. Otherwise six
			// or more years shows a fixed notice, since the month count is never negative here. In
			// all other cases the years, months and days are spelled out.
			if (stryear >= 1) {// 大于0岁
				
				if (stryear <= 6  && strmonth == 0 && strday == 0) {//几岁整
					if (!TextUtils.isEmpty(strBabyName)) {
						text = String.format(
								"Happy Birthday!%s<br>已经满<font color=\'#a72a52\'>%d岁</FONT>啦",
								strBabyName,stryear);
					} else {
						text = String.format(
								"Happy Birthday!宝宝<br>已经满<font color=\'#a72a52\'>%d岁</FONT>啦",
								stryear);
					}
					
				}else if (stryear >= 6 && (strmonth >= 0 || strday >= 0)) {//满六岁
					text = "宝宝已满六岁，茁壮成长中！";
					// The over-six overlay appears only when the first-index flag is not 1 and the
					// stored over-six flag for this ycpk is 0.
					if(SettingAppMrg.getFirstIndex(getApplicationContext()) != 1 && SettingAppMrg.getIsOverSix(mContext,strYcpk)== 0){
						initAnimViewB();
					}
				}else{
					String week = null;
					// A non-zero day count shows years, months and days, but leaves out the months
					// when they are zero; for example, 2 years, 0 months and 3 days prints only
					// the years and the days.
					if (strmonth >= 0 && strday != 0) {
						
						if (strmonth == 0) {
							week = stryear + "岁" + strday + "天";
						} else {
							week = stryear + "岁" + strmonth + "个月"
									+ strday + "天";
						}
						
						if (!TextUtils.isEmpty(strBabyName)) {
							text = String.format(
									"%s<br>已经<font color=\'#a72a52\'>%s</FONT>啦",strBabyName,
									week);
						} else {
							text = String.format(
									"宝宝<br>已经<font color=\'#a72a52\'>%s</FONT>啦",
									week);
						}
					} else if (strmonth >= 0 && strday == 0) {
						
						week = stryear + "岁" + strmonth+ "个月";
						if (!TextUtils.isEmpty(strBabyName)) {
							text = String.format(
									"%s<br>已经<font color=\'#a72a52\'>%s</FONT>啦",strBabyName,
									week);
						} else {
							text = String.format(
									"宝宝<br>已经<font color=\'#a72a52\'>%s</FONT>啦",
									week);
						}
					} else {
						
						week = stryear + "岁" + strmonth + "个月" + strday+ "天";
						if (!TextUtils.isEmpty(strBabyName)) {
							text = String.format(
									"%s<br>已经<font color=\'#a72a52\'>%s</FONT>啦",strBabyName,
									week);
						} else {
							text = String.format(
									"宝宝<br>已经<font color=\'#a72a52\'>%s</FONT>啦",
									week);
						}
					}
				}
				
			} else if (stryear == 0 && strmonth != 0) {// 未满一岁
				// Under one year with at least one whole month: months only when the day count is
				// zero, otherwise months and days.
				if (strday == 0) {
					
					String week = strmonth + "个月";
					if (!TextUtils.isEmpty(strBabyName)) {
						text = String.format(
								"%s<br>已经<font color=\'#a72a52\'>%s</FONT>啦",strBabyName,
								week);
					} else {
						text = String.format(
								"宝宝<br>已经<font color=\'#a72a52\'>%s</FONT>啦",
								week);
					}
				} else {
					
					String week = strmonth + "个月" + strday + "天";
					if (!TextUtils.isEmpty(strBabyName)) {
						text = String.format(
								"%s<br>已经<font color=\'#a72a52\'>%s</FONT>啦",strBabyName,
								week);
					} else {
						text = String.format(
								"宝宝<br>已经<font color=\'#a72a52\'>%s</FONT>啦",
								week);
					}
				}
			} else if (stryear == 0 && strmonth == 0 && strday == 0) {// 都为0
				
				// Zero years, months and days means the birthday falls on today's date, which is
				// shown as a congratulation.
				if (!TextUtils.isEmpty(strBabyName)) {
					text = String.format(" 亲，恭喜%s顺利降生~", strBabyName);
				} else {
					text = " 亲，恭喜宝宝顺利降生~";
				}
			} else if (stryear == 0 && strmonth == 0 && strday != 0) {// 不满一个月
				
				// Under a month: days only.
				String week = strday + "天";
				if (!TextUtils.isEmpty(strBabyName)) {
					text = String.format(
							"%s<br>已经出生<font color=\'#a72a52\'>%s</FONT>啦",strBabyName,
							week);
				} else {
					text = String.format(
							"宝宝<br>已经出生<font color=\'#a72a52\'>%s</FONT>啦",
							week);
				}
			} else {// 岁月日
				
				// Any other combination, such as a negative year count, prints all three parts.
				String week = stryear + "岁" + strmonth + "个月" + strday + "天";
				if (!TextUtils.isEmpty(strBabyName)) {
					text = String.format(
							"%s<br>已经<font color=\'#a72a52\'>%s</FONT>啦",strBabyName,
							week);
				} else {
					text = String.format(
							"宝宝<br>已经<font color=\'#a72a52\'>%s</FONT>啦",
							week);
				}
			}
			//设置到textview中显示
			tvPregnant.setText(Html.fromHtml(text));
		}

		//怀孕期 string转换
		@SuppressWarnings("deprecation")
		public  void breedingPregnant(String birthday) {
			// Uses two day differences from BabyGrowUtil. zcDay compares the birthday argument
			// with today and drives the message; xcDay compares today with it and drives the week.
			// With xcDay in -280 to -1, days = xcDay + 280 is split into weeks and leftover days:
			// xcDay = -100 gives 180 days, or 25 weeks and 5 days, while -70 gives 210 days,
			// exactly 30 weeks. Below -280 the week is 0, from 0 up it is 40, and when zcDay is 0
			// the week stays 0.
			int dateLengh = 0;
			int zcDay = 0;//周长
			int xcDay = 0;//相差天数
			int plus = 0;// 周长不满几天
			int week = 0;// 怀孕周数
			String weekName;
			zcDay = BabyGrowUtil.dateCompareGetDay(birthday, strCurDate);
			if(zcDay != 0){
				xcDay = BabyGrowUtil.dateCompareGetDay(strCurDate,birthday);
				if (xcDay < 0 && xcDay >= -280) {
					int days = xcDay + 280;
					week = days / 7;
					plus = days % 7;
					if(plus != 0){
						week = days / 7;
					}else{
						week = days / 7;
						plus = 0;
					}
				} else if (xcDay < -280) {
					week = 0;
				} else if (xcDay >= 0) {
					week = 40;
				}
			}
			
			// Weeks 32 to 40 get the blinking tips button; a zero or negative zcDay also shows it
			// below.
			if(week >= 32 && week <= 40){
				showBtn();
			}
			
			dateLengh = zcDay;
			tvPregnant.setVisibility(View.VISIBLE);
			// The leftover days appear only when they are non-zero.
			if(plus == 0){
				weekName = week + "周";
				
			}else{
				weekName = week + "周" +plus +"天";
			}
			// A zcDay of 0 shows the due-today text and a negative value shows the overdue text. A
			// positive value shows the week and the days remaining, which is zcDay itself. Both
			// name branches set the same due-today text.
			if(dateLengh == 0){
				showBtn();
				if (!TextUtils.isEmpty(strBabyName)) {
					tvPregnant.setText("根据您的预产期\n您的宝宝今天就要出生了");
				} else {
					tvPregnant.setText("根据您的预产期\n您的宝宝今天就要出生了");
				}
			}else if(dateLengh < 0){
				showBtn();
				tvPregnant.setText("预产期到了\n点击右侧按钮确认宝宝出生信息");
			}else{
				if (!TextUtils.isEmpty(strBabyName)) {
					tvPregnant.setText(Html.fromHtml(strBabyName + "<br>第"+
			    			 "<font color=\'#a72a52\'>" +
			    			weekName + "</FONT>"+"了,<br>还有"+
			    			 "<font color=\'#a72a52\'>" +
			    			 String.valueOf(dateLengh)+ "</FONT>"+
			    			 "天出生")); 
				} else {
					tvPregnant.setText(Html.fromHtml("宝宝<br>第"+
			    			 "<font color=\'#a72a52\'>" +
			    			weekName + "</FONT>"+"了,<br>还有"+
			    			 "<font color=\'#a72a52\'>" +
			    			 String.valueOf(dateLengh)+ "</FONT>"+
			    			 "天出生")); 
				}
			}
			
		}
	
	
	// 请求首页广告轮播
	private void requestAnnocement(){
		// Its cache key includes the session ID, matching the key parseAnnoceMent writes with a
		// ten-minute lifetime.
		ComveeHttp http = new ComveeHttp(getApplicationContext(),UrlMrg.INDEX_ADVISE);
		http.setNeedGetCache(true, UrlMrg.INDEX_ADVISE + SettingMrg.getSessionId(getApplicationContext()));
		http.setOnHttpListener(6, this);
		http.startAsynchronous();
	}
	
	/**
	 * The cache key here must stay identical to the one parseEvaluteInfo writes, or cached replies
	 * are never found. Unlike KEY_EVALUTE_DATA, it includes the shortened baby name.
	 */
	private void requestEvaluteData(){
		ComveeHttp http = new ComveeHttp(getApplicationContext(),UrlMrg.EVALUTE_STARD);
		http.setNeedGetCache(true, UrlMrg.EVALUTE_STARD +  strBabyBirthday + nStatus + strYcpk +BabyGrowUtil.getPregnantWeekNum(strBabyBirthday) + strBabyName);
		http.setPostValueForKey("ycStatus", nStatus+"");
		http.setPostValueForKey("babyBirthday", strBabyBirthday);
		http.setPostValueForKey("sex", cData.getStrBabySex());
		http.setPostValueForKey("week", BabyGrowUtil.getPregnantWeekNum(strBabyBirthday) + "");
		http.setOnHttpListener(4, this);
		http.startAsynchronous();
	}
	/**
	 * Unregistered users send their phase and birthday explicitly. The cache key matches the one
	 * parseIndexTaskInfo writes with a two-hour lifetime.
	 */
	public void requestTaskList() {
		ComveeHttp http = new ComveeHttp(getApplicationContext(), UrlMrg.INDEX_HOMEPAGE);
		http.setNeedGetCache(true, UrlMrg.INDEX_HOMEPAGE + strYcpk + strBabyBirthday + nStatus);
		if(!ParamConfig.IS_REGISTER_USER){
			http.setPostValueForKey("ycPhase", nStatus+"");
			http.setPostValueForKey("visitorBirthday", strBabyBirthday);
		}
		
		http.setPostValueForKey("babyName", strBabyName);
		http.setOnHttpListener(2, this);
		http.startAsynchronous();
	}
	
	/**
	 * Version check with no cache; its reply reaches parseUpdateInfo through code 3.
	 */
	private void requestCheckVersion(){
		ComveeHttp http = new ComveeHttp(getApplicationContext(), UrlMrg.MORE_UPDATE_APP);
		http.setOnHttpListener(3, this);
		http.startAsynchronous();
	}
	
	/**
	 * Sets isEvaClick before sending, so onClick ignores further taps until parseReview or
	 * onFialed clears it. Unregistered users send an empty sessionID, and ycId is set again to
	 * empty.
	 */
	private void requestEvalute(){
		isEvaClick = true;
		ComveeHttp http = new ComveeHttp(getApplicationContext(), UrlMrg.EVALUTE_DATA);
		http.setPostValueForKey("ycStatus", nStatus+"");
		http.setPostValueForKey("birthday", strBabyBirthday);
		http.setPostValueForKey("ycId", strYcpk);
		
		if(!ParamConfig.IS_REGISTER_USER){
			http.setPostValueForKey("sessionID", "");
			http.setPostValueForKey("ycId", "");
		}
		
		http.setOnHttpListener(5, this);
		http.startAsynchronous();
	}
	

	/**
	 * Single dispatcher for the title bar, bottom bar, header, overlays and banner images,
	 * switching on the view ID. Most navigation cases move to another fragment through toFragment.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The flag lives in ParamConfig, so later banner replies handled in parseAnnoceMent keep
		// the frame hidden.
		case R.id.img_close:
			vFrameAnnoce.setVisibility(View.GONE);
			ParamConfig.IS_ANNOCEMENT = false;

			break;
		case R.id.anim_layout_c:
			if (animView3 != null) {
				animView3.setVisibility(View.GONE);
			}

			break;
		case R.id.iv_close_b:
			if (animView2 != null) {
				animView2.setVisibility(View.GONE);
			}
			break;
		case R.id.btn_experise_b:
			if (animView2 != null) {
				animView2.setVisibility(View.GONE);
			}
			break;

		// Closing the first guide leads straight into overlay C.
		case R.id.iv_close:
			if (animView != null) {
				animView.setVisibility(View.GONE);
				initAnimViewC();
				SettingAppMrg.setFirstIndex(getApplicationContext(), 0);
			}
			break;
		case R.id.btn_experise:
			if (animView != null) {
				animView.setVisibility(View.GONE);
				initAnimViewC();
				SettingAppMrg.setFirstIndex(getApplicationContext(), 0);
			}
			break;
		case R.id.btn_ask:
			MobclickAgent.onEvent(getActivity(), "102-Consult");
			String type = BabyGrowUtil.getAskType(nStatus, strBabyBirthday);
			toFragment(AskListFragment.newInstance(type), true, true);
			break;
		case R.id.btn_mothercircle:
			MobclickAgent.onEvent(getActivity(), "101-Social");
			toFragment(MomFragment.newInstance(), true, true);
			break;
		case R.id.btn_usercenter:

			// Unregistered users are sent to login instead of the personal center.
			if (ParamConfig.IS_REGISTER_USER) {
				MobclickAgent.onEvent(getActivity(), "103-PersonalCenter");
				toFragment(PersonalCenterFragment.newInstance(), true, true);
			} else {
				toFragment(UserLoginFragment.newInstance(2), true, true);
			}

			break;
		case R.id.iv_close_d:
			if (animView4 != null) {
				animView4.setVisibility(View.GONE);
				SettingAppMrg.setFirstRegToIndex(getApplicationContext(), 2);
			}
			break;
		case R.id.btn_experise_d:
			if (animView4 != null) {
				animView4.setVisibility(View.GONE);
				SettingAppMrg.setFirstRegToIndex(getApplicationContext(), 2);
				((MainActivity) getActivity()).toVoucherInfo(true, true, false);
			}
			break;
		case R.id.btn_regedit_d:
			if (animView4 != null) {
				animView4.setVisibility(View.GONE);
				SettingAppMrg.setFirstRegToIndex(getApplicationContext(), 2);
			}
			break;
		case R.id.img_babypic:
		case R.id.tv_baby_status:
			if (ParamConfig.IS_REGISTER_USER) {
				toFragment(PersonalCenterFragment.newInstance(), true, true);
			} else {
				toFragment(UserLoginFragment.newInstance(2), true, true);
			}
			break;
		case R.id.layout_index_session:
			if (!isEvaClick)
				requestEvalute();
			break;
		case R.id.btn_top_left:
			((MainActivity) getActivity()).getSlidingMenu().showMenu();
			break;
		// When the right menu's data check fails, MainActivity is asked to refresh it first;
		// either way the secondary menu opens.
		case R.id.btn_top_right:
			if (((MainActivity) getActivity()).getRgithFragment().checkRightData()) {
				((MainActivity) getActivity()).getSlidingMenu().showSecondaryMenu();
			} else {
				((MainActivity) getActivity()).updateRightData();
				((MainActivity) getActivity()).getSlidingMenu().showSecondaryMenu();
			}
			break;
		// The AnnoceMent tag was set in createAnnoItemView. Types 1, 2 and any unknown type open a
		// WebFragment on the target built in parseAnnoceMent; type 3 opens MomDetailFragment with
		// the target as its share ID.
		case R.id.mPlayImage:
			AnnoceMent aMent = (AnnoceMent) v.getTag();

			if (aMent.getType().equals("1")) {
				WebFragment webView = WebFragment.newInstance(
						aMent.getTitle(), aMent.getTargetId(),
						false, false);
				toFragment(webView, true, true);
			} else if (aMent.getType().equals("2")) {
				WebFragment webView = WebFragment.newInstance(
						aMent.getTitle(), aMent.getTargetId(),
						false, false);
				toFragment(webView, true, true);
			} else if (aMent.getType().equals("3")) {
				MomDetailFragment mom = MomDetailFragment.newInstance();
				mom.setMomShareId(aMent.getTargetId());
				toFragment(mom, true, true);
			} else {
				WebFragment webView = WebFragment.newInstance(
						aMent.getTitle(), aMent.getTargetId(),
						false, false);
				toFragment(webView, true, true);
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Always consumes the back press. With no side menu open it asks MainActivity to exit;
	 * otherwise it toggles the sliding menu.
	 */
	@Override
	public boolean onBackPress() {
		if(!((MainActivity)getActivity()).getSlidingMenu().isSecondaryMenuShowing() && !((MainActivity)getActivity()).getSlidingMenu().isMenuShowing()){
			((MainActivity)getActivity()).tryExit();
		}else{
			((MainActivity)getActivity()).getSlidingMenu().toggle();
		}
		return true;
	}
	/**
	 * Routes each reply by the code its request registered: 2 for the task list, 3 for the
	 * version, 4 for the evaluation tip, 5 for the evaluation link and 6 for the banner. fromCache
	 * is passed on so the parsers skip rewriting the HTTP cache for cached data.
	 */
	@Override
	public void onSussece(int what, byte[] b,boolean fromCache) {
		switch (what) {
		case 2:
			parseIndexTaskInfo(b,fromCache);
			break;
		case 3:
			parseUpdateInfo(b,fromCache);
			break;
		case 4:
			parseEvaluteInfo(b,fromCache);
			break;
		case 5:
			parseReview(b,fromCache);
			break;
		case 6:
			parseAnnoceMent(b, fromCache);
			break;
		default:
			break;
		}	
	}
	
	/**
	 * 解析广告轮播信息
	 */
	private void parseAnnoceMent(byte[] b,boolean fromCache){
		// Only result code 1 with a non-empty list updates the banner. An empty list hides the
		// frame, and other codes go to the shared error handler. Exceptions, such as a missing
		// body, are printed and leave the banner as it was.
		try{
			ComveePacket packet = ComveePacket.fromJsonString(b);
			if(packet.getResultCode() == 1){
				JSONArray jArray = packet.getJSONObject("body").getJSONArray("list");
				int length = jArray.length();
				if(length > 0){
					if(ParamConfig.IS_ANNOCEMENT){
						vFrameAnnoce.setVisibility(View.VISIBLE);
					}else{
						vFrameAnnoce.setVisibility(View.GONE);
					}
				
					mAnnoList.clear();
					for(int i = 0; i < length; i++){
						JSONObject jobt = jArray.optJSONObject(i);
						AnnoceMent aMent = new AnnoceMent();
						String type = jobt.optString("type");
						aMent.setType(type);
						String targetId;
						// Type 1 appends key, sessionID and verCode as a query; type 2 appends a
						// quoted userId and verCode. Other types use picUrl unchanged. These
						// strings are what a tap on the banner image opens.
						if(type.equals("1")){
							targetId = jobt.optString("picUrl")+"?key=android&sessionID=" +SettingMrg.getSessionId(getApplicationContext())+ "&verCode=" + KWUtil.getAppVersionCode(getApplicationContext(), mContext.getPackageName()) ; 
						}else if(type.equals("2")){
							targetId = jobt.optString("picUrl")+"?userId='" +SettingMrg.getSessionId(getApplicationContext())+"'&verCode=" + KWUtil.getAppVersionCode(getApplicationContext(), mContext.getPackageName()); 
						}else if(type.equals("3")){
							targetId = jobt.optString("picUrl") ;
						}else{
							targetId = jobt.optString("picUrl") ;
						}
						
						aMent.setTargetId(targetId);
						aMent.setImgUrl(jobt.optString("photoUrl"));
						aMent.setTitle(jobt.optString("title"));
						mAnnoList.add(aMent);
					}
					
					// Only network replies are stored, for HOUR_IN_MILLIS / 6, which is ten
					// minutes, under the session-specific key that requestAnnocement reads.
					if(!fromCache){
						ComveeHttp.setCache(getApplicationContext(), UrlMrg.INDEX_ADVISE + SettingMrg.getSessionId(getApplicationContext()), DateUtils.HOUR_IN_MILLIS/6, b);
					}
					
					 createAnnoItemView(mAnnoList);

				}else{
					vFrameAnnoce.setVisibility(View.GONE);
				}
			}else{
				ComveeHttpErrorControl.parseError(getActivity(), packet);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 解析动态测评结果
	 */
	private void parseReview(byte[] b,boolean fromCache){
		// The body is read before the result code is checked, so a packet without a body throws
		// into the catch and reaches neither branch. On success with a URL, it clears the cached
		// log and standard-data lists for this ycpk before opening the page: status 0 clears lists
		// 1 and 2, and any other status clears 3 and 4.
		try{
			ComveePacket packet = ComveePacket.fromJsonString(b);
			JSONObject jsonObjs = packet.getJSONObject("body");
			if(packet.getResultCode() == 1){
				String url = jsonObjs.getString("url");
				if(!TextUtils.isEmpty(url)){
					ComveeHttp.clearCache(getApplicationContext(), UrlMrg.PREGNANT_LOG_LIST +nStatus + strYcpk);
					
					if(nStatus == 0){
						ComveeHttp.clearCache(getApplicationContext(), UrlMrg.PREGNANT_STANDARD_DATA_LIST +1+strYcpk);
						ComveeHttp.clearCache(getApplicationContext(), UrlMrg.PREGNANT_STANDARD_DATA_LIST +2+strYcpk);
					}else{
						ComveeHttp.clearCache(getApplicationContext(), UrlMrg.PREGNANT_STANDARD_DATA_LIST +3+strYcpk);
		    			ComveeHttp.clearCache(getApplicationContext(), UrlMrg.PREGNANT_STANDARD_DATA_LIST +4+strYcpk);
					}
					
					MobclickAgent.onEvent(getActivity(), "107-Evaluating");
					WebFragment webFragment = WebFragment.newInstance("成长测评", url,false, false);
					toFragment(webFragment, true, true);
				}
			}else{
				ComveeHttpErrorControl.parseError(getActivity(), packet);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		// Cleared after the try, so a failed parse still lets the user tap again.
		isEvaClick = false;
	}
	/**
	 * 解析测评提示
	 */
	private void parseEvaluteInfo(byte[] b,boolean fromCache){
		// On success, updates strTip and the header text. Network replies go into the HTTP cache
		// for two hours, and the raw reply is always saved under KEY_EVALUTE_DATA, which
		// getEvaluteDataCache reads on the next view creation.
		try {
			ComveePacket packet = ComveePacket.fromJsonString(b);
			if(packet.getResultCode() == 1){
				JSONObject jsonObjs = packet.getJSONObject("body");
				strTip = jsonObjs.optString("tip");
				tvEvalute.setText(strTip);
				
				if(!fromCache){
					ComveeHttp.setCache(getApplicationContext(), UrlMrg.EVALUTE_STARD +  strBabyBirthday + nStatus + strYcpk +BabyGrowUtil.getPregnantWeekNum(strBabyBirthday) + strBabyName, DateUtils.HOUR_IN_MILLIS * 2, b);
				}
				
				String str = new String(b,"utf-8");
				SettingMrg.setStrContent(getApplicationContext(), KEY_EVALUTE_DATA, str);
			}else{
				ComveeHttpErrorControl.parseError(getActivity(), packet);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Compares the server's versionNum with the installed versionCode and shows the dialog only
	 * when the server's number is higher. isChange is passed through to decide whether the dialog
	 * can be dismissed; any result code other than 1 does nothing.
	 */
	private void parseUpdateInfo(byte[] b,boolean fromCache){
		try {
			ComveePacket packet = ComveePacket.fromJsonString(b);
			JSONObject jsonObjs = packet.getJSONObject("body");
			if(packet.getResultCode() == 1){
				newVersion = jsonObjs.optInt("versionNum");
				strPath = jsonObjs.optString("download");
				strUpdateMessage = jsonObjs.optString("message");
				int isChange = jsonObjs.optInt("isChange");
				int version = getApplicationContext().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode;
				if(version < newVersion){
					showUpdataDialog(isChange);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Rebuilds mTaskList from the body's list. The invite code is saved to settings and
	 * ParamConfig first, then the list is cleared, and each item is mapped into a TaskListInfo
	 * with rmdTime reformatted from a date-time into a year, month and day form.
	 */
	private void parseIndexTaskInfo(byte[] b,boolean fromCache){
		try {
			ComveePacket packet = ComveePacket.fromJsonString(b);
			if(packet.getResultCode() == 1){
				JSONObject json = packet.getJSONObject("body");
				
				String inviteCode = json.optString("inviteCode");
				SettingMrg.setInviteCode(getApplicationContext(), inviteCode);
				ParamConfig.strInviteCode = inviteCode;
				
				JSONArray jsonArray = json.getJSONArray("list");
				int length = jsonArray.length();
				// Notifying right after the clear tells the list that the old rows are gone before
				// the new ones are added.
				mTaskList.clear();
				if(null != mAdapter){
					mAdapter.notifyDataSetChanged();
				}
				
				for (int i = 0; i < length; i++) {
					JSONObject item = jsonArray.optJSONObject(i);
					TaskListInfo task = new TaskListInfo();
					task.setStrTaskId(item.optString("taskId"));
					task.setStrContent(item.optString("desc"));
					task.setStrTitle(item.optString("name"));
					task.setStrTaskImg(item.optString("img"));
					task.setStrType(item.optString("type"));
					String strRmdTime = item.optString("rmdTime");
					// rmdTime stays empty when it is absent; onItemClick reverses this format
					// before comparing dates.
					if (!TextUtils.isEmpty(strRmdTime)) {
						strRmdTime = TimeUtil.fomateTime(
								"yyyy-MM-dd HH:mm:ss", "yyyy年MM月dd日",
								strRmdTime);
					} 
					task.setStrRmdTime(strRmdTime);
					task.setnStatus(item.optInt("status"));
					task.setStrTitleTime(item.optString("subDesc"));
					task.setIsRead(item.optString("isRead"));
					task.setHtmlUrl(item.optString("htmlUrl"));
					task.setWeek(item.optString("week"));
					task.setYcPhase(item.optString("ycPhase"));
					mTaskList.add(task);
				}
				// setData hands the adapter the same list it already holds.
				listView.setVisibility(View.VISIBLE);
				mAdapter.setData(mTaskList);
				mAdapter.notifyDataSetChanged();
				mHandler.sendEmptyMessage(1);
				if(!fromCache){
					ComveeHttp.setCache(getApplicationContext(),UrlMrg.INDEX_HOMEPAGE + strYcpk + strBabyBirthday + nStatus,
							DateUtils.HOUR_IN_MILLIS * 2, b);
				}
				// Saved as UTF-8 text, cached replies included, so getTaskListCache can parse it
				// again on the next view creation.
				String str = new String(b,"utf-8");
				SettingMrg.setStrContent(getApplicationContext(), KEY_TASK_LIST, str);
				
			}else{
				ComveeHttpErrorControl.parseError(getActivity(), packet);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Any failed request clears isEvaClick, so the failure of an unrelated request also re-enables
	 * the evaluation tap. The progress dialog is closed and the error code goes to the shared
	 * handler.
	 */
	@Override
	public void onFialed(int what, int errorCode) {
		isEvaClick = false;
		closeProDialog();
		ComveeHttpErrorControl.parseError(getActivity(), errorCode);
	}
	
	/**
	 * An isChange of 1 makes the dialog non-cancelable and makes the cancel button finish the
	 * activity; otherwise cancel only dismisses. Confirm starts the download of strPath.
	 */
	private void showUpdataDialog(final int isChange) {
		CustomAcessDialog.Builder dialogUpdateFile = new CustomAcessDialog.Builder(getActivity());
		dialogUpdateFile.setTitle("更新提示");
		dialogUpdateFile.setMessage(strUpdateMessage) .setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
			
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						CheckAppDownload(strPath);
						dialog.dismiss();
					}
				});
		
		dialogUpdateFile.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
			
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						
						if(isChange == 1){
							getActivity().finish();
						}
					}
				});
		 if(isChange == 1){
	        	dialogUpdateFile.setCancelable(false);
	        }
		
		dialogUpdateFile.create().show();
	}
	
	/**
	 * Requires external storage. The file name is the part of the URL after its last slash, so a
	 * URL ending in /app.apk is saved as .myly/app/app.apk on external storage. An old file of
	 * that name and the montherread folder are deleted before the download task starts.
	 */
	private void CheckAppDownload(String strPkgDownURL){
		if(!KWUtil.SDCardExists())
		{
			// Toast duration 0 equals Toast.LENGTH_SHORT; without external storage nothing is
			// deleted or downloaded.
			Toast.makeText(getApplicationContext(), "无SDCARD，无法下载！", 0).show();
			return;
		}
		
		String strPkgName = strPkgDownURL.substring(strPkgDownURL.lastIndexOf("/") + 1);
		String filePath = Environment.getExternalStorageDirectory() + "/.myly/app/"+ strPkgName;
		String montherread =  Environment.getExternalStorageDirectory() + "/.myly/montherread/";
		File file = new File(filePath);
		if(file.exists() && file.isFile()){
			 file.delete();
		}
		delFolder(montherread);
		
			String downURL = strPkgDownURL;
			kwDownloadFileParams = new KWDownloadFileParams(downURL, "更新包", filePath, getActivity(),10010);
			kwAppDownloadListener = new KWAppDownloadListener(getActivity());
			
      	   KWDownLoadFileTask task = new KWDownLoadFileTask(getActivity(),kwAppDownloadListener);
      	   task.execute(kwDownloadFileParams);
      	   showToast("正在准备下载，请稍候！");
	}
	/**
	 * Empties the folder, then deletes the folder itself. File.delete removes only an empty
	 * directory, which is why the contents go first. Exceptions are printed and ignored.
	 */
	private void delFolder(String folderPath) {
		try {
			delAllFile(folderPath); // 删除完里面所有内容
			String filePath = folderPath;
			filePath = filePath.toString();
			File myFilePath = new File(filePath);
			myFilePath.delete(); // 删除空文件夹
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//删除指定文件夹下所有文件
	private boolean delAllFile(String path) {
		// Deletes every file in the directory and recurses into subdirectories, removing each one
		// once it is empty. Returns false when the path is missing or not a directory, and true
		// only when at least one subdirectory was found; deleting plain files alone leaves it
		// false.
		boolean flag = false;
		File file = new File(path);
		if (!file.exists()) {
			return flag;
		}
		if (!file.isDirectory()) {
			return flag;
		}
		String[] tempList = file.list();
		File temp = null;
		for (int i = 0; i < tempList.length; i++) {
			// Adds a separator only when the path lacks a trailing one.
			if (path.endsWith(File.separator)) {
				temp = new File(path + tempList[i]);
			} else {
				temp = new File(path + File.separator + tempList[i]);
			}
			if (temp.isFile()) {
				temp.delete();
			}
			if (temp.isDirectory()) {
				delAllFile(path + "/" + tempList[i]);// 递归删除文件夹里面文件
				delFolder(path + "/" + tempList[i]);// 再删除空文件夹
				flag = true;
			}
		}
		return flag;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 头部视图的 id 为负数
		if(id > 0 || id == 0){
			TaskListInfo info = (TaskListInfo) mAdapter.getItem(position-1);
			// Types 1 and 2 compare today with the reminder date after converting it back to
			// yyyy-MM-dd. A negative difference passes false as the last argument of
			// setVisitorInfo, otherwise true. If the conversion throws, the text is compared as it
			// was.
			if(info.getStrType().equals("1") || info.getStrType().equals("2")){//走数据接口
				String strTime = info.getStrRmdTime();
				try {
					strTime = TimeUtil.fomateTime("yyyy年MM月dd日", "yyyy-MM-dd", strTime);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				int day = BabyGrowUtil.dateCompareGetDay(BabyGrowUtil.getCurrentDate(), strTime);
				if(day < 0){
					PrenatalTaskFragment prental = PrenatalTaskFragment.newInstance();
					prental.setVisitorInfo(info, nStatus, strBabyBirthday,false);
					prental.setCacheNeedInfo(strYcpk, strBabyName);
					toFragment(prental, true, true);
				}else{
					PrenatalTaskFragment prental = PrenatalTaskFragment.newInstance();
					prental.setVisitorInfo(info, nStatus, strBabyBirthday,true);
					prental.setCacheNeedInfo(strYcpk, strBabyName);
					toFragment(prental, true, true);
				}
				
			}else if(info.getStrType().equals("3")){
				FoodTaskFragment food = FoodTaskFragment.newInstance();
				food.setVisitorInfo(info, nStatus, strBabyBirthday,true);
				food.setCacheNeedInfo(strYcpk, strBabyName);
				toFragment(food, true, true);
			}else if(info.getStrType().equals("4")){
				FoodTaskFragment food = FoodTaskFragment.newInstance();
				food.setVisitorInfo(info, nStatus, strBabyBirthday,true);
				food.setCacheNeedInfo(strYcpk, strBabyName);
				toFragment(food, true, true);
			}else if(info.getStrType().equals("5")){
				FoodTaskFragment food = FoodTaskFragment.newInstance();
				food.setVisitorInfo(info, nStatus, strBabyBirthday,true);
				food.setCacheNeedInfo(strYcpk, strBabyName);
				toFragment(food, true, true);
			}else {
				if(info.getStrType().equals("6")){
					FoodTaskFragment food = FoodTaskFragment.newInstance();
					food.setVisitorInfo(info, nStatus, strBabyBirthday,true);
					food.setCacheNeedInfo(strYcpk, strBabyName);
					toFragment(food, true, true);
				}else if(info.getStrType().equals("7")){
					
				}else if(info.getStrType().equals("9")){
					toMotherRead(info);
				}else{
					FoodTaskFragment food = FoodTaskFragment.newInstance();
					food.setVisitorInfo(info, nStatus, strBabyBirthday,true);
					food.setCacheNeedInfo(strYcpk, strBabyName);
					toFragment(food, true, true);
				}
			}
		}
		
	}
	
	// 点击任务图标的跳转
	private void toTaskListFragment(int position){
		// Called from the row icon's listener with the adapter position stored in the icon's tag,
		// so no header offset applies. Types 1 to 5 open MyTaskListFragment for that type; 7 does
		// nothing, 9 opens the reading page, and all others open FoodTaskFragment.
		TaskListInfo info = mAdapter.getItem(position);
		String type = info.getStrType();
		if(type.equals("1") || type.equals("2") ||type.equals("3") || type.equals("4") ||type.equals("5") ){//走数据接口
			MyTaskListFragment task = MyTaskListFragment.newInstance();
			task.setTaskInitData(type, nStatus, strBabyBirthday);
			toFragment(task, true, true);
		}else {
			if(type.equals("7")){
				
			}else if(type.equals("9")){
				toMotherRead(info);
			}else{
				FoodTaskFragment food = FoodTaskFragment.newInstance();
				food.setVisitorInfo(info, nStatus, strBabyBirthday,true);
				food.setCacheNeedInfo(strYcpk, strBabyName);
				toFragment(food, true, true);
			}
		}
	}
	/**
	 * Acts only when the item has an htmlUrl. It appends sessionID, ycId and week as a query,
	 * gives the page a right button, and hands clearIndexTaskCache the item and the profile
	 * fields.
	 */
	private void toMotherRead(TaskListInfo info){
		String url  = info.getHtmlUrl(); 
		if(!TextUtils.isEmpty(url)){
			MobclickAgent.onEvent(getActivity(), "119-MomReading");
			url = url
					+ "?sessionID=" + SettingMrg.getSessionId(getApplicationContext())
					+ "&ycId=" + strYcpk
					+ "&week=" + info.getWeek();
			WebFragment web = WebFragment.newInstance(info.getStrTitle(), url,true, false);
			
			web.setRightBtn(2000, "复位");
			web.clearIndexTaskCache(info,strYcpk,strBabyBirthday,nStatus);
			toFragment(web, true, true);
		}
	}

	/**
	 * Adapter over the fragment's task list, where row positions double as item IDs. The row icon
	 * has its own click listener, separate from the list's item click.
	 */
	class TaskListAdapter extends BaseAdapter{
		private LinkedList<TaskListInfo> mList;
		private LayoutInflater mInflater;
		public TaskListAdapter(Context context,LinkedList<TaskListInfo> mList){
			mInflater = LayoutInflater.from(context);
			this.mList = mList;
		}
		
		public void setData(LinkedList<TaskListInfo> taskList){
			mList = taskList;
		}
		@Override
		public int getCount() {
			// A null list counts as empty.
			return null == mList?0:mList.size();
		}

		@Override
		public TaskListInfo getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Null observers are ignored rather than passed to the superclass.
		 */
		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			if(observer != null){
				super.unregisterDataSetObserver(observer);
			}
		}
		/**
		 * Shared icon listener; the row position comes from the Integer tag set in getView.
		 */
		View.OnClickListener mListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag();
				switch (v.getId()) {
				case R.id.iv_icon:
					/**友盟统计**/
					MobclickAgent.onEvent(getActivity(), "112-Mission");
					toTaskListFragment(position);
					break;

				default:
					break;
				}
			}
		};
		/**
		 * Reuses rows through a ViewHolder stored as the view's tag. Type 7 rows show the
		 * full-content text without the arrow. Status 1 shows a flag: the completed image for
		 * types 1 and 2, the read image for others. An isRead of 0 shows the tvLayout marker. Any
		 * exception while binding is printed, and the row is returned as bound so far.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TaskListInfo info = mList.get(position);
			ViewHolder holder;
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.index_list_item, null);
				holder = new ViewHolder();
				holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
				holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
				holder.tvContentFull = (TextView) convertView.findViewById(R.id.tv_content_full);
				holder.tvLayout = (ImageView) convertView.findViewById(R.id.tv_layout);
				holder.ivPhoto = (ImageView) convertView.findViewById(R.id.iv_icon);
				holder.ivJiantou = (ImageView) convertView.findViewById(R.id.index_jiantou);
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
				holder.ImgTaskFlag = (ImageView)convertView.findViewById(R.id.index_task_flag);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			try{
				// The tag is reset on every bind because recycled rows move to new positions.
				holder.ivPhoto.setTag(Integer.valueOf(position));
				holder.ivPhoto.setOnClickListener(mListener);
				holder.tvName.setText(info.getStrTitle());
				if(TextUtils.isEmpty(info.getStrTitleTime())){
					holder.tvTitle.setVisibility(View.GONE);
				}else{
					holder.tvTitle.setVisibility(View.VISIBLE);
					holder.tvTitle.setText(info.getStrTitleTime());
				}
				
				if(info.getStrType().equals("7")){
					holder.tvContent.setVisibility(View.GONE);
					holder.tvContentFull.setVisibility(View.VISIBLE);
					holder.tvContentFull.setText(info.getStrContent());
					holder.ivJiantou.setVisibility(View.GONE);
				}else{
					holder.tvContentFull.setVisibility(View.GONE);
					holder.tvContent.setVisibility(View.VISIBLE);
					holder.tvContent.setText(info.getStrContent());
					holder.ivJiantou.setVisibility(View.VISIBLE);
				}
				
				if(info.getnStatus() == 1){
					holder.ImgTaskFlag.setVisibility(View.VISIBLE);
					if( info.getStrType().equals("1")|| info.getStrType().equals("2")){
						holder.ImgTaskFlag.setImageResource(R.drawable.task_over_complete);
					}else{
						holder.ImgTaskFlag.setImageResource(R.drawable.task_over_read);
					}
				}else{
					holder.ImgTaskFlag.setVisibility(View.GONE);
				}
				
			
				if(!TextUtils.isEmpty(info.getStrTaskImg())){
					MainActivity.IMG_LOADER.display(holder.ivPhoto, info.getStrTaskImg());
				}else{
					holder.ivPhoto.setImageResource(R.drawable.img_defualt1);
				}
				
				
				
				if(info.getIsRead().equals("0")){
					holder.tvLayout.setVisibility(View.VISIBLE);
				}else{
					holder.tvLayout.setVisibility(View.GONE);
				}
				
			}catch (Exception e) {
				e.printStackTrace();
			}
			
			return convertView;
		}	
	}
	
	/**
	 * Child views of one task row, kept so getView does not look them up again on reuse.
	 */
	class ViewHolder{
		public TextView tvTitle;
		public TextView tvContent;
		public TextView tvName;
		public TextView tvContentFull;
		public ImageView tvLayout;
		public ImageView ImgTaskFlag;
		public ImageView ivPhoto;
		public ImageView ivJiantou;
	}
	
	/**
	 * Shows or hides a badge through both its own show and hide calls and its visibility.
	 */
	private void checkNewView(BadgeView target,boolean IsVisible) {
		if (IsVisible) {
			target.show();
			target.setVisibility(View.VISIBLE);
		} else {
			target.hide();
			target.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 距上次提示超过一天且未评价时，弹出评价提示
	 */
	private void checkShowComment(Context cxt){
		// The first call only stores today's date. Later calls show the rating dialog when a
		// positive day difference separates today from the stored date and the user has not yet
		// gone to rate, then store today again, so the prompt appears at most once per day.
		String curTime = BabyGrowUtil.getCurrentDate();
		String lastTime = SettingAppMrg.getCommentTime(getApplicationContext());
		boolean hasComment = SettingAppMrg.getHasToComment(getApplicationContext());
		int day;
		if(TextUtils.isEmpty(lastTime)){
			SettingAppMrg.setCommentTime(cxt, curTime);
		}else{
			day = BabyGrowUtil.dateCompareGetDay(curTime, lastTime);
			if(day >0 && !hasComment){
				showCommentDialog(cxt);
				SettingAppMrg.setCommentTime(cxt, curTime);
			}
		}
	}
	
	/**
	 * 显示去应用市场评分的对话框
	 */
	private void showCommentDialog(Context context){
		// The close icon and the positive button only dismiss. The negative button opens the
		// market page and records that the user went to rate, which stops checkShowComment from
		// showing the dialog again.
		CustomAcessDialog.Builder builder = new CustomAcessDialog.Builder(
				context);
		builder.setTitle("提示");
		builder.setMessage("亲~欢迎来到母婴乐园~喜欢母婴乐园就打个五星吧~");
		builder.setOnClosePicListener(new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				 dialog.dismiss();
			}
		});
		builder.setPositiveButton("容我三思",
				new android.content.DialogInterface.OnClickListener() {
			
					@Override
					public void onClick(DialogInterface dialog, int which) {
						 dialog.dismiss();
					}
				});
		
		builder.setNegativeButton("何乐不为",
				new android.content.DialogInterface.OnClickListener() {
			
					@Override
					public void onClick(DialogInterface dialog, int which) {
						 dialog.dismiss();
						 toAsses();
						 SettingAppMrg.setHasToComment(getApplicationContext(), true);
					}
				});
		builder.create().show();
	}
	
	/**
	 * Opens the market page for this package. When no app handles market links, startActivity
	 * throws, and the catch shows a centered toast instead.
	 */
	private void toAsses(){
		try {
			Intent intent_fivescore = new Intent("android.intent.action.VIEW");
			intent_fivescore.setData(Uri.parse("market://details?id="
					+ getActivity().getPackageName()));
			startActivity(intent_fivescore);
		} catch (Exception e) {
			e.printStackTrace();
			showToast("该市场暂未收录",
					Gravity.CENTER);
		}
	
	}
	
	
	
}
