/*
 * Shows one question with its images, voice clip and answers, and lets the user answer, add to
 * their own question, accept an answer, favourite the question and share it. init builds the views
 * and fires requestQestionInfo with strQuesId, so the id must be set before the view is created.
 * Each request passes this fragment as listener with a numeric code, and onSussece uses that code
 * to pick a parser: 1 load, 2 reply, 3 add, 4 accept, 5 state check, 6 favourite. parseAskInfo
 * fills the header, the fields isSelfQues, nQuesState and nLeaveNum, and the share texts in
 * ParamConfig. It then rebuilds mListItems, which AnswerAdapter draws row by row. A successful
 * reply, add or accept reloads the whole question, and the image pager pages through imgUrls,
 * which holds only the URLs drawn as real images.
 */
package com.zentavel.ask;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.zentavel.MainActivity;
import com.zentavel.framework.BaseFragment;
import com.zentavel.framework.FragmentMrg;
import com.zentavel.http.ComveeHttp;
import com.zentavel.http.ComveeHttpErrorControl;
import com.zentavel.http.ComveePacket;
import com.zentavel.http.OnHttpListener;
import com.zentavel.imagelook.ImagePagerActivity;
import com.zentavel.login.UserLoginFragment;
import com.zentavel.model.QuestionInfo;
import com.zentavel.model.VoiceInfo;
import com.zentavel.tool.ParamConfig;
import com.zentavel.tool.SettingAppMrg;
import com.zentavel.tool.SettingMrg;
import com.zentavel.tool.UrlMrg;
import com.zentavel.util.ShareUtil;
import com.zentavel.util.UITool;
import com.zentavel.voice.MediaPlayerUtils;
import com.zentavel.voice.PlayImageView;
import com.zentavel.weibo.ShareContentCustomizeCallback;
import com.zentavel.widget.TitleBarView;
import com.dravaRia.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the HTTP listener for every request it starts and as the click listener for the title
 * bar, header and bottom bar. As ShareContentCustomizeCallback, onShare is reached through
 * askInstance, which is handed to ShareUtil.showShare.
 */
public class AskDetailFragment extends BaseFragment implements OnHttpListener, View.OnClickListener,
        AdapterView.OnItemClickListener, ShareContentCustomizeCallback
{
    private TitleBarView mTitleBar;
    private ListView lvQuesList = null;
    /**
     * Play icon of the question's own voice clip; fillQuesVoice switches it between play and stop.
     */
    private PlayImageView ivQuesPlay = null;
    private AnswerAdapter mAdapter = null;
    /**
     * Built in onCreate, which runs before onCreateView, so it exists by the time fillImg or
     * fillContinueImg passes it to the image loader.
     */
    private DisplayImageOptions options = null;

    private View vQuestionTop = null; // 问题提问内容块
    private ImageView imgAskPhoto = null; // 提问用户头像
    private TextView tvPrase = null; // 回答数后面时间和地址中间阶段
    private TextView tvAskContent = null; // 问题提问内容
    private TextView tvAskName = null; // 提问用户昵称
    private TextView tvAskTime = null; // 问题提问时间
    private TextView tvAskFrom = null; // 问题提问地址
    private LinearLayout imgLayout = null; // 问题提问图片容器

    /**
     * Question voice block; fillQuesVoice stores mQuesVois in its tag so onClick can read the clip
     * list back from the clicked view.
     */
    private View vQuesMedia = null;
    /**
     * Shows the length string of the first question clip only.
     */
    private TextView tvTime = null;

    /**
     * Starts disabled; textListener enables it as soon as the input holds any text.
     */
    private Button btnReply = null;

    /**
     * One ThemeData per answer, in server order. parseAskInfo rebuilds it, AnswerAdapter reads it
     * by position, and toAccept and mListener index it with the position stored in a button tag.
     */
    private LinkedList<ThemeData> mListItems = new LinkedList<ThemeData>();

    /**
     * Footer text view. getView makes it visible with a notice when it draws an answer whose
     * isAdviserAnswer is "1", and nothing in this class hides it again.
     */
    private TextView tView = null;
    /**
     * Static, so it keeps the fragment most recently made by newInstance; the share button passes
     * it to ShareUtil.showShare as the share callback.
     */
    private static AskDetailFragment askInstance = null;
    /**
     * Optional caller object; when it is set, a successful reply raises its reply count by one.
     */
    private QuestionInfo mQuestionInfo = null;

    /**
     * Filled by parseAskInfo and sent as quesDescribe with the favourite request; it is null if
     * the user favourites before the first load returns.
     */
    private String strAskContent = null; // 问题提问内容
    /**
     * Text captured by answerQestionCommit and sent by submitQuestionAdd or requestReply;
     * parseAskInfoForResh also reuses it when it calls requestReply.
     */
    private String strAnsContent = "";

    /**
     * Key sent with every request. If neither setter runs before onCreateView, the first load goes
     * out with this empty string.
     */
    private String strQuesId = ""; // 问题ID
    private EditText edtAnswer; // 问题回答编辑内容块
    /**
     * Set by parseAskInfo and always false for guests. It chooses between adding to the question
     * and replying, shows the accept and reply buttons in rows, and lets the owner see private
     * question images.
     */
    private boolean isSelfQues; // 是否是自己提出问题

    /**
     * Cleared at the start of each load, then refilled with question images first and follow-up
     * images after them, answer by answer.
     */
    private ArrayList<String> imgUrls = new ArrayList<String>(); // 显示图片网址列表
    private ArrayList<VoiceInfo> mQuesVois = new ArrayList<VoiceInfo>();
    private String strAskUid = ""; // 问题提出者ID
    private int isCollectShare = 0; // 用户是否已收藏该问题，0为未收藏，1为已收藏
    /**
     * Read when a reply button is tapped on an adviser answer; below 1 only a toast is shown.
     */
    private int nLeaveNum = 0; // 剩余追问次数
    /**
     * Besides 2, which hides the answer bar and both row buttons, the value 1 hides only the
     * accept button in getView.
     */
    private int nQuesState; // 问题状态，2为已结束

    /**
     * Records the new instance in askInstance; the caller must then call setQuestionInfo or
     * setQeustionId before the view is created.
     */
    public static AskDetailFragment newInstance()
    {
        AskDetailFragment instance = new AskDetailFragment();
        askInstance = instance;
        return instance;
    }

    /**
     * Keeps the object so parseAskReply can update its reply count, and takes the question id from
     * it; a null argument throws NullPointerException.
     */
    public void setQuestionInfo(QuestionInfo questionInfo)
    {
        this.mQuestionInfo = questionInfo;
        strQuesId = questionInfo.getAskQuestionId();
    }

    /**
     * 支持只有问题id跳转到本界面情况
     */
    public void setQeustionId(String id)
    {
        // Leaves mQuestionInfo as it is, so when only the id is known no outside reply count is
        // raised after a reply.
        strQuesId = id;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Built once per fragment and shared by the question and follow-up image slots, so they
        // use one placeholder and the same caching and scaling.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_defualt1) // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.img_defualt1) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.img_defualt1) // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
                .imageScaleType(ImageScaleType.EXACTLY)
                .build(); // 创建配置过得DisplayImageOption对象
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // init looks up its views right away, so the layout is inflated and stored first.
        mRoot = inflater.inflate(R.layout.searchanswer2, container, false);
        init();
        return mRoot;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Drops the parsed answers and releases the shared media player, so a clip started here
        // does not keep playing after the view is gone.
        mListItems.clear();
        MediaPlayerUtils.getInstance(getApplicationContext()).releasePlayer();
    }

    /**
     * Wires every view first and sends the load request last, so each view that parseAskInfo
     * touches, including linearAnsLayout, already exists when the reply arrives.
     */
    private void init()
    {
        // ShareSDK must be initialised before the share button in a row can open the share menu.
        ShareSDK.initSDK(getApplicationContext());
        mTitleBar = (TitleBarView) findViewById(R.id.layout_top);
        mTitleBar.setTitle("问题正文");
        mTitleBar.setLeftButton(R.drawable.button_back, 0, this);
        // The right button starts blank; parseAskInfo sets its favourite label once isCollectShare
        // is known.
        mTitleBar.setRightButtonText("", this);
        // These calls reconfigure the loader shared through MainActivity, so later avatar loads
        // anywhere use this placeholder.
        MainActivity.IMG_LOADER.configLoadingImage(R.drawable.default_head2);
        MainActivity.IMG_LOADER.configLoadfailImage(R.drawable.default_head2);

        lvQuesList = (ListView) findViewById(R.id.list);

        // The header holds the question itself; its views are kept in fields and filled by
        // parseAskInfo. The adapter does not count it, so the positions that getView receives are
        // indexes into mListItems.
        View header = LayoutInflater.from(getApplicationContext()).inflate(R.layout.questiontop2, null);
        vQuestionTop = header.findViewById(R.id.question_top);
        imgAskPhoto = (ImageView) header.findViewById(R.id.img_photo);
        tvPrase = (TextView) header.findViewById(R.id.tv_prase);
        tvAskContent = (TextView) header.findViewById(R.id.tv_ask_content);
        tvAskName = (TextView) header.findViewById(R.id.tv_ask_name);
        tvAskTime = (TextView) header.findViewById(R.id.tv_ask_time);
        tvAskFrom = (TextView) header.findViewById(R.id.tv_ask_from);
        imgLayout = (LinearLayout) header.findViewById(R.id.layout_img_content);
        vQuesMedia = header.findViewById(R.id.relative_media);
        vQuesMedia.setOnClickListener(this);
        // Stays hidden until fillQuesVoice finds at least one question clip.
        vQuesMedia.setVisibility(View.GONE);
        ivQuesPlay = (PlayImageView) header.findViewById(R.id.img_media_start);
        ivQuesPlay.setOnClickListener(this);
        tvTime = (TextView) header.findViewById(R.id.tv_media_time);

        // Header and footer are added before setAdapter; older ListView versions reject
        // addHeaderView once an adapter is set.
        lvQuesList.addHeaderView(header);
        View footer = LayoutInflater.from(getApplicationContext()).inflate(R.layout.question_foot_text, null);
        tView = (TextView) footer.findViewById(R.id.tv_footText);
        lvQuesList.addFooterView(footer);
        mAdapter = new AnswerAdapter(getApplicationContext());
        lvQuesList.setAdapter(mAdapter);
        lvQuesList.setOnItemClickListener(this);

        // Bottom bar with the input box and submit button; parseAskInfo hides it for the owner and
        // for a question in state 2.
        linearAnsLayout = (View) findViewById(R.id.questionBouttom);
        edtAnswer = (EditText) findViewById(R.id.et_question_edit);
        edtAnswer.addTextChangedListener(textListener);

        btnReply = (Button) findViewById(R.id.btn_question_commit);
        // Stays disabled until textListener sees text, so an empty submit cannot be tapped.
        btnReply.setEnabled(false);
        btnReply.setOnClickListener(this);
        requestQestionInfo();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Redraws the rows from the current mListItems, including each clip's play icon.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.relative_media: // 音频
            {
                // The tag is mQuesVois, set by fillQuesVoice, and the block is visible only when
                // that list has an entry, so get(0) exists. Only the first clip is played;
                // mHandler receives the player's messages and redraws the icons.
                ArrayList<VoiceInfo> list = (ArrayList<VoiceInfo>) v.getTag();
                MediaPlayerUtils.getInstance(getApplicationContext()).playNetVoice(list.get(0).getAttUrl(),
                                                                                   list.get(0),
                                                                                   mHandler);
            }
                break;
            case R.id.btn_top_left: // 返回键
            {
                // Closes the keyboard before leaving so it does not stay open over the previous
                // screen.
                UITool.closeInputMethodManager(getApplicationContext(), edtAnswer.getWindowToken());
                onBackPress();
            }
                break;
            // Guests are sent to login. Otherwise the state and label flip before the request is
            // sent, and parseFav flips them back if the server refuses. For example, 0 becomes 1
            // with the favourited label, and a result code other than 1 restores 0. The request
            // carries no state value of its own.
            case R.id.btn_top_right: {
                // 判断是否是已注册用户
                if (!ParamConfig.IS_REGISTER_USER)
                {
                    toFragment(UserLoginFragment.newInstance(2), true, true);
                }
                else
                {
                    if (isCollectShare == 1)
                    {
                        /** 如果已经收藏，置isCollectShare为0,显示为否 */
                        isCollectShare = 0;
                        mTitleBar.setRightButton("收藏", R.drawable.icon_star, this);
                    }
                    else
                    {
                        /** 如果未收藏，置isCollectShare为1 */
                        isCollectShare = 1;
                        mTitleBar.setRightButton("已收藏", R.drawable.icon_star, this);
                    }
                    requestFavInfo();
                }
            }
                break;
            case R.id.btn_question_commit: // 提交回答及提交补充
            {
                // Closes the keyboard first. A guest's text is cleared before the login screen
                // opens, so nothing typed as a guest is sent later.
                UITool.closeInputMethodManager(getApplicationContext(), edtAnswer.getApplicationWindowToken());
                // 判断是否是已注册用户
                if (!ParamConfig.IS_REGISTER_USER)
                {
                    edtAnswer.setText("");
                    toFragment(UserLoginFragment.newInstance(2), true, true);
                }
                else
                {
                    answerQestionCommit();
                }
            }
                break;
            // The tag is the image URL. The first case-insensitive match in imgUrls gives the
            // pager's start page, and index 0 is used if nothing matches; with imgUrls [a, b, c],
            // tapping b opens the pager on the second image.
            case R.id.img0:
            case R.id.img1:
            case R.id.img2: {
                // 放大点击返回的图片
                String url = v.getTag().toString();
                int imgIndex = 0;
                int length = imgUrls.size();
                for (int i = 0; i < length; i++)
                {
                    if (imgUrls.get(i).equalsIgnoreCase(url))
                    {
                        imgIndex = i;
                        break;
                    }
                }

                ImagePagerActivity.startActivity(getActivity(), imgUrls, imgIndex);
            }
                break;
            default:
                break;
        }
    }

    /**
     * Sends nothing for empty text or more than 500 characters; a 501-character answer only shows
     * a toast. Length counts UTF-16 units. The owner's text goes out as an addition (code 3) and
     * anyone else's as a reply (code 2).
     */
    private void answerQestionCommit()
    {
        strAnsContent = edtAnswer.getText().toString();
        if (TextUtils.isEmpty(strAnsContent))
        {
            showToast("请输入您要回答的内容!");
        }
        else if (strAnsContent.length() > 500)
        {
            showToast("您输入的内容已超过500字，请重新输入！");
        }
        else
        {
            if (isSelfQues)
            {
                submitQuestionAdd();
            }
            else
            {
                requestReply();
            }
        }
    }

    /**
     * 提交用户收藏的id
     */
    private void requestFavInfo()
    {
        // Sends the question id, its text and the session id as fromUid, with code 6. The new
        // favourite state itself is not part of the request.
        ComveeHttp http = new ComveeHttp(getApplicationContext(), UrlMrg.ASK_QUESTION_FAV);
        http.setPostValueForKey("qid", strQuesId);
        http.setPostValueForKey("quesDescribe", strAskContent);
        http.setPostValueForKey("fromUid", SettingMrg.getSessionId(mContext));
        http.setOnHttpListener(6, this);
        http.startAsynchronous();
    }

    /**
     * Fetches the same question data as requestQestionInfo but under code 5 and without a progress
     * dialog; its parser only checks the question state and then sends the stored reply.
     */
    private void requestQestionInfoForResh()
    {
        ComveeHttp http = new ComveeHttp(getApplicationContext(), UrlMrg.ASK_QUESTION_INFO);
        http.setPostValueForKey("questionId", strQuesId);
        http.setOnHttpListener(5, this);
        http.startAsynchronous();
    }

    /**
     * 获取问题详细信息
     */
    private void requestQestionInfo()
    {
        // The dialog is closed in onSussece or onFialed, whichever the request ends in.
        showRequestProDialog();
        ComveeHttp http = new ComveeHttp(getApplicationContext(), UrlMrg.ASK_QUESTION_INFO);
        http.setPostValueForKey("questionId", strQuesId);
        http.setOnHttpListener(1, this);
        http.startAsynchronous();
    }

    /**
     * 提交问题补充
     */
    private void submitQuestionAdd()
    {
        // Unlike requestReply, no progress dialog is shown for an addition.
        ComveeHttp http = new ComveeHttp(getApplicationContext(), UrlMrg.ASK_QUESTION_ADD);
        http.setPostValueForKey("qid", strQuesId);
        http.setPostValueForKey("quesAddInfo", strAnsContent);
        http.setOnHttpListener(3, this);
        http.startAsynchronous();
    }

    /**
     * 提交回答
     */
    private void requestReply()
    {
        // Code 2; the stored strAnsContent is the text sent.
        showSubmitProDialog();
        ComveeHttp http = new ComveeHttp(getApplicationContext(), UrlMrg.ASK_QUESTION_REPLY);
        http.setPostValueForKey("questionId", strQuesId);
        http.setPostValueForKey("answerContents", strAnsContent);
        http.setOnHttpListener(2, this);
        http.startAsynchronous();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Puts question image i into slot i of img0, img1 and img2. Flag "0", or the viewer owning the
     * question, shows the real image: its URL joins imgUrls and a tap opens the pager. Flag "1"
     * for another viewer shows the private placeholder with no click listener, and any other flag
     * leaves the slot as it was. For flags ["0", "1"] seen by another user, img0 shows the
     * picture, img1 the placeholder, and imgUrls gains only the first URL.
     */
    private void fillImg(ComveePacket packet)
    {
        int[] ivRes = {R.id.img0, R.id.img1, R.id.img2};
        try
        {
            // optJSONArray returns null when imgList is missing; the length call then throws, the
            // catch swallows it, and the image slots stay as they were.
            JSONArray imgArray = packet.getJSONObject("body").optJSONArray("imgList");
            int len = imgArray.length();
            if (len != 0)
            {
                for (int i = 0; i < len; i++)
                {
                    JSONObject obj = imgArray.getJSONObject(i);
                    final String url = obj.optString("attUrl");
                    final String isPrivate = obj.optString("isPrivate");
                    // 自己可以看到读取的图片
                    if (!isPrivate.equals("0") && !isSelfQues)
                    {
                        if (isPrivate.equals("1"))
                        {
                            ImageView iv = (ImageView) imgLayout.findViewById(ivRes[i]);
                            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            iv.setImageResource(R.drawable.private_img);
                            imgLayout.setVisibility(View.VISIBLE);
                            iv.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        final String imgUrl = url;
                        imgUrls.add(imgUrl);
                        ImageView iv = (ImageView) imgLayout.findViewById(ivRes[i]);
                        imgLayout.setVisibility(View.VISIBLE);
                        iv.setOnClickListener(AskDetailFragment.this);
                        iv.setTag(imgUrl);
                        iv.setVisibility(View.VISIBLE);
                        MainActivity.mImageLoader.displayImage(imgUrl, iv, options);
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Runs after each load and from mHandler. The block's tag is the clip list the click handler
     * plays, and the icon follows isPlaying on the first VoiceInfo, the same object handed to
     * playNetVoice.
     */
    private void fillQuesVoice()
    {
        if (mQuesVois.isEmpty())
        {
            vQuesMedia.setVisibility(View.GONE);
        }
        else
        {
            vQuesMedia.setVisibility(View.VISIBLE);
            vQuesMedia.setTag(mQuesVois);
            tvTime.setText(mQuesVois.get(0).getVoiceLength());
            if (mQuesVois.get(0).isPlaying())
            {
                ivQuesPlay.play();
            }
            else
            {
                ivQuesPlay.stop();
            }
        }
    }

    /**
     * Result code 1 means success; any other code goes to the error control. The adapter is
     * refreshed in both cases unless an exception ends the parse first, because the refresh sits
     * inside the try.
     */
    private void parseAskInfo(byte[] b, boolean fromCaChe)
    {
        try
        {
            ComveePacket packet = ComveePacket.fromJsonString(b);

            if (packet.getResultCode() == 1)
            {
                JSONObject jbody = packet.getJSONObject("body");
                // Cleared before fillImg and the follow-up loop refill it, so the pager order is
                // question images first, then follow-up images in answer order.
                imgUrls.clear(); // 保证图片浏览的url集合不包含上次集合的元素

                nLeaveNum = jbody.optInt("nLeaveNum");

                // Share texts go into static ParamConfig fields read later by onShare and the row
                // share button, replacing those of any question loaded earlier.
                ParamConfig.strWeiXinMsg = jbody.optString("weixinShare");
                ParamConfig.strSmsMsg = jbody.optString("shortShare");
                ParamConfig.strWeiboMsg = jbody.optString("weiboShare");
                ParamConfig.strFriendMsg = jbody.optString("friendShare");

                JSONObject jsonObjs = jbody.getJSONObject("question");

                strAskContent = jsonObjs.optString("questionInfo");
                String strAskName = jsonObjs.optString("nickName");
                String strAskTime = jsonObjs.optString("askTime");

                // The server's favourite state replaces any toggle made locally.
                isCollectShare = jsonObjs.optInt("isCollectQues");
                String strFrom = jsonObjs.optString("from");
                String strReplyNum = jsonObjs.optString("replyNum");
                String askerPhotoUrl = jsonObjs.optString("photoUrl");
                nQuesState = jsonObjs.optInt("questionState");
                // Both ids are trimmed before they are compared, so stray spaces on either side do
                // not break the owner check.
                strAskUid = jsonObjs.optString("askUid").trim();
                String prase = jsonObjs.optString("phase");

                /* 判断是否本人提问的问题 */
                if (ParamConfig.IS_REGISTER_USER)
                {
                    isSelfQues = strAskUid.equals(SettingMrg.getSessionId(getApplicationContext()).trim());
                }
                else /* 游客不能是自己问的问题 */
                {
                    isSelfQues = false;
                }

                // Owners get no answer bar; anyone else sees it unless the state check below hides
                // it.
                if (!isSelfQues)
                {
                    linearAnsLayout.setVisibility(View.VISIBLE);
                }
                else
                {
                    linearAnsLayout.setVisibility(View.GONE);
                }

                // The label shown here is the one onClick flips when the star is tapped.
                if (isCollectShare == 1)
                {
                    mTitleBar.setRightButton("已收藏", R.drawable.icon_star, this);
                }
                else
                {
                    mTitleBar.setRightButton("收藏", R.drawable.icon_star, this);
                }

                vQuestionTop.setVisibility(View.VISIBLE);
                MainActivity.IMG_LOADER.display(imgAskPhoto, askerPhotoUrl);
                tvAskContent.setText(strAskContent);
                tvAskName.setText(strAskName);
                tvAskTime.setText(strReplyNum + "个回答" + "   " + strAskTime);
                tvAskFrom.setText(strFrom);
                tvPrase.setText(prase);

                fillImg(packet);

                // Runs after the ownership branch, so a question in state 2 hides the bar for
                // everyone.
                if (nQuesState == 2)
                {
                    /* 问题结束 */
                    linearAnsLayout.setVisibility(View.GONE);
                }

                if (mQuesVois != null)
                {
                    mQuesVois.clear();
                }

                /* 获取提问语音 */
                JSONArray quesVoiArray = jsonObjs.optJSONArray("voiceList");
                int quesVoiSize = quesVoiArray.length();
                for (int i = 0; i < quesVoiSize; i++)
                {
                    VoiceInfo vInfo = new VoiceInfo();
                    JSONObject voiItem = quesVoiArray.optJSONObject(i);
                    vInfo.setAttUrl(voiItem.optString("attUrl"));
                    vInfo.setVoiceLength(voiItem.optString("voiceLength"));
                    // Each fresh load starts every clip as not playing, so all play icons begin
                    // stopped.
                    vInfo.setPlaying(false);
                    mQuesVois.add(vInfo);
                }
                fillQuesVoice();

                // getJSONArray throws if answers is missing, which ends the parse with the old
                // rows still in mListItems.
                JSONArray jsonThemeArray = jbody.getJSONArray("answers");

                if (mListItems != null)
                {
                    // Cleared so a reload replaces the rows instead of appending a second copy.
                    mListItems.clear();
                }

                for (int i = 0; i < jsonThemeArray.length(); i++)
                {
                    ThemeData themeData = new ThemeData();
                    JSONObject obj = jsonThemeArray.getJSONObject(i);

                    themeData.answerUserPhotoUrl = obj.optString("photoUrl"); // 头像----
                    themeData.isAccept = obj.optString("isAccept"); // 是否是被接受回答
                    themeData.isAdviserAnswer = obj.optString("isAdviserAnswer"); // 是否是专家回答
                    themeData.answerContents = obj.optString("ansContent"); // 回答内容
                    themeData.answerTime = obj.optString("ansTime"); // 时间
                    themeData.answerFrom = obj.optString("origin"); // 地址
                    themeData.answerID = obj.optString("replyId"); // 回答ID
                    themeData.answerNickName = obj.optString("answerNickName"); // 回答用户昵称
                    themeData.ansUserId = obj.optString("userId"); // 回答用户ID
                    themeData.phase = obj.optString("phase"); // 阶段

                    /* 回答语音列表 */
                    themeData.mAnsVoiLists = new ArrayList<VoiceInfo>();

                    // voiceAttachList must be present on each answer, and continueList below as
                    // well; a missing one throws and ends the parse partway through the answers.
                    JSONArray ansVoiArray = obj.optJSONArray("voiceAttachList");
                    for (int j = 0; j < ansVoiArray.length(); j++)
                    {
                        JSONObject voiAnsObj = ansVoiArray.optJSONObject(j);
                        VoiceInfo vInfo = new VoiceInfo();
                        vInfo.setAttUrl(voiAnsObj.optString("attUrl"));
                        vInfo.setVoiceLength(voiAnsObj.optString("voiceLength"));
                        vInfo.setPlaying(false);
                        themeData.mAnsVoiLists.add(vInfo);
                    }

                    themeData.mContinueListItems = new ArrayList<ContinueList>();
                    JSONArray itemArray = obj.getJSONArray("continueList");
                    for (int j = 0; j < itemArray.length(); j++)
                    {
                        JSONObject itemObj = itemArray.getJSONObject(j);
                        ContinueList item = new ContinueList();
                        item.ansContent = itemObj.optString("ansContent");
                        item.ansTime = itemObj.optString("ansTime");
                        item.ansFrom = itemObj.optString("ansFrom");
                        item.nickName = itemObj.optString("nickName");
                        item.userId = itemObj.optString("userId");
                        item.photoUrl = itemObj.optString("photoUrl");
                        item.quesType = itemObj.optString("quesType");
                        item.phase = itemObj.optString("phase");

                        JSONArray contVoiArray = itemObj.optJSONArray("voiceAttachList");
                        item.mConVoiLists = new ArrayList<VoiceInfo>();
                        for (int k = 0; k < contVoiArray.length(); k++)
                        {
                            JSONObject contVoiItem = contVoiArray.optJSONObject(k);
                            VoiceInfo vInfo = new VoiceInfo();
                            vInfo.setAttUrl(contVoiItem.optString("attUrl"));
                            vInfo.setVoiceLength(contVoiItem.optString("voiceLength"));
                            vInfo.setPlaying(false);
                            item.mConVoiLists.add(vInfo);
                        }

                        JSONArray imgArray = itemObj.optJSONArray("attachList");
                        item.mImgListItems = new ArrayList<String>();
                        int len = imgArray.length();
                        if (len != 0)
                        {
                            // This local name hides the field: here it means the follow-up's
                            // author is the current user, not the question's owner, and no guest
                            // check is made.
                            boolean isSelfQues = item.userId.equals(SettingMrg.getSessionId(getApplicationContext())
                                    .trim());
                            for (int k = 0; k < len; k++)
                            {
                                JSONObject objImg = imgArray.getJSONObject(k);
                                final String url = objImg.optString("attUrl");
                                // The item keeps the flags of all its images, joined with
                                // commas in image order, and fillContinueImg reads the flag for
                                // each slot.
                                String imgPrivate = objImg.optString("isPrivate");
                                // After three images flagged 0, 1 and 0 the field reads "0,1,0";
                                // with no images it stays null.
                                item.isPrivate = (k == 0) ? imgPrivate : item.isPrivate + "," + imgPrivate;

                                // Only images the viewer may open go into imgUrls, while
                                // mImgListItems keeps every URL so its indexes line up with the
                                // flags in isPrivate.
                                if (imgPrivate.equals("0") || isSelfQues)
                                {
                                    imgUrls.add(url);
                                }

                                item.mImgListItems.add(url);
                            }
                        }
                        themeData.mContinueListItems.add(item);
                    }
                    // addLast keeps the rows in the order the server sent them.
                    mListItems.addLast(themeData);
                }

            }
            else
            {
                ComveeHttpErrorControl.parseError(getActivity(), packet);
            }
            mAdapter.notifyDataSetChanged();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 解析提交回答的返回结果
     */
    private void parseAskReply(byte[] b, boolean fromCache)
    {
        try
        {
            ComveePacket packet = ComveePacket.fromJsonString(b);

            if (packet.getResultCode() == 1)
            {
                // Shows the server's message, counts an analytics event, reloads the question and
                // clears the input. The caller's reply count is then raised, for example "3"
                // becomes "4". A count that is not a number throws inside the try, after the
                // reload and clearing have already run.
                showToast(packet.getResultMsg());

                /** 友盟统计回答次数 */
                MobclickAgent.onEvent(mContext, "206-Answer");

                requestQestionInfo();
                edtAnswer.setText("");
                if (mQuestionInfo != null)
                {
                    mQuestionInfo.setAskReplyNum((Integer.valueOf(mQuestionInfo.getAskReplyNum()) + 1) + "");
                }
            }
            else
            {
                ComveeHttpErrorControl.parseError(getActivity(), packet);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    // 回答已被接受
    private void parseAnswerAccept(byte[] b)
    {
        try
        {
            // On success, reloads the question so each answer's isAccept flag and the question
            // state come fresh from the server.
            ComveePacket packet = ComveePacket.fromJsonString(b);

            if (packet.getResultCode() == 1)
            {
                showToast(packet.getResultMsg());

                /* 友盟统计回答被接受次数 */
                MobclickAgent.onEvent(mContext, "207-AnswerAccept");

                requestQestionInfo();
            }
            else
            {
                ComveeHttpErrorControl.parseError(getActivity(), packet);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onSussece(int what, byte[] b, boolean fromCache)
    {
        // The dialog is closed for every code, including the requests that never opened one.
        closeProDialog();
        switch (what)
        {
            case 1:
                parseAskInfo(b, fromCache);
                break;
            case 2:
                parseAskReply(b, fromCache);
                break;
            case 3:
                parseAskQuestionAdd(b, fromCache);
                break;
            case 4:
                parseAnswerAccept(b);
                break;
            case 5:
                parseAskInfoForResh(b, fromCache);
                break;
            case 6:
                parseFav(b, fromCache);
                break;
            default:
                break;
        }
    }

    /**
     * Only a refused result reverts the state. For example, a tap that set 1 is turned back to 0
     * with the plain favourite label, then the error is reported.
     */
    private void parseFav(byte[] b, boolean fromCache)
    {
        try
        {
            ComveePacket packet = ComveePacket.fromJsonString(b);
            if (packet.getResultCode() == 1)
            {
                showToast(packet.getResultMsg());
            }
            else
            {
                /** 收藏操作失败，恢复原来的收藏状态 */
                if (isCollectShare == 1)
                {
                    isCollectShare = 0;
                    mTitleBar.setRightButton("收藏", R.drawable.icon_star, this);
                }
                else
                {
                    isCollectShare = 1;
                    mTitleBar.setRightButton("已收藏", R.drawable.icon_star, this);
                }

                ComveeHttpErrorControl.parseError(getActivity(), packet);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void parseAskQuestionAdd(byte[] b, boolean fromCache)
    {
        try
        {
            ComveePacket packet = ComveePacket.fromJsonString(b);
            if (packet.getResultCode() == 1)
            {
                // Calls ComveeHttp.clearCache for UrlMrg.USER_CENTER before reloading this
                // question and clearing the input.
                ComveeHttp.clearCache(getApplicationContext(), UrlMrg.USER_CENTER);
                requestQestionInfo();
                edtAnswer.setText("");
            }
            else
            {
                ComveeHttpErrorControl.parseError(getActivity(), packet);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Code 5 handler: a question in state 2 gets a toast and loses its answer bar, and nothing is
     * sent; any other state sends the stored reply through requestReply.
     */
    private void parseAskInfoForResh(byte[] b, boolean fromCache)
    {
        try
        {
            ComveePacket packet = ComveePacket.fromJsonString(b);
            if (packet.getResultCode() == 1)
            {
                JSONObject jbody = packet.getJSONObject("body");
                JSONObject jsonObjs = jbody.getJSONObject("question");
                nQuesState = jsonObjs.optInt("questionState");
                if (nQuesState == 2)
                {
                    /* 问题结束 */
                    showToast("问题已关闭，无法回答！");
                    linearAnsLayout.setVisibility(View.GONE);
                }
                else
                {
                    requestReply();
                }
            }
            else
            {
                ComveeHttpErrorControl.parseError(getActivity(), packet);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onFialed(int what, int errorCode)
    {
        // Closes any dialog and lets the error control report the failure by its error code; no
        // parser runs.
        closeProDialog();
        ComveeHttpErrorControl.parseError(getActivity(), errorCode);
    }

    /**
     * AnswerAdapter marks every row disabled, so taps go to the buttons inside a row rather than
     * here.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
    }

    // 接受回答
    private void toAccept(int position)
    {
        // The position comes from the accept button's tag and indexes mListItems, so the answer id
        // sent is that row's answerID; the reply comes back as code 4.
        showSubmitProDialog();
        ComveeHttp http = new ComveeHttp(getApplicationContext(), UrlMrg.ASK_ANSWER_ACCEPT);
        http.setPostValueForKey("questionId", strQuesId);
        http.setPostValueForKey("answerId", mListItems.get(position).answerID);
        http.setOnHttpListener(4, this);
        http.startAsynchronous();
    }

    // 填充问题补充列表
    private void fillMyselfItemData(LinearLayout layout, LinkedList<QuestionAdd> list)
    {
        // Rebuilds the container from the list. Every item except the last gets a separator
        // drawable under its time, so three items give two separators.
        layout.removeAllViews();
        if (list.isEmpty())
        {
            layout.setVisibility(View.GONE);
        }
        else
        {
            layout.setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < list.size(); i++)
        {
            QuestionAdd item = list.get(i);

            View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.questionlist_item, null);
            TextView tvAnswerName = (TextView) view.findViewById(R.id.tv_answer_name);
            TextView tvAnswerContent = (TextView) view.findViewById(R.id.tv_answer_content);
            TextView tvAnswerTime = (TextView) view.findViewById(R.id.tv_answer_time);

            tvAnswerName.setText("问题补充：");
            tvAnswerContent.setText(item.quesAddInfo);
            tvAnswerTime.setText(item.insDate);
            if (i != list.size() - 1)
            {
                tvAnswerTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.line);
            }
            layout.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Draws one row per entry in mListItems; item ids are simply the positions.
     */
    class AnswerAdapter extends BaseAdapter
    {
        private LayoutInflater mInflater;

        public AnswerAdapter(Context context)
        {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount()
        {
            return mListItems.size();
        }

        @Override
        public Object getItem(int position)
        {
            return mListItems.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        /**
         * Rows are not clickable themselves; only the views inside them react.
         */
        @Override
        public boolean isEnabled(int position)
        {
            // 列表项本身不可点击
            return false;
        }

        /**
         * Handles an answer's own voice block: its tag is the answer's clip list, and only the
         * first clip is played.
         */
        View.OnClickListener mAnsListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                switch (v.getId())
                {
                    case R.id.relative_media: // 音频
                    {
                        ArrayList<VoiceInfo> list = (ArrayList<VoiceInfo>) v.getTag();
                        MediaPlayerUtils.getInstance(mContext).playNetVoice(list.get(0).getAttUrl(),
                                                                            list.get(0),
                                                                            mHandler);
                    }
                        break;
                    default:
                        break;
                }
            }
        };

        /**
         * Shared by the accept, reply and share buttons, follow-up voice blocks and follow-up
         * images; buttons carry their row position as an Integer tag set in getView.
         */
        View.OnClickListener mListener = new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                int position;
                switch (v.getId())
                {
                    case R.id.relative_media: // 音频
                    {
                        ArrayList<VoiceInfo> list = (ArrayList<VoiceInfo>) v.getTag();
                        MediaPlayerUtils.getInstance(mContext).playNetVoice(list.get(0).getAttUrl(),
                                                                            list.get(0),
                                                                            mHandler);
                    }
                        break;
                    case R.id.btn_accept:
                        position = Integer.parseInt(v.getTag().toString());
                        // Only the owner's accept button triggers a request; getView also shows
                        // the button only to the owner.
                        if (isSelfQues)
                        {
                            /** 当看自己面板时才可以接受回答 */
                            toAccept(position);
                        }
                        break;
                    // Adviser answers need at least one follow-up left: with nLeaveNum at 0 and
                    // isAdviserAnswer "1" only a toast appears. Any other answer opens
                    // ReplyFragment whatever nLeaveNum is.
                    case R.id.btn_reply:

                        position = Integer.parseInt(v.getTag().toString());

                        /** 判断是否是专家回答 */
                        if (mListItems.get(position).isAdviserAnswer.equals("1"))
                        {
                            if (nLeaveNum < 1)
                            {
                                /* 剩余追问次数等于0 */
                                showToast("亲，您的追问次数已用完了哦！");
                            }
                            else
                            {
                                ReplyFragment reply = ReplyFragment.newInstance();
                                reply.setReplyInfo(mListItems.get(position).answerID,
                                                   strQuesId,
                                                   mListItems.get(position).answerNickName,
                                                   mListItems.get(position).isAdviserAnswer,
                                                   nLeaveNum);
                                toFragment(reply, true, true);
                            }
                        }
                        else
                        {
                            ReplyFragment reply = ReplyFragment.newInstance();
                            reply.setReplyInfo(mListItems.get(position).answerID,
                                               strQuesId,
                                               mListItems.get(position).answerNickName,
                                               mListItems.get(position).isAdviserAnswer,
                                               nLeaveNum);
                            toFragment(reply, true, true);
                        }
                        break;
                    case R.id.img_share: {
                        // Guests go to login; others get the share sheet with the weibo text and
                        // the image from the app config, and askInstance lets onShare adjust the
                        // content per platform.
                        if (!ParamConfig.IS_REGISTER_USER)
                        {
                            toFragment(UserLoginFragment.newInstance(2),
                                       true,
                                       true);
                        }
                        else
                        {
                            ShareUtil.showShare(getApplicationContext(), false, null, ParamConfig.strWeiboMsg, SettingAppMrg.getConfig(getApplicationContext(),
                                                                                                                                      "weiboImage"), askInstance);
                        }
                    }
                        break;
                    case R.id.img0:
                    case R.id.img1:
                    // Looks the URL up in imgUrls, which holds question images before follow-up
                    // images, so a follow-up image opens at its place after them; with two
                    // question images the first follow-up image opens at index 2.
                    case R.id.img2: {
                        // 放大点击返回的图片
                        String url = v.getTag().toString();
                        int imgIndex = 0;
                        int length = imgUrls.size();
                        for (int i = 0; i < length; i++)
                        {
                            if (imgUrls.get(i).equalsIgnoreCase(url))
                            {
                                imgIndex = i;
                                break;
                            }
                        }
                        ImagePagerActivity.startActivity(getActivity(), imgUrls, imgIndex);
                    }
                        break;
                    default:
                        break;
                }
            }
        };

        /**
         * Caches the row's view lookups in the row's tag so a recycled view skips findViewById.
         */
        class ViewHolder
        {
            public ImageView imgPhoto;
            public TextView tvAnswerContent;
            public TextView tvAnswerName;
            public TextView tvAnswerTime;
            public TextView tvAnswerFrom;
            public TextView tvBestAnswer;
            public ImageView imgShare;
            public TextView tvPhase;

            public LinearLayout layoutContent;
            public View btnAccpet;
            public View btnReply;

            public RelativeLayout relaLayout;
            public PlayImageView imgPlay;
            public TextView tvTime;
        }

        /**
         * A recycled view keeps the previous row's state, so each piece that can differ (phase,
         * buttons, badge, photo, voice) is set in both branches, and the tags and listeners are
         * set again for the new position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ThemeData info = mListItems.get(position);

            ViewHolder holder;
            if (convertView == null)
            {
                convertView = mInflater.inflate(R.layout.questionlist2, null);

                holder = new ViewHolder();
                holder.imgPhoto = (ImageView) convertView.findViewById(R.id.img_photo);
                holder.tvAnswerContent = (TextView) convertView.findViewById(R.id.tv_answer_content);
                holder.tvAnswerTime = (TextView) convertView.findViewById(R.id.tv_answer_time);
                holder.tvAnswerFrom = (TextView) convertView.findViewById(R.id.tv_answer_from);
                holder.tvAnswerName = (TextView) convertView.findViewById(R.id.tv_answer_name);
                holder.tvBestAnswer = (TextView) convertView.findViewById(R.id.best_answer);
                holder.btnAccpet = convertView.findViewById(R.id.btn_accept);
                holder.btnReply = convertView.findViewById(R.id.btn_reply);
                holder.layoutContent = (LinearLayout) convertView.findViewById(R.id.layout_content);
                holder.imgShare = (ImageView) convertView.findViewById(R.id.img_share);
                holder.relaLayout = (RelativeLayout) convertView.findViewById(R.id.relative_media);
                holder.imgPlay = (PlayImageView) convertView.findViewById(R.id.img_media_start);
                holder.tvTime = (TextView) convertView.findViewById(R.id.tv_media_time);
                holder.tvPhase = (TextView) convertView.findViewById(R.id.tv_phase);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            try
            {
                /* 阶段控制 */
                if (TextUtils.isEmpty(info.phase))
                {
                    holder.tvPhase.setVisibility(View.GONE);
                }
                else
                {
                    holder.tvPhase.setVisibility(View.VISIBLE);
                    holder.tvPhase.setText(info.phase);
                }

                holder.btnAccpet.setTag(position);
                holder.btnReply.setTag(position);

                holder.imgShare.setTag(position);
                holder.layoutContent.setTag(position);

                holder.btnAccpet.setOnClickListener(mListener);
                holder.btnReply.setOnClickListener(mListener);

                holder.imgShare.setOnClickListener(mListener);
                // The owner sees both buttons before the state check. For example, an owner
                // viewing state 1 keeps only the reply button, and in state 2 neither button
                // shows.
                if (isSelfQues)
                {
                    holder.btnAccpet.setVisibility(View.VISIBLE);
                    holder.btnReply.setVisibility(View.VISIBLE);
                }
                else
                {
                    holder.btnAccpet.setVisibility(View.GONE);
                    holder.btnReply.setVisibility(View.GONE);
                }

                if (nQuesState == 1)
                {
                    holder.btnAccpet.setVisibility(View.GONE);
                }
                else if (nQuesState == 2)
                {
                    holder.btnAccpet.setVisibility(View.GONE);
                    holder.btnReply.setVisibility(View.GONE);
                }

                // Rebuilds the follow-up views for this answer on every bind, since the container
                // may hold another row's children.
                this.fillItemData(holder.layoutContent, info.mContinueListItems, info.answerNickName);

                // Adviser answers get a badge next to the name and make the footer notice visible.
                if (info.isAdviserAnswer.equals("1"))
                {
                    holder.tvAnswerName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.myimageexpert, 0);
                    tView.setVisibility(View.VISIBLE);
                    tView.setText("母婴乐园提供的所有咨询服务仅为建议，不能作为您诊疗的依据。具体诊疗请前往医院在医生指导下进行，谢谢！");
                }
                else
                {
                    holder.tvAnswerName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }

                // The tag keeps the raw isAccept string next to the star drawable shown for "1".
                holder.tvBestAnswer.setTag(info.isAccept);
                if (info.isAccept.equals("1"))
                {
                    holder.tvBestAnswer.setCompoundDrawablesWithIntrinsicBounds(R.drawable.questionimagetrue, 0, 0, 0);
                }
                else
                {
                    holder.tvBestAnswer.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }

                holder.tvAnswerContent.setText(info.answerContents);
                holder.tvAnswerName.setText(info.answerNickName);
                holder.tvAnswerTime.setText(info.answerTime);
                holder.tvAnswerFrom.setText(info.answerFrom);
                // An empty photo URL shows the default avatar instead of calling the loader.
                if (!TextUtils.isEmpty(info.answerUserPhotoUrl))
                {
                    MainActivity.IMG_LOADER.display(holder.imgPhoto, info.answerUserPhotoUrl);
                }
                else
                {
                    holder.imgPhoto.setImageResource(R.drawable.default_head2);
                }

                ArrayList<VoiceInfo> list = info.mAnsVoiLists;
                if (!list.isEmpty())
                {
                    holder.relaLayout.setVisibility(View.VISIBLE);
                    holder.tvTime.setText(list.get(0).getVoiceLength());
                    // Only the first clip is shown and played; its icon follows that VoiceInfo's
                    // isPlaying, which mHandler's refresh re-reads.
                    holder.relaLayout.setOnClickListener(mAnsListener);
                    holder.relaLayout.setTag(list);
                    if (list.get(0).isPlaying())
                    {
                        holder.imgPlay.play();
                    }
                    else
                    {
                        holder.imgPlay.stop();
                    }
                }
                else
                {
                    // 将语音部分隐藏起来，防止复用的view错乱显示
                    holder.relaLayout.setVisibility(View.GONE);
                }

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return convertView;
        }

        /**
         * Empties the container and inflates one view per follow-up, since the same container
         * serves whatever row is bound. Each follow-up's voice block, phase, name, text, images,
         * time and origin are filled, and a divider line is shown between items but not after the
         * last.
         */
        private void fillItemData(LinearLayout layout, List<ContinueList> list, String strAnsNickName)
        {
            layout.removeAllViews();
            if (list.isEmpty())
            {
                layout.setVisibility(View.GONE);
            }
            else
            {
                layout.setVisibility(View.VISIBLE);
            }
            for (int i = 0; i < list.size(); i++)
            {
                ContinueList item = list.get(i);

                View view = mInflater.inflate(R.layout.questionlist_item, null);
                layout.addView(view);
                TextView tvAnswerName = (TextView) view.findViewById(R.id.tv_answer_name);
                TextView tvAnswerContent = (TextView) view.findViewById(R.id.tv_answer_content);
                LinearLayout linearImg = (LinearLayout) view.findViewById(R.id.layout_img_content);
                TextView tvAnswerTime = (TextView) view.findViewById(R.id.tv_answer_time);
                TextView tvAnswerFrom = (TextView) view.findViewById(R.id.tv_answer_from);
                View vLine = view.findViewById(R.id.v_line);

                View vlayoutMedia = view.findViewById(R.id.relative_media);
                PlayImageView ivPlay = (PlayImageView) view.findViewById(R.id.img_media_start);
                TextView tvMediaTime = (TextView) view.findViewById(R.id.tv_media_time);
                TextView tvPhase = (TextView) view.findViewById(R.id.tv_phase);

                ArrayList<VoiceInfo> voiceList = item.mConVoiLists;
                if (!voiceList.isEmpty())
                {
                    vlayoutMedia.setVisibility(View.VISIBLE);
                    tvMediaTime.setText(voiceList.get(0).getVoiceLength());
                    // mListener's relative_media case reads this tag and plays the first follow-up
                    // clip.
                    vlayoutMedia.setOnClickListener(mListener);
                    vlayoutMedia.setTag(voiceList);
                    if (voiceList.get(0).isPlaying())
                    {
                        ivPlay.play();
                    }
                    else
                    {
                        ivPlay.stop();
                    }
                }
                else
                {
                    vlayoutMedia.setVisibility(View.GONE);
                }

                if (TextUtils.isEmpty(item.phase))
                {
                    tvPhase.setVisibility(View.GONE);
                }
                else
                {
                    tvPhase.setVisibility(View.VISIBLE);
                    tvPhase.setText(item.phase);
                }

                tvAnswerName.setText(item.nickName);
                tvAnswerContent.setText(item.ansContent);

                this.fillContinueImg(linearImg, item.mImgListItems, item.isPrivate, item.userId);
                tvAnswerTime.setText(item.ansTime);
                tvAnswerFrom.setText(item.ansFrom);
                // Views are inflated fresh here, so the last item keeps the layout's own
                // visibility for the line.
                if (i != list.size() - 1)
                {
                    vLine.setVisibility(View.VISIBLE);
                }

            }
        }

        /**
         * The same visibility rule as fillImg, except that ownership means the follow-up's author
         * is the current user. isPrivate holds one flag per slot, joined with commas.
         */
        private void fillContinueImg(LinearLayout imgLinear, List<String> urlList, String isPrivate, String userId)
        {
            int[] ivRes = {R.id.img0, R.id.img1, R.id.img2};
            int length = urlList.size();
            // Compares the follow-up's author with the current user's session id after trimming
            // the session id only.
            boolean isSelfQues = userId.equals(SettingMrg.getSessionId(getApplicationContext()).trim());
            for (int i = 0; i < length; i++)
            {
                // split with -1 keeps empty trailing entries, so the flag at index i belongs to
                // URL i as parseAskInfo appended them together; for "0,1" slot 1 reads "1". With
                // no URLs isPrivate stays null, but the loop body that splits it never runs.
                String flag = isPrivate.split(",", -1)[i];
                if (!flag.equals("0") && !isSelfQues)
                {
                    // 私密图片只有本人可以看到
                    if (flag.equals("1"))
                    {
                        ImageView iv = (ImageView) imgLinear.findViewById(ivRes[i]);
                        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        iv.setImageResource(R.drawable.private_img);
                        imgLinear.setVisibility(View.VISIBLE);
                        iv.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    final String imgUrl = urlList.get(i);
                    ImageView iv = (ImageView) imgLinear.findViewById(ivRes[i]);
                    // mListener's image case opens the pager at this URL's place in imgUrls.
                    iv.setOnClickListener(mListener);
                    iv.setTag(imgUrl);
                    iv.setVisibility(View.VISIBLE);
                    imgLinear.setVisibility(View.VISIBLE);

                    MainActivity.mImageLoader.displayImage(imgUrl, iv, options);
                }
            }
        }

    }

    /**
     * Holds one addition to a question: its id, text and insertion date, as read by
     * fillMyselfItemData.
     */
    class QuestionAdd
    {
        String qId;
        String quesAddInfo;
        String insDate;
    }

    /**
     * One answer as parsed by parseAskInfo. isAccept and isAdviserAnswer are strings compared with
     * "1", and mContinueListItems holds the follow-ups drawn under it.
     */
    class ThemeData
    {
        String answerUserPhotoUrl;
        String answerNickName;
        String isAccept;
        String isAdviserAnswer;
        String answerContents;
        String answerTime;
        String answerFrom;
        String answerID;
        String ansUserId;
        String phase;
        ArrayList<VoiceInfo> mAnsVoiLists;

        public ArrayList<ContinueList> mContinueListItems;
    }

    /**
     * One follow-up under an answer. mImgListItems and the comma-joined isPrivate are parallel by
     * index.
     */
    class ContinueList
    {
        String quesType;
        String ansContent;
        String ansTime;
        String ansFrom;
        String nickName;
        String photoUrl;
        String userId;
        ArrayList<VoiceInfo> mConVoiLists;
        public ArrayList<String> mImgListItems;
        String isPrivate;
        String phase;
    }

    @Override
    public boolean onBackPress()
    {
        // Returns true so the back press counts as handled after FragmentMrg leaves this fragment.
        FragmentMrg.toBack(AskDetailFragment.this);
        return true;
    }

    /**
     * 分享回调，按不同平台定制分享内容
     */
    @Override
    public void onShare(Platform platform, Platform.ShareParams paramsToShare)
    {
        if (SinaWeibo.NAME.equals(platform.getName()))
        {
            paramsToShare.setText(ParamConfig.strWeiboMsg);
            paramsToShare.setImageUrl(ParamConfig.strWeiboUrl);
        }
        if (TencentWeibo.NAME.equals(platform.getName()))
        {
            paramsToShare.setText(ParamConfig.strWeiboMsg);
            paramsToShare.setImageUrl(ParamConfig.strWeiboUrl);
        }
        if (WechatMoments.NAME.equals(platform.getName()))
        {
            paramsToShare.setText(ParamConfig.strFriendMsg);
            paramsToShare.setImageUrl(ParamConfig.strLogUrl);
            paramsToShare.setTitle(ParamConfig.strFriendMsg);
        }
        if (Wechat.NAME.equals(platform.getName()))
        {
            paramsToShare.setText(ParamConfig.strWeiXinMsg);
            paramsToShare.setImageUrl(ParamConfig.strLogUrl);
        }
        if (ShortMessage.NAME.equals(platform.getName()))
        {
            paramsToShare.setText(ParamConfig.strSmsMsg);
            paramsToShare.setImagePath(null);
            paramsToShare.setImageUrl(null);
        }
    }

    /**
     * Bottom answer bar found in init; parseAskInfo and parseAskInfoForResh hide it for owners and
     * for a question in state 2.
     */
    private View linearAnsLayout = null;

    // 语音播放回调，刷新播放状态
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                // On message 1111 it redraws the question's play icon and every row, so each icon
                // again matches its VoiceInfo's isPlaying.
                case 1111:
                    fillQuesVoice();
                    if (mAdapter != null)
                    {
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    // 输入内容为空时禁用提交按钮
    private TextWatcher textListener = new TextWatcher()
    {
        // The button tracks the current text: typing "a" turns it green and enabled, and deleting
        // back to empty turns it grey and disabled again.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            if (TextUtils.isEmpty(s))
            {
                btnReply.setBackgroundResource(R.drawable.btn_gray);
                btnReply.setTextColor(getResources().getColor(R.color.txt_gray));
                btnReply.setEnabled(false);
            }
            else
            {
                btnReply.setBackgroundResource(R.drawable.button_green);
                btnReply.setTextColor(getResources().getColor(R.color.white));
                btnReply.setEnabled(true);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void afterTextChanged(Editable s)
        {
        }
    };

}
