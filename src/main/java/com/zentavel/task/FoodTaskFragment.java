/*
 * Shows one task's guide content and its comment thread, and lets a registered user post a comment
 * with up to three uploaded photos, praise the task or a single comment, or mark the task
 * finished. A caller first passes the task through setVisitorInfo or setPushTaskInfo (and
 * setCacheNeedInfo); onCreateView then builds the header and list and sends the detail request.
 * Every request registers a numeric id with this fragment as listener, and onSussece routes the
 * response by that id to the matching parse method, which updates fields and lists and posts
 * handler message 1 to redraw. Photos go from the picker through onActivityResult to an upload,
 * and then to showChangePhoto, whose thumbnail tags later become the comment's image list.
 * Visitors who are not registered are sent to the login screen for every write action.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.zentavel.framework.BaseFragment;
import com.zentavel.framework.FragmentMrg;
import com.zentavel.http.ComveeHttp;
import com.zentavel.http.ComveeHttpErrorControl;
import com.zentavel.http.ComveePacket;
import com.zentavel.http.OnHttpListener;
import com.zentavel.imagelook.ImagePagerActivity;
import com.zentavel.login.UserLoginFragment;
import com.zentavel.model.PlanListInfo;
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
import java.util.Collections;
import java.util.LinkedList;

import org.chenai.util.BitmapUtil;
import org.chenai.util.Util;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 吃的任务
 * 
 */
public class FoodTaskFragment extends BaseFragment implements View.OnClickListener, OnHttpListener, XListView.IXListViewListener, AdapterView.OnItemClickListener {

    /**
     * Returns a fragment with no task set; setVisitorInfo or setPushTaskInfo must be called before
     * it is attached, because onAttach and init read strTaskId, nStatus, strBirthday and the read
     * flag.
     */
    public static FoodTaskFragment newInstance() {
        FoodTaskFragment instance = new FoodTaskFragment();

        return instance;
    }

    private TitleBarView mTitleBar;
    /**
     * strStatus and strTaskType go into the detail cache key built in parseLandlord;
     * parseTaskDetail overwrites strStatus and strTaskId with the server's values.
     */
    private String strStatus = "", strTaskType = "";
    private String strTaskId, strFinishTime;
    private Button btnAddPhoto;
    private Button btnReply;
    private EditText etReply;
    private View vBottom;
    /**
     * Guide entries as title/content pairs taken from the detail body's list; fillItemData renders
     * them into the list header.
     */
    private LinkedList<TaskItemInfo> mListHeadItems = new LinkedList<TaskItemInfo>();
    private LinearLayout layoutContent, layout_photo, layoutImgContent;

    private XListView listView;
    private DoctorAdapter mAdapter;
    /**
     * Phase value, sent as ycPhase for visitors and used in both the homepage and the detail cache
     * keys.
     */
    private int nStatus = 0;
    private TaskListInfo mTaskInfo;
    private String strBirthday = "";
    private boolean btnFlag = false;
    /**
     * strYcpk and strRmdTime are only used to build cache keys; strIsRead equal to "0" makes
     * onAttach mark the task as read.
     */
    private String strYcpk = "", strBabyName = "", strRmdTime = "", strIsRead = "";
    private Button tvZan;
    private TextView tvTips;
    /**
     * Comment rows that back DoctorAdapter; parseTaskDetail clears and refills them on every
     * detail response.
     */
    private LinkedList<PlanListInfo> mLists = new LinkedList<PlanListInfo>();
    /**
     * Allows only one comment-praise request at a time: requestPraise sets it, and parsePraise and
     * onFialed clear it.
     */
    private boolean isPriseLoading = false;
    /**
     * The comment row whose praise button was tapped last; parsePraise writes the new count and
     * praised flag into it.
     */
    private PlanListInfo plinfo = null;
    /**
     * Bitmap decoded in onActivityResult and kept until the upload response arrives, when
     * showChangePhoto shows it as the thumbnail.
     */
    private Bitmap tempImg;
    /**
     * pointNum is the task's praise count as text; isPointTask is 1 once the user has praised the
     * task and 0 before that.
     */
    private String pointNum = "0";
    private int isPointTask = 0;


    /**
     * Message 1 redraws the task praise button from pointNum and isPointTask and refreshes the
     * comment list; parseTaskDetail and parseTaskPraise send it after they update those fields.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (tvZan != null) {
                        findViewById(R.id.relative_center).setVisibility(View.VISIBLE);
                        // Example: isPointTask 0 with pointNum "12" shows "12" in light black with
                        // the plain icon; after a praise, the same count is shown in yellow with
                        // the alternate background and icon.
                        if (isPointTask == 0) {
                            tvZan.setTextColor(getResources()
                                    .getColor(R.color.txt_lightblack));
                            tvZan.setText(pointNum);
                            tvZan.setBackgroundResource(R.drawable.task_zan_bg);
                            Drawable img = getResources().getDrawable(R.drawable.task_zan);
                            // setCompoundDrawables draws nothing unless the drawable has bounds,
                            // so they are set to its minimum size.
                            img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                            tvZan.setCompoundDrawables(img, null, null, null);
                        } else {
                            tvZan.setTextColor(getResources()
                                    .getColor(R.color.txt_yellow));
                            tvZan.setText(pointNum);
                            tvZan.setBackgroundResource(R.drawable.task_zan_bg1);
                            Drawable img = getResources().getDrawable(R.drawable.task_zan1);
                            img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                            tvZan.setCompoundDrawables(img, null, null, null);

                        }
                    }
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * strYcpk becomes part of the cache keys cleared in onAttach, parseLandlord and
     * parseFinishTaskInfo.
     */
    public void setCacheNeedInfo(String strYcpk, String strBabyName) {
        this.strYcpk = strYcpk;
        this.strBabyName = strBabyName;
    }

    /**
     * Entry from the task list. The TaskListInfo reference is kept so that onAttach and
     * parseFinishTaskInfo change read state and status on the same object the caller holds.
     */
    public void setVisitorInfo(TaskListInfo info, int nStatus, String strBirthday, boolean flag) {
        this.mTaskInfo = info;
        this.nStatus = nStatus;
        this.strBirthday = strBirthday;
        this.btnFlag = flag;
        this.strTaskId = mTaskInfo.getStrTaskId();
        this.strStatus = mTaskInfo.getnStatus() + "";
        this.strTaskType = mTaskInfo.getStrType();
        this.strIsRead = mTaskInfo.getIsRead();
        String strTime = mTaskInfo.getStrRmdTime();
        // Converts the reminder time between the two date patterns for use in the detail cache
        // key; if parsing fails, strRmdTime keeps its previous value, which starts empty.
        if (!TextUtils.isEmpty(strTime)) {
            try {
                strRmdTime = TimeUtil.fomateTime("yyyy年MM月dd日", "yyyy-MM-dd", strTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Entry from a push, where only the task id is known. mTaskInfo stays null and strIsRead stays
     * empty, so onAttach skips read marking and parseFinishTaskInfo skips the status update.
     */
    public void setPushTaskInfo(String taskId, int nStatus, String strBirthday, boolean flag) {
        this.strTaskId = taskId;
        this.nStatus = nStatus;
        this.strBirthday = strBirthday;
        this.btnFlag = flag;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // For an unread task, marks it read locally and clears the homepage response cached under
        // the same key that parseFinishTaskInfo clears, so the next homepage request is not given
        // the old copy.
        if (!TextUtils.isEmpty(strIsRead) && strIsRead.equals("0")) {
            mTaskInfo.setIsRead("1");
            ComveeHttp.clearCache(getApplicationContext(), UrlMrg.INDEX_HOMEPAGE + strYcpk + strBirthday + nStatus);
        }
    }
    private DisplayImageOptions options;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Options for comment images in DoctorAdapter: a placeholder while loading, for an empty
        // URI and on failure, caching in memory and on disk, and EXACTLY scaling. fillItemData
        // builds its own options with EXACTLY_STRETCHED.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_defualt1)//
                .showImageForEmptyUri(R.drawable.img_defualt1)//
                .showImageOnFail(R.drawable.img_defualt1).cacheInMemory(true)//
                .cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY).build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.task_food, container, false);
        init();
        return mRoot;
    }

    /**
     * Wires the title bar, finish button, reply box and photo strip, then the list, and sends the
     * detail request last so the response finds every view it fills.
     */
    private void init() {
        mTitleBar = (TitleBarView) findViewById(R.id.layout_top);
        mTitleBar.setTitle("");
        mTitleBar.setLeftButton(R.drawable.button_back, 0, this);
        View vTaskOver = findViewById(R.id.task_over);
        vTaskOver.setOnClickListener(this);
        vBottom = findViewById(R.id.questionBouttom);
        btnAddPhoto = (Button) findViewById(R.id.btn_addphoto);
        btnAddPhoto.setOnClickListener(this);
        etReply = (EditText) findViewById(R.id.et_reply_edit);
        etReply.addTextChangedListener(textListener);
        btnReply = (Button) findViewById(R.id.btn_reply);
        // The reply button starts disabled; textListener and showChangePhoto enable it once there
        // is text or a photo.
        btnReply.setEnabled(false);
        btnReply.setOnClickListener(this);
        layout_photo = (LinearLayout) findViewById(R.id.layout_photo);
        // The photo strip stays hidden until the first uploaded photo arrives in showChangePhoto.
        layout_photo.setVisibility(View.GONE);
        layoutImgContent = (LinearLayout) findViewById(R.id.layout_img_content);

        listView = (XListView) findViewById(R.id.lv_doctor_taskdetail);
        // Pull-to-refresh and load-more stay off (onRefresh and onLoadMore are empty) because the
        // detail request loads the whole thread in one page.
        listView.setPullRefreshEnable(false);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(this);
        // The header is added before setAdapter, which older ListView versions require; it holds
        // the guide content, the task praise button and the empty-thread tip.
        listView.addHeaderView(createHead());
        initXListView();
        requestTaskDetail();// 获取任务详情
    }

    private void initXListView() {
        mAdapter = new DoctorAdapter();
        listView.setAdapter(mAdapter);
        listView.setPullLoadEnable(false);
    }

    private View createHead() {
        View headView = View.inflate(getActivity(), R.layout.taskdetail_list_head, null);
        layoutContent = (LinearLayout) headView.findViewById(R.id.layout_content);
        tvZan = (Button) headView.findViewById(R.id.btn_task_zan);
        tvZan.setOnClickListener(this);
        tvTips = (TextView) headView.findViewById(R.id.tv_tips);
        return headView;
    }

    // 获取任务详情
    private void requestTaskDetail() {
        showRequestProDialog();
        ComveeHttp http = new ComveeHttp(getApplicationContext(), UrlMrg.TASK_READ_GUIDE);
        http.setPostValueForKey("taskId", strTaskId);
        // Only visitors send their phase and birthday with the request.
        if (!ParamConfig.IS_REGISTER_USER) {
            http.setPostValueForKey("ycPhase", nStatus + "");
            http.setPostValueForKey("visitorBirthday", strBirthday);
        }
        // Page 1 with 10000 rows asks for the whole comment thread at once, which is why load-more
        // is disabled.
        http.setPostValueForKey("page", "1");
        http.setPostValueForKey("rows", "10000");
        // Listener id 1 makes onSussece route the response to parseTaskDetail; the other requests
        // use ids 2 to 6 the same way.
        http.setOnHttpListener(1, this);
        http.startAsynchronous();
    }

    // 完成任务提交
    private void submitTaskFinish() {
        // Without a task id the request is not sent and a toast is shown instead.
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

    // 楼主新建
    private void requestLandlord() {
        showSubmitProDialog();
        // Sends the comment text and the JSON list of uploaded photo URLs; the reply handler has
        // already checked that at least one of them exists. Id 3 routes to parseLandlord.
        ComveeHttp http = new ComveeHttp(getApplicationContext(), UrlMrg.TASK_MAKE_FORTUM);
        http.setPostValueForKey("taskId", strTaskId);
        http.setPostValueForKey("fortum_content", etReply.getText().toString());
        http.setPostValueForKey("imgList", getImgParams());
        http.setOnHttpListener(3, this);
        http.startAsynchronous();
    }

    /**
     * Builds imgList from the thumbnail tags set in showChangePhoto, in display order. Example:
     * two thumbnails tagged "u1" and "u2" give [{"attUrl":"u1"},{"attUrl":"u2"}]; no thumbnails
     * give an empty string.
     */
    private String getImgParams() {
        int len = layoutImgContent.getChildCount();
        if (len == 0) {
            return "";
        } else {
            JSONArray array = new JSONArray();
            try {
                for (int i = 0; i < len; i++) {
                    String url = layoutImgContent.getChildAt(i).getTag().toString();
                    JSONObject obj = new JSONObject();
                    obj.put("attUrl", url);
                    array.put(obj);
                }
            } catch (Exception e) {
                // 出错时返回已拼好的部分
                e.printStackTrace();
            }
            return array.toString();
        }

    }

    // 图片上传
    private void reqestImgSubmit(String imgPath) {
        // Uploads the saved file under the field "file"; the response (id 4) returns the stored
        // key that parseImgSumit uses as the photo URL.
        showProDialog("图片上传中，请稍候...");
        ComveeHttp http = new ComveeHttp(getApplicationContext(), UrlMrg.IMAGE_UPLOADER);
        http.setUploadFileForKey("file", imgPath);
        http.setPostValueForKey("platCode", "198");
        http.setOnHttpListener(4, this);
        http.startAsynchronous();
    }

    // 评论点赞
    private void requestPraise(String fortumId) {
        // Praises a single comment with praise_type 2. The loading flag stops further taps until
        // parsePraise or onFialed clears it.
        isPriseLoading = true;
        ComveeHttp http = new ComveeHttp(getApplicationContext(), UrlMrg.TASK_PRAISE);
        http.setPostValueForKey("taskId", strTaskId);
        http.setPostValueForKey("fortum_id", fortumId);
        http.setPostValueForKey("praise_type", "2");
        http.setOnHttpListener(5, this);
        http.startAsynchronous();
    }

    /**
     * Praises the task itself with praise_type 1 and an empty fortum_id, because no comment is
     * targeted; id 6 routes to parseTaskPraise.
     */
    private void requestTaskPraise(String fortumId) {
        ComveeHttp http = new ComveeHttp(getApplicationContext(), UrlMrg.TASK_PRAISE);
        http.setPostValueForKey("taskId", strTaskId);
        http.setPostValueForKey("fortum_id", fortumId);
        http.setPostValueForKey("praise_type", "1");
        http.setOnHttpListener(6, this);
        http.startAsynchronous();
    }

    /**
     * 输入内容变化时切换回复按钮状态
     */
    private TextWatcher textListener = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The button is enabled for any raw text, spaces included, or for any thumbnail.
            // onClick trims the text, so a reply of only spaces and no photos still gets the
            // "enter content" toast.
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
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_addphoto:// 添加照片
                // At most three thumbnails are allowed, which matches the three image slots in
                // each comment row in getView.
                if (layoutImgContent.getChildCount() >= 3) {
                    showToast("最多添加三张图片！");
                } else {
                    toAddPhoto();// 添加照片
                }
                break;
            case R.id.btn_reply:// 回复
                // Reply, finish and task praise all require a registered user; visitors are sent
                // to UserLoginFragment.
                if (ParamConfig.IS_REGISTER_USER) {
                    String str = etReply.getText().toString().trim();
                    if (str.length() < 1 && layoutImgContent.getChildCount() < 1) {
                        showToast("请输入您要回帖的内容！");
                    } else {
                        requestLandlord();// 楼主新建
                    }
                } else {
                    toFragment(UserLoginFragment.newInstance(2), true, true);
                }
                break;
            case R.id.btn_top_left:
                onBackPress();
                break;
            case R.id.task_over:
                // The analytics event is reported before the registration check, so taps by
                // visitors are counted too.
                MobclickAgent.onEvent(getActivity(), "114-Complete");
                if (ParamConfig.IS_REGISTER_USER) {
                    submitTaskFinish();// 完成任务
                } else {
                    toFragment(UserLoginFragment.newInstance(2), true, true);
                }
                break;
            case R.id.img_task_pic:
                // Both tags are set in fillItemData: the index of the tapped picture and the full
                // list of guide images, so the pager opens on that picture.
                int position = (Integer) v.getTag(R.id.tag_first);
                ArrayList<String> list = (ArrayList<String>) v.getTag(R.id.tag_second);
                ImagePagerActivity.startActivity(getActivity(), list, position);
                break;
            case R.id.btn_task_zan:
                // isPointTask is set to 1 before the request is sent, so a second tap while the
                // request is pending shows the already-praised toast; parseTaskPraise then sets
                // the real count.
                boolean isPraiseShare = isPointTask == 1 ? true : false;
                if (ParamConfig.IS_REGISTER_USER) {
                    if (isPraiseShare) {
                        showToast("已赞过了！");
                    } else {
                        isPointTask = 1;
                        requestTaskPraise("");
                    }
                } else {
                    toFragment(UserLoginFragment.newInstance(2), true, true);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public boolean onBackPress() {
        // The keyboard is closed before the fragment is popped so it does not stay open over the
        // previous screen.
        UITool.closeInputMethodManager(getApplicationContext(), etReply.getApplicationWindowToken());
        FragmentMrg.toBack(this);
        return true;
    }

    @Override
    public void onSussece(int what, byte[] b, boolean fromCache) {
        // Every response closes the progress dialog first, even for the praise requests that never
        // opened one.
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
     * On success, the body's praiseNum replaces pointNum and message 1 redraws the button; any
     * other result code goes to the shared error handler.
     */
    private void parseTaskPraise(byte[] b, boolean fromCache) {
        try {
            ComveePacket packet = ComveePacket.fromJsonString(b);
            if (packet.getResultCode() == 1) {
                pointNum = packet.getJSONObject("body").optString("praiseNum");
                isPointTask = 1;
                mHandler.sendEmptyMessage(1);
            } else {
                ComveeHttpErrorControl.parseError(getActivity(), packet);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parsePraise(byte[] b, boolean fromCache) {
        try {
            // The guard is cleared before parsing, so a malformed response still lets the user
            // praise again.
            isPriseLoading = false;
            ComveePacket packet = ComveePacket.fromJsonString(b);
            if (packet.getResultCode() == 1) {
                String praiseNum = packet.getJSONObject("body").optString("praiseNum");
                // plinfo is the tapped row; updating it and notifying the adapter redraws that row
                // with the new count in the yellow praised style.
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

    private void parseLandlord(byte[] b, boolean fromCache) {
        try {
            ComveePacket packet = ComveePacket.fromJsonString(b);
            if (packet.getResultCode() == 1) {
                // After a successful post the reply box is reset: list scrolled to top, text
                // cleared, thumbnails removed, strip hidden and reply button disabled.
                listView.setSelection(0);
                etReply.setText("");
                layout_photo.setVisibility(View.GONE);
                layoutImgContent.removeAllViews();
                btnReply.setBackgroundResource(R.drawable.btn_gray);
                btnReply.setTextColor(getResources().getColor(R.color.txt_gray));
                btnReply.setEnabled(false);
                showToast(packet.getResultMsg());
                // Clears the cached detail entry, keyed by the URL plus the task fields, then
                // requests the detail again so the new comment appears in the thread.
                ComveeHttp.clearCache(getApplicationContext(), UrlMrg.TASK_READ_GUIDE + strYcpk + nStatus + strBirthday
                        + strTaskId + strTaskType + strStatus + strRmdTime);
                requestTaskDetail();
                UITool.closeInputMethodManager(getApplicationContext(), etReply.getWindowToken());
            } else {
                ComveeHttpErrorControl.parseError(getActivity(), packet);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseFinishTaskInfo(byte[] b, boolean fromCache) {
        try {
            ComveePacket packet = ComveePacket.fromJsonString(b);
            // A finished task sets status 1 on the shared TaskListInfo, clears the homepage cache
            // (the same key as in onAttach) and leaves the screen.
            if (packet.getResultCode() == 1) {
                if (mTaskInfo != null) {
                    mTaskInfo.setnStatus(1);
                }
                ComveeHttp.clearCache(getApplicationContext(), UrlMrg.INDEX_HOMEPAGE + strYcpk + strBirthday + nStatus);
                onBackPress();
            } else {
                ComveeHttpErrorControl.parseError(getActivity(), packet);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseTaskDetail(byte[] b, boolean fromCache) {
        try {
            ComveePacket packet = ComveePacket.fromJsonString(b);
            if (packet.getResultCode() == 1) {
                mListHeadItems.clear();
                JSONObject jbody = packet.getJSONObject("body");
                // The server's status and taskId replace the values from setVisitorInfo or
                // setPushTaskInfo, so later cache keys in parseLandlord use them.
                strStatus = jbody.optString("status");
                strTaskId = jbody.optString("taskId");
                strFinishTime = jbody.optString("finishTime");
                String strTitleName = jbody.optString("topic");
                mTitleBar.setTitle(strTitleName);
                layoutContent.setVisibility(View.VISIBLE);
                // 标题
                JSONArray jsonArray = jbody.getJSONArray("list");
                int length = jsonArray.length();
                // Each entry becomes a title/content pair; entries titled "imgUrl" carry an image
                // URL as their content, and fillItemData shows them as pictures.
                for (int i = 0; i < length; i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    TaskItemInfo info = new TaskItemInfo();
                    info.setStrTitle(obj.optString("title"));// 小标题
                    info.setStrContent(obj.optString("content"));// 内容
                    mListHeadItems.add(info);
                }
                fillItemData(layoutContent, mListHeadItems);

                // taskFortum holds the task praise state and the comment rows. If it or its rows
                // array is missing, the dereference throws, the catch logs it, and message 1 is
                // not sent.
                JSONObject jobj = jbody.optJSONObject("taskFortum");
                pointNum = jobj.optString("point_num");
                isPointTask = jobj.optInt("is_point_this_task");
                // 蓝色提示文框
                JSONArray jArray = jobj.optJSONArray("rows");
                int length1 = jArray.length();
                // The tip is shown only when the thread has no comments.
                if (length1 < 1) {
                    tvTips.setVisibility(View.VISIBLE);
                } else {
                    tvTips.setVisibility(View.GONE);
                }
                mLists.clear();
                int isHot, tempHot = -1;
                for (int i = 0; i < length1; i++) {
                    JSONObject item = jArray.optJSONObject(i);
                    PlanListInfo info = new PlanListInfo();
                    String time = item.optString("fortum_time");
                    // Drops the first five and last three characters of the time, so a "yyyy-MM-dd
                    // HH:mm:ss" value becomes "MM-dd HH:mm". A value shorter than eight characters
                    // throws and stops the rest of the parse.
                    time = time.substring(5, time.length() - 3);
                    info.setFortum_time(time);
                    info.setFortum_content(item.optString("fortum_content"));
                    info.setNickname(item.optString("nickname"));
                    info.setPhase(item.optString("phase"));
                    info.setPhotoUrl(item.optString("photoUrl"));
                    info.setTop_num(item.optString("top_num"));
                    info.setIs_point_this_fortum(item.optString("is_point_this_fortum"));
                    info.setFortum_id(item.optString("fortum_id"));
                    // Only the first row of each run of equal is_hot values keeps its value, and
                    // the rest get -1. Example: rows with is_hot 1,1,0,0 become 1,-1,0,-1, so
                    // getView shows the hot heading above the first row and the newest heading
                    // above the third.
                    isHot = item.optInt("is_hot");
                    // 只在热门/最新分组的第一条保留分组标记，其余置为-1
                    if (tempHot == -1) {
                        tempHot = isHot;
                        info.setIs_hot(isHot);
                    } else {
                        if (tempHot == isHot) {
                            info.setIs_hot(-1);
                        } else {
                            info.setIs_hot(isHot);
                            tempHot = isHot;
                        }
                    }
                    // Image URLs are joined as "u1,u2,". The trailing comma does no harm, because
                    // String.split drops trailing empty strings, so getView sees exactly two URLs.
                    info.imgList = "";
                    JSONArray imgJson = item.getJSONArray("imgList");
                    for (int j = 0, size = imgJson.length(); j < size; j++) {
                        JSONObject imgobj = imgJson.optJSONObject(j);
                        info.imgList += imgobj.optString("att_url") + ",";
                    }
                    if (!TextUtils.isEmpty(info.imgList)) {
                        info.imgList.substring(0, info.imgList.length() - 1);
                    }
                    mLists.add(info);
                }
                // Posted only after mLists is complete, so the handler's notifyDataSetChanged
                // shows the whole thread together with the praise button state.
                mHandler.sendEmptyMessage(1);
            } else {
                ComveeHttpErrorControl.parseError(getActivity(), packet);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseImgSumit(byte[] b, boolean fromCache) {
        try {
            ComveePacket packet = ComveePacket.fromJsonString(b);
            // 图片服务器以0表示成功
            if (packet.getResultCode() == 0) {
                // Only the first element of the body is read; its key becomes the thumbnail's URL
                // tag, paired with the tempImg bitmap decoded before the upload.
                JSONArray mJsonArray = packet.getJSONArray("body");
                if (mJsonArray.length() > 0) {
                    JSONObject jobj = mJsonArray.getJSONObject(0);
                    String url = jobj.optString("key");
                    showChangePhoto(tempImg, url);
                } else {
                    showToast("上传失败，请重试！");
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
        // A failure on any request clears the praise guard so that another comment praise can be
        // tried.
        closeProDialog();
        isPriseLoading = false;
        ComveeHttpErrorControl.parseError(getActivity(), errorCode);
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

    /**
     * Renders mLists with one row per comment: an optional group heading, avatar, name, phase,
     * content, time, up to three images and a praise button.
     */
    class DoctorAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mLists == null ? 0 : mLists.size();
        }

        @Override
        public Object getItem(int position) {
            return mLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * One click listener shared by all rows, for the image slots and the praise buttons; it
         * reads everything it needs from the view tags set in getView.
         */
        View.OnClickListener mListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.img0:
                    case R.id.img1:
                    case R.id.img2:
                        int position = (Integer) v.getTag(R.id.tag_first);
                        // The String[] tag is the row's split image list; it is copied into an
                        // ArrayList for the pager, which opens at the tapped index.
                        String[] img = (String[]) v.getTag(R.id.tag_second);

                        ArrayList<String> list = new ArrayList<String>();
                        Collections.addAll(list, img);
                        ImagePagerActivity.startActivity(getActivity(), list, position);
                        break;
                    case R.id.tv_td_ding:
                        // The row's PlanListInfo is kept in plinfo so that parsePraise can update
                        // it. An already praised row gets a toast, and taps while another praise
                        // is loading are ignored.
                        plinfo = (PlanListInfo) v.getTag();
                        boolean isPraiseShare = plinfo.getIs_point_this_fortum().equals("1") ? true : false;
                        if (ParamConfig.IS_REGISTER_USER) {
                            if (isPraiseShare) {
                                showToast("已赞过了！");
                            } else {
                                if (!isPriseLoading) {
                                    requestPraise(plinfo.getFortum_id());
                                }
                            }
                        } else {
                            toFragment(UserLoginFragment.newInstance(2), true, true);
                        }
                        break;
                    default:
                        break;
                }

            }
        };

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PlanListInfo info = mLists.get(position);
            ViewHolder holder;
            // Rows are recycled: the ViewHolder is stored as the view's tag, so view lookups run
            // only when a row is first inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_taskdetail, null);
                holder = new ViewHolder();
                holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_td_title);
                holder.ivPhoto = (ImageView) convertView.findViewById(R.id.iv_td_photo);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_td_name);
                holder.tvUp = (TextView) convertView.findViewById(R.id.tv_td_ding);
                holder.tvContent = (TextView) convertView.findViewById(R.id.tv_td_content);
                holder.tvTime = (TextView) convertView.findViewById(R.id.tv_td_time);
                holder.tvPrase = (TextView) convertView.findViewById(R.id.tv_td_prase);
                holder.imgLayout = (LinearLayout) convertView.findViewById(R.id.layout_img);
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

                // is_hot 1 and 0 mark the first row of the hot and newest groups, as set in
                // parseTaskDetail; -1 hides the heading.
                if (info.getIs_hot() == 1) {
                    holder.tvTitle.setVisibility(View.VISIBLE);
                    holder.tvTitle.setText("热门评论");
                } else {
                    if (info.getIs_hot() == 0) {
                        holder.tvTitle.setVisibility(View.VISIBLE);
                        holder.tvTitle.setText("最新评论");
                    } else {
                        holder.tvTitle.setVisibility(View.GONE);
                    }
                }

                MainActivity.IMG_LOADER.display(holder.ivPhoto, info.getPhotoUrl());

                // There are three fixed slots: slot i shows URL i when it exists and is hidden
                // otherwise, so a recycled row never keeps images from an earlier comment.
                int[] ivRes = {R.id.img0, R.id.img1, R.id.img2};
                if (!TextUtils.isEmpty(info.imgList) && info.imgList.split(",").length > 0) {
                    holder.imgLayout.setVisibility(View.VISIBLE);
                    String[] str = info.imgList.split(",");
                    for (int i = 0; i < ivRes.length; i++) {
                        ImageView iv = (ImageView) holder.imgLayout.findViewById(ivRes[i]);
                        if (i < str.length && !TextUtils.isEmpty(str[i])) {
                            iv.setVisibility(View.VISIBLE);
                            // Each image stores its index and the whole URL array so the pager can
                            // open on the tapped image.
                            iv.setTag(R.id.tag_first, i);
                            iv.setTag(R.id.tag_second, str);
                            iv.setOnClickListener(mListener);
                            MainActivity.mImageLoader.displayImage(str[i], iv, options);
                        } else {
                            iv.setVisibility(View.GONE);
                        }
                    }
                } else {
                    holder.imgLayout.setVisibility(View.GONE);
                }
                // "0" means not yet praised and uses black text with the plain background; any
                // other value uses yellow. The count is rewritten with the suffix, replacing the
                // bare count set earlier.
                if (info.getIs_point_this_fortum().equals("0")) {
                    holder.tvUp.setTextColor(getResources().getColor(R.color.txt_lightblack));
                    holder.tvUp.setText(info.getTop_num() + "顶");
                    holder.tvUp.setBackgroundResource(R.drawable.task_zan_bg);
                } else {
                    holder.tvUp.setTextColor(getResources().getColor(R.color.txt_yellow));
                    holder.tvUp.setText(info.getTop_num() + "顶");
                    holder.tvUp.setBackgroundResource(R.drawable.task_zan_bg1);
                }
                // The row's info is put on the button so the shared listener knows which comment
                // was praised.
                holder.tvUp.setTag(info);
                holder.tvUp.setOnClickListener(mListener);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }

        class ViewHolder {
            public TextView tvTitle, tvUp, tvName, tvTime, tvContent, tvPrase;
            public ImageView ivPhoto;
            public LinearLayout imgLayout;
        }

    }

    /**
     * Rebuilds the guide inside the header: the first entry as a red centred heading, "imgUrl"
     * entries as tappable pictures and all others as HTML text. An empty list hides the layout.
     */
    private void fillItemData(LinearLayout layout, LinkedList<TaskItemInfo> list) {
        layout.removeAllViews();
        if (list.isEmpty()) {
            layout.setVisibility(View.GONE);
        } else {
            layout.setVisibility(View.VISIBLE);
        }
        int length = list.size();
        View view;
        TextView tvName, tvContent;
        ImageView tvImgPic;

        // The first pass collects every non-empty image URL in order, so any picture can open the
        // pager on the full set. Example: pictures a and b give a list of two, and tapping b opens
        // the pager at index 1.
        ArrayList<String> imgList = new ArrayList<String>();
        for (int i = 0; i < length; i++) {
            TaskItemInfo info = list.get(i);
            if (info.getStrTitle().equals("imgUrl") && !TextUtils.isEmpty(info.getStrContent())) {
                imgList.add(info.getStrContent());
            }
        }
        int imgIndex = 0;
        int imgListSize = imgList.size();
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_defualt1)//
                .showImageForEmptyUri(R.drawable.img_defualt1)//
                .showImageOnFail(R.drawable.img_defualt1).cacheInMemory(true)//
                .cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
        for (int i = 0; i < length; i++) {
            TaskItemInfo item = list.get(i);
            view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.task_food_item, null);
            tvName = (TextView) view.findViewById(R.id.tv_task_name);
            tvImgPic = (ImageView) view.findViewById(R.id.img_task_pic);
            tvContent = (TextView) view.findViewById(R.id.tv_task_content);

            // Entry 0 is always the heading, showing its content whatever its title is.
            if (i == 0) {
                tvName.setText(item.getStrContent());
                tvName.setTextColor(getResources().getColor(R.color.txt_red));
                tvName.setGravity(Gravity.CENTER);
                tvContent.setVisibility(View.GONE);
                tvImgPic.setVisibility(View.GONE);
                tvName.setVisibility(View.VISIBLE);
            } else {
                if (item.getStrTitle().equals("imgUrl")) {
                    tvContent.setVisibility(View.GONE);
                    tvName.setVisibility(View.GONE);
                    String strImgUrl = item.getStrContent();
                    if (!TextUtils.isEmpty(strImgUrl)) {
                        tvImgPic.setVisibility(View.VISIBLE);
                        // The case-insensitive lookup finds the picture's index because strImgUrl
                        // was added to imgList in the first pass.
                        for (int j = 0; j < imgListSize; j++) {
                            if (imgList.get(j).equalsIgnoreCase(strImgUrl)) {
                                imgIndex = j;
                                break;
                            }
                        }
                        tvImgPic.setTag(R.id.tag_first, imgIndex);
                        tvImgPic.setTag(R.id.tag_second, imgList);
                        // The fragment's own onClick handles these pictures under the img_task_pic
                        // case.
                        tvImgPic.setOnClickListener(this);
                        MainActivity.mImageLoader.displayImage(strImgUrl, tvImgPic, options);
                    } else {
                        tvImgPic.setVisibility(View.GONE);
                    }

                } else {
                    // The text is passed through StringUtil.modifyPopular and then rendered as
                    // HTML.
                    tvContent.setText(Html.fromHtml(StringUtil.modifyPopular(item.getStrContent())));
                    tvContent.setVisibility(View.VISIBLE);
                    tvImgPic.setVisibility(View.GONE);
                    tvName.setVisibility(View.GONE);
                }
            }

            layout.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    // 添加图片
    private void toAddPhoto() {
        // Index 0 opens the camera and 1 the gallery; "cancel" (index 2) has no case, so the
        // dialog simply closes.
        String[] items = new String[]{"拍照", "相册", "取消"};
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:// 拍照
                        toCaramer();
                        break;
                    case 1:// 相册
                        toPhoto();
                        break;
                }
            }
        };
        AlertDialog.Builder buidler = new AlertDialog.Builder(getActivity());
        buidler.setItems(items, listener).setTitle("选择方式").create().show();
    }

    /**
     * Resolves a gallery URI to a file path through the media DATA column; if there is no resolver
     * or the query returns no cursor, the URI's own path is used.
     */
    private String getAbsoluteImageFromUri(Uri uri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        if (getActivity().getContentResolver() != null) {
            Cursor cusor = this.getActivity().getContentResolver().query(uri, proj, null, null, null);
            if (cusor != null) {
                int columnIndex = cusor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cusor.moveToFirst();
                return cusor.getString(columnIndex);
            }
        }
        return uri.getPath();
    }

    /**
     * Adds an 85 dp square thumbnail tagged with the uploaded URL, which getImgParams reads later.
     * Its close button removes it, and once the last one is gone it hides the strip and disables
     * reply if there is no text.
     */
    private final void showChangePhoto(Bitmap bitmap, String url) {
        final View view = View.inflate(getApplicationContext(), R.layout.layout_img, null);
        ImageView imgView = (ImageView) view.findViewById(R.id.img_photo_1);
        View btnClose = view.findViewById(R.id.btn_close_img_1);
        view.setTag(url);
        imgView.setImageBitmap(bitmap);
        btnClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                layoutImgContent.removeView(view);
                if (layoutImgContent.getChildCount() <= 0) {
                    layout_photo.setVisibility(View.GONE);
                    if (TextUtils.isEmpty(etReply.getText().toString())) {
                        btnReply.setBackgroundResource(R.drawable.btn_gray);
                        btnReply.setTextColor(getResources().getColor(R.color.txt_gray));
                        btnReply.setEnabled(false);
                    }
                }
            }
        });
        int w = Util.dip2px(getApplicationContext(), 85);
        layoutImgContent.addView(view, w, w);
        // Only the first thumbnail, while the strip is still hidden, enables reply and animates
        // the bottom bar: it starts offset by its window y position and slides back to its layout
        // position over 350 ms as the strip appears.
        if (layoutImgContent.getChildCount() > 0 && layout_photo.getVisibility() != View.VISIBLE) {
            btnReply.setBackgroundResource(R.drawable.button_green);
            btnReply.setTextColor(getResources().getColor(R.color.white));
            btnReply.setEnabled(true);
            int[] loc = new int[2];
            vBottom.getLocationInWindow(loc);
            layout_photo.setVisibility(View.VISIBLE);
            TranslateAnimation anim = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.ABSOLUTE, loc[1],
                    TranslateAnimation.RELATIVE_TO_SELF, 0);
            anim.setDuration(350);
            vBottom.startAnimation(anim);
        }
    }

    /**
     * The camera writes to one fixed file under strImgPath, overwritten on each shot, after its
     * parent directories are created; onActivityResult reads the same path for request code 0.
     */
    private void toCaramer() {
        if (!Util.SDCardExists()) {
            Toast.makeText(getApplicationContext(), "存储卡不可用，暂无法完成拍照!", Toast.LENGTH_SHORT).show();
            return;
        } else {
            File vFile = new File(ParamConfig.strImgPath + "/" + "head" + ".png");
            if (!vFile.exists()) {
                File vDirPath = vFile.getParentFile();
                vDirPath.mkdirs();
            }

            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(vFile));
            startActivityForResult(cameraIntent, 0);
        }
    }

    /**
     * Opens the image picker with request code 1; onActivityResult takes the chosen URI from the
     * returned intent.
     */
    private void toPhoto() {
        if (!Util.SDCardExists()) {
            Toast.makeText(getApplicationContext(), "存储卡不可用，暂无法从相册提取?", Toast.LENGTH_SHORT).show();
            return;
        } else {
            Intent galleryIntent = new Intent(Intent.ACTION_PICK, null);
            galleryIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(galleryIntent, 1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than OK are ignored. Both sources are decoded with 800 and 800 as size
        // arguments, saved with the app's BitmapUtil and uploaded, and tempImg is kept for the
        // thumbnail.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 0) {// camera
                try {
                    tempImg = BitmapUtil.getBitmapFromPath(ParamConfig.strImgPath + "/" + "head" + ".png", 800, 800);
                    String imgPath = com.zentavel.util.BitmapUtil.savePicBitmap(tempImg);
                    reqestImgSubmit(imgPath);
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("图片选择出错");
                }
            } else {
                if (requestCode == 1) {// photo
                    try {
                        Uri vUri = data.getData();
                        tempImg = BitmapUtil.getBitmapFromPath(getAbsoluteImageFromUri(vUri), 800, 800);
                        String imgPath = com.zentavel.util.BitmapUtil.savePicBitmap(tempImg);
                        reqestImgSubmit(imgPath);
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast("图片选择出错");
                    }
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
