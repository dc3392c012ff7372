/*
 * Shows one prenatal ultrasound task: a header with the task's guide text, a list of user replies,
 * a praise button for the task, and a reply bar that can attach up to three uploaded photos. A
 * caller creates the fragment and fills its fields through one of the three set methods; init then
 * builds the views and calls requestTaskDetail. Every network call goes through ComveeHttp with a
 * numeric id (1 to 6), and onSussece routes each response by that id to its parse method. The
 * parse methods update shared fields such as mLists, pointNum and isPointTask, then post message 1
 * to mHandler, which redraws the praise button and the list. Some successful writes clear cached
 * responses whose keys are built by joining strYcpk, strBirthday, nStatus and other task fields.
 */
package com.zentavel.task;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.comvee.ui.xlistview.XListView;
import com.zentavel.MainActivity;
import com.zentavel.ask.AskQuestionFragment;
import com.zentavel.widget.CustomAcessDialog;
import com.zentavel.framework.BaseFragment;
import com.zentavel.framework.FragmentMrg;
import com.zentavel.http.ComveeHttp;
import com.zentavel.http.ComveeHttpErrorControl;
import com.zentavel.http.ComveePacket;
import com.zentavel.http.OnHttpListener;
import com.zentavel.imagelook.ImagePagerActivity;
import com.zentavel.login.UserLoginFragment;
import com.zentavel.model.PlanListInfo;
import com.zentavel.model.RemindInfo;
import com.zentavel.model.TaskItemInfo;
import com.zentavel.model.TaskListInfo;
import com.zentavel.tool.ParamConfig;
import com.zentavel.tool.UrlMrg;
import com.zentavel.util.StringUtil;
import com.zentavel.util.TimeUtil;
import com.zentavel.util.UITool;
import com.zentavel.widget.TitleBarView;
import com.dravaRia.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.LinkedList;

import org.chenai.util.BitmapUtil;
import org.chenai.util.Util;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 产检任务（B超任务）
 */
public class PrenatalTaskFragment extends BaseFragment implements View.OnClickListener, OnHttpListener,
	XListView.IXListViewListener, AdapterView.OnItemClickListener
{
	/**
	 * Starts from the list item's status and is replaced by the "status" field of each detail
	 * response; it is also part of the detail cache key cleared after a reply.
	 */
	private String strStatus = "";// 任务完成状态
	private String strTaskId = "";// 任务的id
	private String strTaskType = "";// 任务类型
	/**
	 * Sent as ycPhase for visitors and used in cache keys; a value of 0 hides the question entry
	 * in createHead and maps to task type "2" in onBackPress.
	 */
	private int nStatus = 0;// 孕期阶段
	private String strBirthday = "";// 宝宝生日
	private boolean btnFlag = false;// 准妈妈还是准爸爸
	/**
	 * Used here only to build the cache keys passed to ComveeHttp.clearCache.
	 */
	private String strYcpk = "";// 预产期
	private String strBabyName = "";// 宝宝名字
	private String strRmdTime = "";// 任务的提醒时间

	/**
	 * When true, onBackPress opens a fresh MyTaskListFragment instead of just popping back.
	 */
	private boolean isToTaskList = false;// 从消息界面跳转过来的，点返回到任务列表
	/**
	 * Only set by setVisitorInfo; the value "0" makes onAttach mark the shared TaskListInfo as
	 * read.
	 */
	private String strIsRead = "";// 是否读取

	private TitleBarView mTitleBar;
	private XListView listView;
	/**
	 * Reply rows rebuilt from scratch by each parseTaskDetail and read by DoctorAdapter by
	 * position.
	 */
	private LinkedList<PlanListInfo> mLists = new LinkedList<PlanListInfo>();
	private DoctorAdapter mAdapter;
	private EditText etReply;// 填写回帖内容
	private Button btnReply, btnAddPhoto, tvZan;// 回复按钮
	private LinearLayout layout_photo, layoutImgContent;
	private View linear;
	private TextView tvPregName, tvTaskTip, tvtaskTipContent,
			tvTaskItem, tvTaskItemContent, tvTips;// 准爸爸还是准妈妈，B超项目，B超项目内容,温馨提醒内容,请输入回帖内容提示
	// 点赞
	private boolean isPriseLoading = false;//是否在点赞
	/**
	 * The reply row whose praise request is pending; set by the adapter's click listener and
	 * updated in parsePraise when the server answers.
	 */
	private PlanListInfo plinfo = null;
	private int isPointTask = 0;//0:未点赞 1:已点赞
	/**
	 * Praise count text for the task, taken from the server and shown on tvZan by mHandler.
	 */
	private String pointNum = "0";
	private View vBottom;
	private DisplayImageOptions options;
	// 任务完成的时间
	private String strFinishTime;
	/**
	 * Bitmap of the last picked image, held until the upload answers so showChangePhoto can show
	 * it as a thumbnail.
	 */
	private Bitmap tempImg;
	/**
	 * Null when the fragment was filled by setPushTaskInfo or setRemindInfo; onAttach and
	 * parseFinishTaskInfo change this object in place.
	 */
	private TaskListInfo mTaskInfo;

	// 实例化当前任务界面
	public static PrenatalTaskFragment newInstance()
	{
		// Holds no state yet; one of the set methods should run before onCreateView, because init
		// reads strTaskType and nStatus and sends strTaskId right away.
		PrenatalTaskFragment instance = new PrenatalTaskFragment();
		return instance;
	}

	/**
	 * 保存缓存需要的信息
	 * 
	 * @param strYcpk
	 * @param strBabyName
	 * @return void
	 */
	public void setCacheNeedInfo(String strYcpk, String strBabyName)
	{
		// Both values are used only inside cache keys, so leaving them empty changes which cache
		// entries get cleared.
		this.strYcpk = strYcpk;
		this.strBabyName = strBabyName;
	}

	/**
	 * 保存每个列表过来的信息
	 * 
	 * @param taskInfo
	 * @param nStatus
	 * @param strBirthday
	 * @param flag
	 * @return void
	 */
	public void setVisitorInfo(TaskListInfo taskInfo, int nStatus,
			String strBirthday, boolean flag)
	{
		// taskInfo must not be null, because its type, id, status and read flag are copied into
		// the string fields right away.
		this.mTaskInfo = taskInfo;
		this.nStatus = nStatus;
		this.strBirthday = strBirthday;
		this.btnFlag = flag;
		strTaskType = mTaskInfo.getStrType();
		strTaskId = mTaskInfo.getStrTaskId();
		strStatus = mTaskInfo.getnStatus() + "";
		strIsRead = mTaskInfo.getIsRead();

		// 转化时间格式
		String strTime = mTaskInfo.getStrRmdTime();
		// The reminder time is converted from a pattern with escaped separator characters to
		// yyyy-MM-dd; if parsing fails, strRmdTime keeps its old value.
		if (!TextUtils.isEmpty(strTime)) {
			try {
				strRmdTime = TimeUtil.fomateTime("yyyy\u5e74MM\u6708dd\u65e5", "yyyy-MM-dd",
						strTime);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 保存推送过来的信息
	 * 
	 * @param taskId
	 * @param nStatus
	 * @param strBirthday
	 * @param flag
	 * @param isToTask
	 * @return void
	 */
	public void setPushTaskInfo(String taskId, int nStatus,
			String strBirthday, boolean flag, boolean isToTask)
	{
		// Leaves strTaskType empty, so createHead and onBackPress fall back to nStatus to decide
		// between the two task types.
		this.strTaskId = taskId;
		this.nStatus = nStatus;
		this.strBirthday = strBirthday;
		this.btnFlag = flag;
		this.isToTaskList = isToTask;
	}

	/**
	 * Same as setVisitorInfo, but the source is a RemindInfo and isToTask controls what the back
	 * action does.
	 */
	public void setRemindInfo(RemindInfo info, int nStatus, String strBirthday,
			boolean flag, boolean isToTask)
	{
		this.nStatus = nStatus;
		this.strBirthday = strBirthday;
		this.btnFlag = flag;
		this.isToTaskList = isToTask;
		strTaskType = info.getType() + "";
		strTaskId = info.getId();
		strStatus = info.getStatus() + "";

		// 转化时间格式
		String strTime = info.getRmdDt();
		// Remind times arrive as yyyy-MM-dd HH:mm:ss and are cut to yyyy-MM-dd; on a parse error
		// the old value stays.
		if (!TextUtils.isEmpty(strTime)) {
			try {
				strRmdTime = TimeUtil.fomateTime("yyyy-MM-dd HH:mm:ss",
						"yyyy-MM-dd", strTime);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// 设置为已读的保存缓存数据
		if (!TextUtils.isEmpty(strIsRead)) {
			// Opening an unread task flips the shared list object to read and drops the cached
			// homepage response, so the homepage fetches fresh data next time.
			if (strIsRead.equals("0")) {
				mTaskInfo.setIsRead("1");
				ComveeHttp.clearCache(getApplicationContext(),
						UrlMrg.INDEX_HOMEPAGE + strYcpk + strBirthday + nStatus);
			}
		}
	}

	/**
	 * 处理消息
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler()
	{
		// Message 1 is the only case handled; it is posted after the task detail loads and after a
		// task praise succeeds.
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what) {
			case 1: {// 点赞成功，更新数据
				if (tvZan != null) {
					// 设置点赞的数字和颜色
					findViewById(R.id.relative_center).setVisibility(
							View.VISIBLE);
					// isPointTask 0 gives the plain style and any other value gives the
					// highlighted style; both branches show the same count from pointNum.
					if (isPointTask == 0) {// 未点赞
						tvZan.setTextColor(getResources().getColor(
								R.color.txt_lightblack));
						tvZan.setText(pointNum);
						tvZan.setBackgroundResource(R.drawable.task_zan_bg);
						Drawable img = getResources().getDrawable(
								R.drawable.task_zan);
						img.setBounds(0, 0, img.getMinimumWidth(),
								img.getMinimumHeight());
						tvZan.setCompoundDrawables(img, null, null, null);
					} else {// 已点赞
						tvZan.setTextColor(getResources().getColor(
								R.color.txt_yellow));
						tvZan.setText(pointNum);
						tvZan.setBackgroundResource(R.drawable.task_zan_bg1);
						Drawable img = getResources().getDrawable(
								R.drawable.task_zan1);
						img.setBounds(0, 0, img.getMinimumWidth(),
								img.getMinimumHeight());
						tvZan.setCompoundDrawables(img, null, null, null);
					}
				}
				// Also refreshes the reply rows, since parseTaskDetail posts this same message
				// after rebuilding mLists.
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 输入内容变化时更新回复按钮的状态
	 */
	private TextWatcher textListener = new TextWatcher()
	{
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count)
		{
			// Reply becomes enabled when the text is non-empty or at least one photo thumbnail
			// exists; clearing the text with photos attached keeps it enabled.
			String str = s.toString();
			btnAddPhoto.setVisibility(View.VISIBLE);
			if (TextUtils.isEmpty(str) && layoutImgContent.getChildCount() < 1) {
				btnReply.setBackgroundResource(R.drawable.btn_gray);
				btnReply.setTextColor(getResources().getColor(R.color.txt_gray));
				btnReply.setEnabled(false);
			} else {
				btnReply.setBackgroundResource(R.drawable.button_green);
				btnReply.setTextColor(getResources().getColor(R.color.white));
				btnReply.setEnabled(true);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after)
		{}

		@Override
		public void afterTextChanged(Editable s)
		{}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Options for reply thumbnails in DoctorAdapter: one placeholder covers loading, empty URI
		// and failure, with memory and disk caching and exact scaling.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.img_defualt1)
				.showImageForEmptyUri(R.drawable.img_defualt1)
				.showImageOnFail(R.drawable.img_defualt1).cacheInMemory(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY).build();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// mRoot must be set before init, since findViewById reads from it.
		mRoot = inflater.inflate(R.layout.task_prenatal, container, false);

		init();
		return mRoot;
	}

	private void init()
	{
		mTitleBar = (TitleBarView) findViewById(R.id.layout_top);
		mTitleBar.setTitle("");
		mTitleBar.setLeftButton(R.drawable.button_back, 0, this);

		View vTaskOver = findViewById(R.id.task_over);
		View vRemind = findViewById(R.id.task_remind);
		vTaskOver.setOnClickListener(this);
		vRemind.setOnClickListener(this);

		vBottom = findViewById(R.id.questionBouttom);

		btnAddPhoto = (Button) findViewById(R.id.btn_addphoto);
		btnAddPhoto.setOnClickListener(this);
		etReply = (EditText) findViewById(R.id.et_reply_edit);
		etReply.addTextChangedListener(textListener);// 文字改变过程，判断有没有输入内容
		btnReply = (Button) findViewById(R.id.btn_reply);
		// Starts disabled; textListener and showChangePhoto enable it once there is text or a
		// photo.
		btnReply.setEnabled(false);// 初始化不可点击
		btnReply.setOnClickListener(this);

		layout_photo = (LinearLayout) findViewById(R.id.layout_photo);
		// The photo row stays hidden until showChangePhoto adds the first image.
		layout_photo.setVisibility(View.GONE);
		layoutImgContent = (LinearLayout) findViewById(R.id.layout_img_content);

		listView = (XListView) findViewById(R.id.lv_doctor_taskdetail);
		// Pull refresh and load more are both turned off, which matches the empty onRefresh and
		// onLoadMore.
		listView.setPullRefreshEnable(false);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);

		// The header is added before initXListView sets the adapter; older Android versions reject
		// headers added after a ListView has an adapter.
		listView.addHeaderView(createHead());// 赋值头布局
		initXListView();
		// Runs last so the header views that parseTaskDetail writes into already exist.
		requestTaskDetail();
	}

	private void initXListView()
	{
		mAdapter = new DoctorAdapter();
		listView.setAdapter(mAdapter);
		listView.setPullLoadEnable(false);
	}

	private View createHead()
	{
		View headView = View.inflate(getActivity(),
				R.layout.taskdetail_list_head2, null);

		linear = headView.findViewById(R.id.linear);
		View vPregAsk = headView.findViewById(R.id.task_preg_ask);
		// 孕妈问题是否显示
		if (!TextUtils.isEmpty(strTaskType)) {
			if (strTaskType.equals("2")) {
				vPregAsk.setVisibility(View.GONE);
			} else {
				vPregAsk.setVisibility(View.VISIBLE);
			}
		} else {
			if (nStatus == 0) {// 准爸爸没有普通问答
				vPregAsk.setVisibility(View.GONE);
			} else {
				vPregAsk.setVisibility(View.VISIBLE);
			}
		}
		View vChaoDan = headView.findViewById(R.id.prenatal_ask_chaodan);
		View vWhy = headView.findViewById(R.id.img_why);
		vChaoDan.setOnClickListener(this);
		vWhy.setOnClickListener(this);

		tvPregName = (TextView) headView.findViewById(R.id.task_preg_name);
		tvTaskTip = (TextView) headView.findViewById(R.id.tv_task_tips);
		tvtaskTipContent = (TextView) headView
				.findViewById(R.id.tv_task_tip_content);
		tvTaskItem = (TextView) headView.findViewById(R.id.tv_task_item);
		tvTaskItemContent = (TextView) headView
				.findViewById(R.id.tv_task_item_content);

		tvZan = (Button) headView.findViewById(R.id.btn_task_zan);
		tvZan.setOnClickListener(this);// 点赞任务
		tvTips = (TextView) headView.findViewById(R.id.tv_tips);

		return headView;
	}

	/**
	 * 取得任务详情
	 * 
	 * @return void
	 */
	private void requestTaskDetail()
	{
		// Result comes back under id 1 and is handled by parseTaskDetail.
		showRequestProDialog();

		ComveeHttp http = new ComveeHttp(getApplicationContext(),
				UrlMrg.TASK_READ_GUIDE);
		http.setPostValueForKey("taskId", strTaskId);
		// Visitors have no account, so the server gets their phase and birthday instead.
		if (!ParamConfig.IS_REGISTER_USER) {
			http.setPostValueForKey("ycPhase", nStatus + "");
			http.setPostValueForKey("visitorBirthday", strBirthday);
		}
		// Asks for page 1 with 10000 rows so all replies arrive in one response; paging is not
		// used.
		http.setPostValueForKey("page", "1");
		http.setPostValueForKey("rows", "10000");
		http.setOnHttpListener(1, this);
		http.startAsynchronous();
	}

	/**
	 * 完成任务
	 * 
	 * @return void
	 */
	private void submitTaskFinish()
	{
		// An empty task id shows a toast and sends nothing.
		if (TextUtils.isEmpty(strTaskId)) {
			showToast("\u63d0\u9192id\u4e3a\u7a7a\uff01");
		} else {
			showSubmitProDialog();

			ComveeHttp http = new ComveeHttp(getApplicationContext(),
					UrlMrg.TASK_FINISH);
			http.setPostValueForKey("taskId", strTaskId);
			// Id 2 routes the answer to parseFinishTaskInfo.
			http.setOnHttpListener(2, this);
			http.startAsynchronous();
		}
	}

	/**
	 * 发贴给房主
	 * 
	 * @return void
	 */
	private void requestLandlord()
	{
		// Sends the reply text with the photo list from getImgParams; id 3 routes the answer to
		// parseLandlord.
		showSubmitProDialog();

		ComveeHttp http = new ComveeHttp(getApplicationContext(),
				UrlMrg.TASK_MAKE_FORTUM);
		http.setPostValueForKey("taskId", strTaskId);
		http.setPostValueForKey("fortum_content", etReply.getText().toString());
		http.setPostValueForKey("imgList", getImgParams());
		http.setOnHttpListener(3, this);
		http.startAsynchronous();
	}

	/**
	 * 获取图片的格式
	 * 
	 * @return String
	 */
	private String getImgParams()
	{
		// Returns an empty string when no photos are attached; otherwise it returns a JSON array
		// with one {"attUrl": url} object per thumbnail, in display order.
		String strImgPic = "";
		int len = layoutImgContent.getChildCount();
		if (len == 0) {
			return strImgPic;
		}
		JSONArray array = new JSONArray();
		for (int i = 0; i < len; i++) {
			try {
				// Each thumbnail view carries its uploaded URL as its tag, set in showChangePhoto.
				String url = layoutImgContent.getChildAt(i).getTag().toString();
				JSONObject obj = new JSONObject();
				obj.put("attUrl", url);
				array.put(obj);
			} catch (Exception e) {
				e.printStackTrace();
				// On an error the loop stops, and the URLs gathered so far are still returned.
				break;
			}
		}
		return array.toString();
	}

	/**
	 * 图片上传接口
	 * 
	 * @return void
	 */
	private void reqestImgSubmit(String imgPath)
	{
		// Uploads a single file; id 4 routes the answer to parseImgSumit.
		showProDialog("\u56fe\u7247\u4e0a\u4f20\u4e2d\uff0c\u8bf7\u7a0d\u5019...");

		ComveeHttp http = new ComveeHttp(getApplicationContext(),
				UrlMrg.IMAGE_UPLOADER);
		http.setUploadFileForKey("file", imgPath);
		http.setPostValueForKey("platCode", "198");// 贴吧的模块编号 198
		http.setOnHttpListener(4, this);
		http.startAsynchronous();
	}

	/**
	 * 请求点赞
	 * @param fortumId
	 */
	private void requestPraise(String fortumId)
	{
		// Blocks new reply praise taps until parsePraise or onFialed clears the flag.
		isPriseLoading = true;
		ComveeHttp http = new ComveeHttp(getApplicationContext(),
				UrlMrg.TASK_PRAISE);
		http.setPostValueForKey("taskId", strTaskId);
		http.setPostValueForKey("fortum_id", fortumId);
		// Type 2 praises a reply; the answer goes to parsePraise under id 5.
		http.setPostValueForKey("praise_type", "2");
		http.setOnHttpListener(5, this);
		http.startAsynchronous();
	}

	/**
	 * 点赞该任务
	 */
	private void requestTaskPraise(String fortumId)
	{
		// Type 1 praises the task's main post with an empty fortum id; the answer goes to
		// parseTaskPraise under id 6.
		ComveeHttp http = new ComveeHttp(getApplicationContext(),
				UrlMrg.TASK_PRAISE);
		http.setPostValueForKey("taskId", strTaskId);
		http.setPostValueForKey("fortum_id", fortumId);
		http.setPostValueForKey("praise_type", "1");// 1 : 主贴点赞 2 : 回帖点赞
		http.setOnHttpListener(6, this);
		http.startAsynchronous();
	}

	@Override
	public void onClick(View v)
	{
		// Actions that write data (reply, finish, praise, ask) send visitors to the login fragment
		// instead.
		switch (v.getId()) {
		case R.id.btn_addphoto:// 添加图片
			// Three is the limit because DoctorAdapter has only three image slots per row.
			if (layoutImgContent.getChildCount() >= 3) {
				showToast("\u6700\u591a\u6dfb\u52a0\u4e09\u5f20\u56fe\u7247\uff01");
			} else {
				toAddPhoto();
			}
			break;
		case R.id.btn_reply:// 回帖给房主
			if (!ParamConfig.IS_REGISTER_USER) {
				toFragment(UserLoginFragment.newInstance(2), true, true);
				return;
			}
			String str = etReply.getText().toString().trim();
			// The reply is accepted if the trimmed text is non-empty or a photo is attached.
			if (str.length() < 1 && layoutImgContent.getChildCount() < 1) {
				showToast("\u8bf7\u8f93\u5165\u60a8\u8981\u56de\u5e16\u7684\u5185\u5bb9\uff01");
			} else {
				requestLandlord();
			}
			break;
		case R.id.btn_top_left:// 返回键
			onBackPress();
			break;
		case R.id.task_over:// 完成任务
			// The analytics event is logged before the login check, so visitors who tap are
			// counted too.
			MobclickAgent.onEvent(getActivity(), "114-Complete");
			if (ParamConfig.IS_REGISTER_USER) {
				submitTaskFinish();
			} else {
				toFragment(UserLoginFragment.newInstance(2), true, true);
			}
			break;
		case R.id.task_remind:// 提醒
			toFragment(SMSAlartFragment.newInstance(), true, true);
			break;
		case R.id.btn_task_zan: {// 点赞该任务
			// isPointTask comes from the last detail response or from a tap here.
			final boolean isPraiseShare = isPointTask == 1 ? true : false;
			if (ParamConfig.IS_REGISTER_USER) {// 已登录
				if (isPraiseShare) {
					showToast("\u5df2\u8d5e\u8fc7\u4e86\uff01");
				} else {
					// Set before the request is sent, so a second tap shows the already-praised
					// toast instead of sending again.
					isPointTask = 1;
					requestTaskPraise("");
				}
			} else {
				toFragment(UserLoginFragment.newInstance(2), true, true);
			}
		}
			break;
		case R.id.img_why: {
			showDialog();
		}
			break;
		case R.id.prenatal_ask_chaodan: {
			if (ParamConfig.IS_REGISTER_USER) {
				MobclickAgent.onEvent(getActivity(), "115-B-scan");
				toFragment(AskQuestionFragment.newInstance(), true, true);
			} else {
				toFragment(UserLoginFragment.newInstance(2), true, true);
			}
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Shows a message dialog with one confirm button that has no listener, so the button only
	 * closes the dialog.
	 */
	private void showDialog()
	{
		CustomAcessDialog.Builder builder = new CustomAcessDialog.Builder(getActivity());
		builder.setMessage("\u60a8\u53ef\u4ee5\u901a\u8fc7\u62cd\u7167\u4e0a\u4f20B\u8d85\u5355\u5411\u533b\u751f\u54a8\u8be2\uff01");
		builder.setPositiveButton("\u786e\u8ba4",null);
		builder.create().show();
	}

	@Override
	public boolean onBackPress()
	{// 收起输入法
		// Closes the soft keyboard first so it does not stay open over the next fragment.
		UITool.closeInputMethodManager(getApplicationContext(),
				etReply.getApplicationWindowToken());
		// When type is empty, nStatus 0 gives "2" and any other phase gives "1"; for example,
		// phase 3 opens the list for type "1".
		if (isToTaskList) {
			if (TextUtils.isEmpty(strTaskType)) {
				if (nStatus == 0) {// 孕期为0为准爸爸
					strTaskType = "2";// 2 准爸爸 1，准妈妈
				} else {
					strTaskType = "1";
				}
			}
			MyTaskListFragment task = MyTaskListFragment.newInstance();
			task.setTaskInitData(strTaskType, nStatus, strBirthday);
			// This fragment is popped before the task list is pushed, so going back from the list
			// skips this screen.
			FragmentMrg.toBack(this);
			toFragment(task, true, true);
		} else {
			FragmentMrg.toBack(this);// 放回堆栈的上一个
		}
		// Returns true on both paths.
		return true;
	}

	/**
	 * @param what
	 *            指定的Http请求 id
	 * @param b
	 *            http请求返回的数据（byte[]）
	 * @param fromCache
	 *            数据是否是缓存
	 */
	@Override
	public void onSussece(int what, byte[] b, boolean fromCache)
	{
		// The progress dialog is closed for every id, including praise calls that never opened
		// one.
		closeProDialog();

		switch (what) {
		case 1:
			parseTaskDetail(b, fromCache);
			break;
		case 2:
			parseFinishTaskInfo(b, fromCache);
			break;
		case 3:
			parseLandlord(b, fromCache);
			break;
		case 4:
			parseImgSumit(b, fromCache);
			break;
		case 5:
			parsePraise(b, fromCache);
			break;
		case 6:
			parseTaskPraise(b, fromCache);
			break;
		default:
			break;
		}
	}

	/**
	 * 解析点赞该任务包
	 * @param b
	 * @param fromCache
	 */
	private void parseTaskPraise(byte[] b, boolean fromCache)
	{
		// On success, pointNum and isPointTask are updated from the server before the header is
		// redrawn through mHandler.
		try {
			ComveePacket packet = ComveePacket.fromJsonString(b);
			if (packet.getResultCode() == 1) {
				JSONObject jbody = (JSONObject) packet.getJSONObject("body");
				pointNum = jbody.optString("praiseNum");// 主贴的点赞数
				isPointTask = 1;
				mHandler.sendEmptyMessage(1); // 发送空消息
			} else {
				ComveeHttpErrorControl.parseError(getActivity(), packet);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 解析点赞的包
	 * @param b
	 * @param fromCache
	 */
	private void parsePraise(byte[] b, boolean fromCache)
	{
		try {
			// Cleared before parsing so a bad packet cannot leave reply praise blocked.
			isPriseLoading = false;
			ComveePacket packet = ComveePacket.fromJsonString(b);
			if (packet.getResultCode() == 1) {
				JSONObject jbody = (JSONObject) packet.getJSONObject("body");
				String praiseNum = jbody.optString("praiseNum");
				// plinfo is the same object held in mLists, so changing it here and calling
				// notifyDataSetChanged updates the visible row.
				if (plinfo != null) {
					plinfo.setTop_num(praiseNum);
					plinfo.setIs_point_this_fortum("1");
				}
				mAdapter.notifyDataSetChanged();
				showToast(packet.getResultMsg());
			} else {
				ComveeHttpErrorControl.parseError(getActivity(), packet);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析发帖给房主的数据包
	 * 
	 * @param b
	 * @param fromCache
	 * @return void
	 */
	private void parseLandlord(byte[] b, boolean fromCache)
	{
		try {
			ComveePacket packet = ComveePacket.fromJsonString(b);
			if (packet.getResultCode() == 1) {// 数据返回成功
				// On success the form returns to its empty state: text cleared, thumbnails
				// removed, photo row hidden and Reply disabled.
				listView.setSelection(0);// 重新加载第一项
				etReply.setText("");// 清空输入框
				layout_photo.setVisibility(View.GONE);// 隐藏输入法情况的按钮，（添加图片，img_content,提交）
				layoutImgContent.removeAllViews();

				btnReply.setBackgroundResource(R.drawable.btn_gray);// 按钮颜色
				btnReply.setTextColor(getResources().getColor(R.color.txt_gray));
				btnReply.setEnabled(false);

				// The cached detail response is removed before requestTaskDetail so the new reply
				// shows; the key must match how ComveeHttp stored it.
				showToast(packet.getResultMsg());
				// 删掉缓存
				ComveeHttp.clearCache(getApplicationContext(),
						UrlMrg.TASK_READ_GUIDE + strYcpk + nStatus
								+ strBirthday + strTaskId + strTaskType
								+ strStatus + strRmdTime);
				requestTaskDetail();// 重新获取任务详情
				// 收起输入法
				UITool.closeInputMethodManager(getApplicationContext(),
						etReply.getWindowToken());
			} else {
				ComveeHttpErrorControl.parseError(getActivity(), packet);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析完成任务的数据
	 * 
	 * @param b
	 * @param fromCache
	 * @return void
	 */
	private void parseFinishTaskInfo(byte[] b, boolean fromCache)
	{
		try {
			ComveePacket packet = ComveePacket.fromJsonString(b);
			// Marks the shared list item as finished and clears the homepage cache, so the list
			// and homepage show the new state after going back.
			if (packet.getResultCode() == 1) {
				if (mTaskInfo != null) {
					mTaskInfo.setnStatus(1);
				}

				// 删掉缓存
				ComveeHttp.clearCache(getApplicationContext(),
						UrlMrg.INDEX_HOMEPAGE + strYcpk + strBirthday + nStatus);
				// Leaves the screen through the same path as the back key, including the jump to
				// the task list when isToTaskList is set.
				onBackPress();
			} else {
				ComveeHttpErrorControl.parseError(getActivity(), packet);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析任务接口
	 * 
	 * @param b
	 * @param fromCache
	 * @return void
	 */
	private void parseTaskDetail(byte[] b, boolean fromCache)
	{
		try {
			ComveePacket packet = ComveePacket.fromJsonString(b);
			// Overwrites strTaskId and strStatus with the server's values, which later requests
			// and cache keys use.
			if (packet.getResultCode() == 1) {
				JSONObject jbody = (JSONObject) packet.getJSONObject("body");
				strStatus = jbody.optString("status");
				strFinishTime = jbody.optString("finishTime");
				strTaskId = jbody.optString("taskId");
				String strTitleName = jbody.optString("topic");
				mTitleBar.setTitle(strTitleName);
				linear.setVisibility(View.VISIBLE);

				JSONArray jsonArray = jbody.getJSONArray("list");
				int length = jsonArray.length();
				TaskItemInfo info;
				String title, content;
				// Only the first three guide entries are shown: entry 0 sets the name line, and
				// entries 1 and 2 set a title plus HTML content; any further entries are read but
				// not shown.
				for (int i = 0; i < length; i++) {
					JSONObject obj = jsonArray.getJSONObject(i);
					info = new TaskItemInfo();
					title = obj.optString("title");
					content = obj.optString("content");
					info.setStrTitle(title);
					info.setStrContent(content);
					if (i == 0) {
						tvPregName.setText(content);
					} else if (i == 1) {
						tvTaskTip.setText(title);
						tvtaskTipContent.setText(Html.fromHtml(
								StringUtil.modifySpecil(content)));
					} else if (i == 2) {
						tvTaskItem.setText(title);
						tvTaskItemContent.setText(Html.fromHtml(
								StringUtil.modifySpecil(content)));
					}
				}
				// 解析列表的数据
				JSONObject jObject = jbody.optJSONObject("taskFortum");
				// 判断主贴是否点赞
				pointNum = jObject.optString("point_num");
				// Drives the header praise style in mHandler and the duplicate check in onClick.
				isPointTask = jObject.optInt("is_point_this_task");// 0:未点赞
																	// 1:已点赞
				JSONArray jArray = jObject.optJSONArray("rows");
				int length1 = jArray.length();
				// An empty reply list shows tvTips in place of rows.
				if (length1 < 1) {
					tvTips.setVisibility(View.VISIBLE);
				} else {
					tvTips.setVisibility(View.GONE);
				}
				// The list is rebuilt from scratch each time, so replies already shown are never
				// duplicated after a refetch.
				mLists.clear();
				int tempHot = -1;
				PlanListInfo info2;
				for (int i = 0; i < length1; i++) {
					JSONObject item = jArray.optJSONObject(i);
					info2 = new PlanListInfo();
					String time = item.optString("fortum_time");
					// Drops the first five and last three characters of the timestamp; a
					// 19-character value keeps characters 5 through 15.
					time = time.substring(5, time.length() - 3);
					info2.setFortum_time(time);
					info2.setFortum_content(item.optString("fortum_content"));
					info2.setNickname(item.optString("nickname"));
					info2.setPhase(item.optString("phase"));
					info2.setPhotoUrl(item.optString("photoUrl"));
					// 是否已经点赞的处理
					info2.setTop_num(item.optString("top_num"));
					info2.setIs_point_this_fortum(item
							.optString("is_point_this_fortum"));
					info2.setFortum_id(item.optString("fortum_id"));
					// 区分热门与最新
					int isHot = item.optInt("is_hot");
					// Only the first row of each run of equal is_hot values keeps its value, so a
					// header is drawn where the group changes; for is_hot 1,1,0,0 the rows get
					// 1,-1,0,-1.
					if (tempHot == -1) {
						tempHot = isHot;
						info2.setIs_hot(isHot);
					} else if (tempHot == isHot) {
						info2.setIs_hot(-1);
					} else {
						info2.setIs_hot(isHot);
						tempHot = isHot;
					}
					// Image URLs are joined into one comma-separated string, and DoctorAdapter
					// splits it again.
					info2.imgList = "";
					JSONArray imgJson = item.getJSONArray("imgList");
					int size = imgJson.length();
					for (int j = 0; j < size; j++) {
						info2.imgList = info2.imgList
								+ imgJson.optJSONObject(j).optString("att_url")
								+ ",";
					}
					if (!TextUtils.isEmpty(info2.imgList)) {
						info2.imgList.substring(0, info2.imgList.length() - 1);
					}

					mLists.add(info2);
				}
				// Redraws the header praise button and the reply list from the new fields.
				mHandler.sendEmptyMessage(1); // 发送空消息
			} else {
				ComveeHttpErrorControl.parseError(getActivity(), packet);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析图片上传的后台包
	 * 
	 * @param b
	 * @param fromCache
	 * @return void
	 */
	private void parseImgSumit(byte[] b, boolean fromCache)
	{
		try {
			ComveePacket packet = ComveePacket.fromJsonString(b);
			// This upload endpoint reports success with result code 0; the other handlers here
			// check for 1.
			if (packet.getResultCode() == 0) {
				JSONArray mJsonArray = packet.getJSONArray("body");
				if (mJsonArray.length() > 0) {
					// Only the first entry's key is used as the image URL and is stored on the
					// thumbnail for getImgParams.
					String url = mJsonArray.getJSONObject(0).optString("key");
					showChangePhoto(tempImg, url);
				} else {
					showToast("\u4e0a\u4f20\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5\uff01");
				}
			} else {
				ComveeHttpErrorControl.parseError(getActivity(), packet);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFialed(int what, int errorCode)
	{
		// A failed praise request must clear isPriseLoading, or later reply praise taps would be
		// ignored.
		closeProDialog();
		isPriseLoading = false;
		ComveeHttpErrorControl.parseError(getActivity(), errorCode);
	}

	/**
	 * Rows react through listeners on their own child views, so row clicks do nothing here.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{}

	@Override
	public void onRefresh()
	{}

	@Override
	public void onLoadMore()
	{}

	private void toAddPhoto()
	{
		// Index 0 opens the camera and index 1 the gallery; the third item and outside taps fall
		// to default and only close the dialog.
		String[] items = new String[] { "\u62cd\u7167", "\u76f8\u518c", "\u53d6\u6d88" };
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				switch (which) {
				case 0:
					toCaramer();
					break;
				case 1:
					toPhoto();
					break;
				default:
					break;
				}
			}
		};
		AlertDialog.Builder buidler = new AlertDialog.Builder(getActivity());
		buidler.setItems(items, listener).setTitle("\u9009\u62e9\u65b9\u5f0f").create().show();
	}

	/**
	 * 相册返回的URL转化为ABSpath
	 * 
	 * @param uri
	 * @return
	 */
	private String getAbsoluteImageFromUri(Uri uri)
	{
		// Asks the content resolver for the file path column of the picked image.
		String[] proj = { MediaStore.Images.Media.DATA };
		if (getActivity().getContentResolver() != null) {
			Cursor cusor = getActivity().getContentResolver().query(uri, proj,
					null, null, null);
			if (cusor != null) {
				int columnIndex = cusor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cusor.moveToFirst();
				return cusor.getString(columnIndex);
			}
		}
		// Used when there is no resolver or the query returns no cursor.
		return uri.getPath();
	}

	/**
	 * 添加控件来显示图片
	 * 
	 * @param bitmap
	 * @param url
	 * @return void
	 */
	private final void showChangePhoto(Bitmap bitmap, String url)
	{
		// 处理图片
		final View view = View.inflate(getApplicationContext(),
				R.layout.layout_img, null);
		ImageView imgView = (ImageView) view.findViewById(R.id.img_photo_1);
		View btnClose = view.findViewById(R.id.btn_close_img_1);
		// The tag holds the uploaded URL, which getImgParams sends with the reply.
		view.setTag(url);
		imgView.setImageBitmap(bitmap);
		btnClose.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Removing the last thumbnail hides the photo row, and disables Reply again if the
				// text is empty.
				layoutImgContent.removeView(view);
				if (layoutImgContent.getChildCount() <= 0) {
					layout_photo.setVisibility(View.GONE);
					if (TextUtils.isEmpty(etReply.getText().toString())) {
						btnReply.setBackgroundResource(R.drawable.btn_gray);
						btnReply.setTextColor(getResources().getColor(
								R.color.txt_gray));
						btnReply.setEnabled(false);
					}
				}
			}
		});
		// Each thumbnail is an 85dp square converted to pixels for this device.
		int w = Util.dip2px(getApplicationContext(), 85);
		layoutImgContent.addView(view, w, w);
		// 这个按钮的颜色改变
		if (layoutImgContent.getChildCount() > 0) {
			// Only the first added photo opens the row and plays the animation; later photos just
			// add views.
			if (layout_photo.getVisibility() != View.VISIBLE) {
				btnReply.setBackgroundResource(R.drawable.button_green);
				btnReply.setTextColor(getResources().getColor(R.color.white));
				btnReply.setEnabled(true);

				int[] loc = new int[2];
				vBottom.getLocationInWindow(loc);
				layout_photo.setVisibility(View.VISIBLE);

				// The bottom bar starts offset by its current window Y position and slides back to
				// its place over 350 ms.
				TranslateAnimation anim = new TranslateAnimation(
						Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_SELF, 0,
						Animation.ABSOLUTE, loc[1], Animation.RELATIVE_TO_SELF,
						0);
				anim.setDuration(350);
				vBottom.startAnimation(anim);
			}

		}
	}

	/**
	 * 到系统相机选择
	 * 
	 * @return void
	 */
	private void toCaramer()
	{
		// Without external storage a toast is shown and the camera is not opened.
		if (!Util.SDCardExists()) {
			Toast.makeText(getApplicationContext(), "\u5b58\u50a8\u5361\u4e0d\u53ef\u7528\uff0c\u6682\u65e0\u6cd5\u5b8c\u6210\u62cd\u7167!",
					Toast.LENGTH_SHORT).show();
		} else {
			// The camera writes into a fixed file, so each capture overwrites the previous one;
			// the parent folder is created when the file is missing.
			File vFile = new File(ParamConfig.strImgPath + "/" + "head.png");
			if (!vFile.exists()) {
				File vDirPath = vFile.getParentFile();
				vDirPath.mkdirs();
			}
			Intent cameraIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(vFile));
			// Request code 0 means camera and code 1 means gallery in onActivityResult.
			startActivityForResult(cameraIntent, 0);
		}
	}

	/**
	 * 到系统相册选择
	 * 
	 * @return void
	 */
	private void toPhoto()
	{
		if (!Util.SDCardExists()) {
			Toast.makeText(getApplicationContext(), "\u5b58\u50a8\u5361\u4e0d\u53ef\u7528\uff0c\u6682\u65e0\u6cd5\u4ece\u76f8\u518c\u63d0\u53d6?",
					Toast.LENGTH_SHORT).show();
		} else {
			Intent galleryIntent = new Intent(Intent.ACTION_PICK, null);
			galleryIntent.setDataAndType(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			// Picks any image type from external media; the result arrives with request code 1.
			startActivityForResult(galleryIntent, 1);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Cancelled or failed results are ignored, and the superclass call is also skipped in that
		// case.
		if (resultCode == Activity.RESULT_OK) {
			Bitmap myBitmap = null;
			String imgPath;
			if (requestCode == 0) {
				try {
					// Reads the fixed camera file with 800 and 800 as size arguments, keeps the
					// bitmap for the preview, saves a copy and uploads that copy.
					myBitmap = BitmapUtil.getBitmapFromPath(ParamConfig.strImgPath
							+ "/" + "head.png", 800, 800);
					tempImg = myBitmap;
					// 保存到本地文件夹
					imgPath = com.zentavel.util.BitmapUtil.savePicBitmap(myBitmap);
					reqestImgSubmit(imgPath);
				} catch (Exception e) {
					e.printStackTrace();
					showToast("\u56fe\u7247\u9009\u62e9\u51fa\u9519");
				}
			} else if (requestCode == 1) {
				try {
					// Gallery results arrive as a content URI, which is turned into a file path
					// before decoding the same way as the camera path.
					Uri selectedImage = data.getData();
					String imgpath = getAbsoluteImageFromUri(selectedImage);
					myBitmap = BitmapUtil.getBitmapFromPath(imgpath, 800, 800);
					tempImg = myBitmap;
					// 保存到本地文件夹
					imgPath = com.zentavel.util.BitmapUtil.savePicBitmap(myBitmap);
					reqestImgSubmit(imgPath);
				} catch (Exception e) {
					e.printStackTrace();
					showToast("\u56fe\u7247\u9009\u62e9\u51fa\u9519");
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Binds mLists to reply rows using a ViewHolder; each row shows author, phase, text, time, an
	 * optional section title, up to three images and a praise count.
	 */
	class DoctorAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return mLists == null ? 0 : mLists.size();
		}

		@Override
		public Object getItem(int arg0)
		{
			return mLists.get(arg0);
		}

		@Override
		public long getItemId(int arg0)
		{
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2)
		{
			// The entry is read before the view is recycled, so its values replace every field
			// left over from the recycled row.
			PlanListInfo info = mLists.get(position);
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.item_taskdetail, null);
				holder = new ViewHolder();
				holder.tvTitle = (TextView) convertView
						.findViewById(R.id.tv_td_title);
				holder.ivPhoto = (ImageView) convertView
						.findViewById(R.id.iv_td_photo);
				holder.tvName = (TextView) convertView
						.findViewById(R.id.tv_td_name);
				holder.tvUp = (TextView) convertView
						.findViewById(R.id.tv_td_ding);
				holder.tvContent = (TextView) convertView
						.findViewById(R.id.tv_td_content);
				holder.tvTime = (TextView) convertView
						.findViewById(R.id.tv_td_time);
				holder.tvPrase = (TextView) convertView
						.findViewById(R.id.tv_td_prase);
				holder.imgLayout = (LinearLayout) convertView
						.findViewById(R.id.layout_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				holder.tvName.setText(info.getNickname());
				holder.tvPrase.setText(info.getPhase());
				holder.tvUp.setText(info.getTop_num());
				holder.tvContent.setText(info.getFortum_content());
				holder.tvTime.setText(info.getFortum_time());

				// 1 and 0 show two different section titles, and -1 from the grouping in
				// parseTaskDetail hides the title.
				if (info.getIs_hot() == 1) {
					holder.tvTitle.setVisibility(View.VISIBLE);
					holder.tvTitle.setText("\u70ed\u95e8\u8bc4\u8bba");
				} else if (info.getIs_hot() == 0) {
					holder.tvTitle.setVisibility(View.VISIBLE);
					holder.tvTitle.setText("\u6700\u65b0\u8bc4\u8bba");
				} else {// 普通评论
					holder.tvTitle.setVisibility(View.GONE);
				}
				
				MainActivity.IMG_LOADER.display(holder.ivPhoto,
						info.getPhotoUrl());
				int[] ivRes = new int[] { R.id.img0, R.id.img1, R.id.img2 };
				// split drops trailing empty parts, so the trailing comma from parseTaskDetail
				// adds no empty slot.
				if (!TextUtils.isEmpty(info.imgList)
						&& info.imgList.split(",").length > 0) {
					holder.imgLayout.setVisibility(View.VISIBLE);

					String[] str = info.imgList.split(",");
					for (int i = 0; i < ivRes.length; i++) {
						ImageView iv = (ImageView) holder.imgLayout
								.findViewById(ivRes[i]);
						// Slots past the number of URLs are hidden, so a row with two images shows
						// img0 and img1 only.
						if (i < str.length && !TextUtils.isEmpty(str[i])) {
							iv.setVisibility(View.VISIBLE);
							iv.setTag(R.id.tag_first, i);
							iv.setTag(R.id.tag_second, str);
							iv.setOnClickListener(mListener);
							MainActivity.mImageLoader.displayImage(str[i],
									iv,
									options);
						} else {
							iv.setVisibility(View.GONE);
						}
					}
				} else {
					holder.imgLayout.setVisibility(View.GONE);
				}

				// Any value other than "0", including "1" set by parsePraise, gives the
				// highlighted style.
				if (info.getIs_point_this_fortum().equals("0")) {// 未点赞
					holder.tvUp.setTextColor(getResources().getColor(
							R.color.txt_lightblack));
					holder.tvUp.setText(info.getTop_num() + "\u9876");
					holder.tvUp.setBackgroundResource(R.drawable.task_zan_bg);
				} else {// 已点赞
					holder.tvUp.setTextColor(getResources().getColor(
							R.color.txt_yellow));
					holder.tvUp.setText(info.getTop_num() + "\u9876");
					holder.tvUp.setBackgroundResource(R.drawable.task_zan_bg1);
				}
				// The row's PlanListInfo is stored on the praise view so the shared click listener
				// can find which reply was tapped.
				holder.tvUp.setTag(info);
				holder.tvUp.setOnClickListener(mListener);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		/**
		 * Holds the child views of one row so recycled rows skip repeated findViewById calls.
		 */
		class ViewHolder
		{
			public LinearLayout imgLayout;
			public TextView tvTitle, tvName, tvContent, tvTime, tvPrase, tvUp;
			public ImageView ivPhoto;
		}

		/**
		 * A single listener shared by all rows; it reads everything it needs from the tags on the
		 * clicked view.
		 */
		View.OnClickListener mListener = new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				switch (v.getId()) {
				case R.id.tv_td_ding:
					// Saved in the fragment field so parsePraise can update this row when the
					// response arrives.
					plinfo = (PlanListInfo) v.getTag();
					final boolean isPraiseShare = plinfo
							.getIs_point_this_fortum().equals("1");
					if (ParamConfig.IS_REGISTER_USER) {// 已登录
						if (isPraiseShare) {
							showToast("\u5df2\u8d5e\u8fc7\u4e86\uff01");
						} else {
							// While another reply praise is in flight, the tap is silently
							// dropped.
							if (!isPriseLoading)
								requestPraise(plinfo.getFortum_id());
						}
					} else {
						toFragment(UserLoginFragment.newInstance(2), true, true);
					}
					break;
				case R.id.img0:
				case R.id.img1:
				case R.id.img2: {
					// The tapped slot index and the full URL array come from the tags set in
					// getView and open the image pager at that index.
					int position = (Integer) v.getTag(R.id.tag_first);
					String[] img = (String[]) v.getTag(R.id.tag_second);
					ArrayList<String> list = new ArrayList<String>();
					for (String s : img) {
						list.add(s);
					}
					ImagePagerActivity.startActivity(getActivity(), list,
							position);
				}
					break;
				default:
					break;
				}
			}
		};

	}
}
