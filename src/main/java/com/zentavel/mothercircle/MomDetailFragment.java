/*
 * Shows one shared post with its replies and lets the user reply, praise, collect and share it.
 * onCreateView builds the menu, header and list, then requests the detail. Every HTTP response
 * comes back through onSussece, which routes it by the request code given to setOnHttpListener (1
 * to 6) to a parse method. Several fields link the steps: the text watcher sets Landlord, which
 * picks the submit path. Each child of layoutImgContent carries an uploaded image key in its tag,
 * which getImgParams reads. imgList gathers every image URL for the pager, and the location
 * callback fills strAddPosi, which is sent as the reply's area.
 */
package com.zentavel.mothercircle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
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

import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.baidu.location.BDLocation;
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
import com.zentavel.model.MomInfo;
import com.zentavel.model.MomReplyInfo;
import com.zentavel.more.WebFragment;
import com.zentavel.tool.LocationMrg;
import com.zentavel.tool.ParamConfig;
import com.zentavel.tool.SettingAppMrg;
import com.zentavel.tool.UrlMrg;
import com.zentavel.util.ShareUtil;
import com.zentavel.util.UITool;
import com.zentavel.weibo.ShareContentCustomizeCallback;
import com.zentavel.widget.CustomMenuPopWindow;
import com.zentavel.widget.TitleBarView;
import com.dravaRia.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

import org.chenai.util.BitmapUtil;
import org.chenai.util.Util;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance handles its own clicks, list callbacks, HTTP responses, location fixes and share
 * customization, so the request codes and view ids in the switches below must stay distinct.
 */
public class MomDetailFragment extends BaseFragment implements View.OnClickListener, XListView.IXListViewListener,
		AdapterView.OnItemClickListener, OnHttpListener, LocationMrg.OnLocationListener, ShareContentCustomizeCallback{

	
	/**
	 * Bottom reply bar; showChangePhoto slides it when the photo strip first appears.
	 */
	private View vBottom ;
	/**
	 * True when a reply goes to the post itself (request 5, photos allowed). False when the text
	 * starts with the prefix stored in tempContent (request 6, no photos). Only textListener sets
	 * it.
	 */
	private boolean Landlord = true;
	/**
	 * Collected state taken from the detail response and flipped after each successful collect
	 * response; it chooses the label of menu item 1.
	 */
	private boolean isCollectShare = false;
	/**
	 * Praised state from the detail response, flipped on a successful praise; while true, tapping
	 * praise only shows a toast.
	 */
	private boolean isPraiseShare = false;
	private TextView tvPraise;
	private MomAdapter mAdapter;
	private Button btnReply,btnAddPhoto;
	private EditText etReply;
	private CustomMenuPopWindow menuPopWin;
	/**
	 * Both initHeadData and refreshHead may run, and this flag keeps the two menu items from being
	 * added twice; initMenu resets it because it creates a new popup.
	 */
	private boolean menuItemsAdded = false;
	/**
	 * Bitmap of the last captured or picked photo, kept until the upload response so
	 * showChangePhoto can show it as the thumbnail.
	 */
	private Bitmap tempImg;
	private ImageView ivHead;
	private LinearLayout layout_photo;
	/**
	 * One child per attached photo, tagged with its uploaded key; the child count is the photo
	 * count and the onClick handler caps it at three.
	 */
	private LinearLayout layoutImgContent;
	private XListView mListView;
	/**
	 * Replies backing the adapter, cleared and refilled on each detail response.
	 */
	private ArrayList<MomReplyInfo> mListItems = new ArrayList<MomReplyInfo>();
	/**
	 * Non-empty image URLs of the post followed by those of each reply, in response order; image
	 * clicks look up their index here to open the pager.
	 */
	private ArrayList<String> imgList = new ArrayList<String>();
	private TextView tvArea,tvName , tvTime, tvComment, tvPhase;
	private TextView tvContent;
	private LinearLayout imgShareLayout;
	private DisplayImageOptions options;
	private String strName, strArea;
	private String strTime, strPraise, strComment;
	/**
	 * Header values filled by parseReplyList and drawn by refreshHead; strImg holds the post's
	 * image URLs joined with commas.
	 */
	private String strContent, strImg, strHead, strPhase, strUid;
	/**
	 * Set by either setter; initHeadData draws from it before the detail arrives, and parsePraise
	 * and parseLandlord update it, so it must be set before those responses arrive.
	 */
	private MomInfo momInfo = null;
	private LocationMrg loc ;
	/**
	 * City of the latest location fix, or empty; sent as "area" with both reply requests.
	 */
	private String strAddPosi = "";
	/**
	 * Identifies the post in the detail, reply, praise and collect requests; a setter must run
	 * before onCreateView, because requestReplyList reads it there.
	 */
	private String shareId = "";
	/**
	 * Id of the reply chosen through its reply button, sent as foreignReplyId.
	 */
	private String replyId = "";
	/**
	 * When non-empty, the content gets a highlighted suffix and tapping it opens this URL in a
	 * WebFragment.
	 */
	private String strWebUrl = "";
	/**
	 * Used when only the id is known; the header is then filled from the detail response.
	 */
	public void setMomShareId(String s){
		momInfo = new MomInfo();
		this.shareId = s ;
	}
	
	public void setMomInfo(MomInfo mom){
		this.momInfo = mom;
		this.shareId = momInfo.getShareId();
	}
	
	/**
	 * Static reference to the fragment made by the last newInstance call; menu item 0 passes it as
	 * the share callback, so onShare runs on that instance.
	 */
	private static MomDetailFragment momInstance;
	public static MomDetailFragment newInstance(){
		MomDetailFragment f = new MomDetailFragment();
		momInstance = f;
		return f;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Records an analytics event each time the fragment attaches.
		MobclickAgent.onEvent(getActivity(), "601-Content");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Image options for the post's and replies' pictures: the same placeholder while loading,
		// for an empty URI and on failure, with memory and disk caching.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.img_defualt1) //设置图片在下载期间显示的图片
		.showImageForEmptyUri(R.drawable.img_defualt1)//设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.img_defualt1) //设置图片加载/解码过程中错误时候显示的图片
		.cacheInMemory(true)//设置下载的图片是否缓存在内存中
		.cacheOnDisc(true)//设置下载的图片是否缓存在SD卡中
		.imageScaleType(ImageScaleType.EXACTLY)
		.build();//创建配置过得DisplayImageOption对象
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// initMenu must run before init, because init builds the header, and initHeadData then
		// adds items to menuPopWin. The detail request comes last, since its response fills the
		// adapter and header views made here.
		mRoot = inflater.inflate(R.layout.fragment_mom_detail, container, false);
		initMenu();
		init();
		requestReplyList();
		return mRoot;
	}

	private void init(){
		// These placeholders go on the shared MainActivity loader, so they also apply to whatever
		// that loader displays next.
		MainActivity.IMG_LOADER.configLoadingImage(R.drawable.default_head2);
		MainActivity.IMG_LOADER.configLoadfailImage(R.drawable.default_head2);
		
		TitleBarView mTitleBar = (TitleBarView) findViewById(R.id.layout_top);
		mTitleBar.setTitle("详情");
		mTitleBar.setLeftButton(R.drawable.button_back, 0, this);
		mTitleBar.setRightButtonText("更多",this);
				
		// The bar that the first attached photo animates.
		this.vBottom =  findViewById(R.id.questionBouttom);
		etReply = (EditText)findViewById(R.id.et_reply_edit);
		etReply.addTextChangedListener(textListener);
		
		btnReply = (Button)findViewById(R.id.btn_reply);
		// Stays disabled until the watcher or a photo thumbnail enables it.
		btnReply.setEnabled(false);
		btnReply.setOnClickListener(this);
		
		btnAddPhoto = (Button) findViewById(R.id.btn_addphoto);
		btnAddPhoto.setOnClickListener(this);
	
		layout_photo = (LinearLayout) findViewById(R.id.layout_photo);
		// Hidden until the first upload succeeds.
		layout_photo.setVisibility(View.GONE);

		layoutImgContent = (LinearLayout) findViewById(R.id.layout_img_content);
		
		// Location is requested early so strAddPosi is likely set before a reply; a reply sent
		// before any fix carries an empty area.
		loc = LocationMrg.getInstance(getActivity());
		loc.setLocationListener(this);
		loc.requestLocation();
		
		mListView = (XListView)findViewById(R.id.listview);
		// On older Android versions the header must be added before setAdapter, so this order
		// matters.
		mListView.addHeaderView(createHead());
		mListView.setXListViewListener(this);
		mAdapter = new MomAdapter(getActivity());
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		// Pull refresh and load-more stay off, so the empty onRefresh and onLoadMore are not
		// reached by pull gestures.
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(false);
	}
	
	/**
	 * Items are not added here; the header methods add them once post data exists, so until then
	 * the popup has no entries.
	 */
	private void initMenu(){
		menuPopWin = new CustomMenuPopWindow(getActivity());
		menuItemsAdded = false;
		menuPopWin.setOnItemClickListener(new CustomMenuPopWindow.OnItemClickListener() {
			
			@Override
			public void onItemClick(int index) {
				switch (index) {
				case 0://分享
					ShareUtil.showShare(mContext, false, null, ParamConfig.strWeiboMsg, SettingAppMrg.getConfig(
							getApplicationContext(), "weiboImage"), momInstance);
					break;
				case 1://收藏
					// Unregistered users are sent to the login fragment instead.
					if(ParamConfig.IS_REGISTER_USER){
						requestFav();
					}else{
						toFragment(UserLoginFragment.newInstance(2), true, true);
					}
					break;
				}
			}
		});
	}
	
	/**
	 * Request code 1. Successful replies call it again so the whole list and header reload.
	 */
	private void requestReplyList() {
		showRequestProDialog();
		ComveeHttp http = new ComveeHttp(getApplicationContext(), UrlMrg.MOM_DETAIL);
		http.setPostValueForKey("shareId", shareId);
		http.setOnHttpListener(1, this);
		http.startAsynchronous();
	}

	/**
	 * Builds the list header, keeps its views in fields for the header methods, and routes praise
	 * taps to onClick.
	 */
	private View createHead() {
		View v = View.inflate(getActivity(), R.layout.item_mom_detail_head, null);
		ivHead = (ImageView) v.findViewById(R.id.ivHead);
		tvName = (TextView) v.findViewById(R.id.tv_momname);
		tvArea = (TextView) v.findViewById(R.id.tv_area);
		tvContent = (TextView) v.findViewById(R.id.tv_content);
		imgShareLayout = (LinearLayout) v.findViewById(R.id.layout_img);
		tvTime = (TextView) v.findViewById(R.id.tv_time);
		tvPhase = (TextView) v.findViewById(R.id.tv_phase);
		tvComment = (TextView) v.findViewById(R.id.tv_comment);
		tvPraise = (TextView) v.findViewById(R.id.tv_praise);
		tvPraise.setOnClickListener(this);
		
		initHeadData();
		
		return v;
	}
	
	/**
	 * Returns early when momInfo is null or has no share id; the header and menu then wait for
	 * refreshHead.
	 */
	private void initHeadData(){
		if(momInfo == null || TextUtils.isEmpty(momInfo.getShareId()))return;
		if(!menuItemsAdded){
			menuPopWin.addItems(new String[]{"分享","收藏"});
			menuPopWin.addItemsPic(new Integer[]{R.drawable.icon_menu_share,R.drawable.icon_menu_collect});
			menuItemsAdded = true;
		}
		tvPhase.setText(momInfo.getPhase());
		MainActivity.IMG_LOADER.display(ivHead, momInfo.getHead());
		tvComment.setText("评论" + momInfo.getShareNum());
		// The comment count text is set but kept hidden.
		tvComment.setVisibility(View.GONE);
		tvPraise.setText("赞" + momInfo.getPraiseNum());
		tvName.setText(momInfo.getName());
		tvTime.setText(momInfo.getTime());
		if(!TextUtils.isEmpty(momInfo.getWebUrl())){
			// The 4-character suffix is coloured; for content "abc" the text is "abc点击这里" (7
			// chars), and the span runs from 3 to 7, so only the suffix changes colour.
			SpannableStringBuilder style = new SpannableStringBuilder(momInfo.getContent()+"点击这里");
			ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.parseColor("#ff83a8"));
			
			style.setSpan(redSpan, style.length()-4, style.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			tvContent.setText(style);
			tvContent.setOnClickListener(this);
		}else{
			tvContent.setText(momInfo.getContent());
		}
		// Only the first three URLs fit the three fixed ImageViews. For "a,,b", img0 shows a, img1
		// is hidden for the empty slot, and img2 shows b.
		int[] ivRes = {R.id.img0 , R.id.img1 , R.id.img2};
		if(!TextUtils.isEmpty(momInfo.imgs)){
			if( momInfo.imgs.split(",").length > 0 ){
				String[] str = momInfo.imgs.split(",");
				for(int i=0;i<ivRes.length;i++){
					ImageView iv = (ImageView)imgShareLayout.findViewById(ivRes[i]);
					if(i < str.length && !TextUtils.isEmpty(str[i])){
						imgShareLayout.setVisibility(View.VISIBLE);
						// The tag holds the URL, which onClick looks up in imgList.
						iv.setTag(str[i]);
						iv.setOnClickListener(this);
						MainActivity.mImageLoader.displayImage(str[i], iv, options);
						iv.setVisibility(View.VISIBLE);
					}else{
						iv.setVisibility(View.GONE);
					}
				}
			}
		}
	}
	
	/**
	 * Draws the header from the fields parseReplyList filled. The area row is shown only when an
	 * area exists, and the other steps match initHeadData.
	 */
	private void refreshHead(){
		if(!TextUtils.isEmpty(strArea)){
			tvArea.setVisibility(View.VISIBLE);
			tvArea.setText(strArea);
		}
		if(!menuItemsAdded){
			menuPopWin.addItems(new String[]{"分享","收藏"});
			menuPopWin.addItemsPic(new Integer[]{R.drawable.icon_menu_share,R.drawable.icon_menu_collect});
			menuItemsAdded = true;
		}
		tvPhase.setText(strPhase);
		MainActivity.IMG_LOADER.display(ivHead, strHead);
		tvComment.setText("评论" + strComment);
		tvComment.setVisibility(View.GONE);
		tvPraise.setText("赞" + strPraise);
		tvName.setText(strName);
		tvTime.setText(strTime);
		if(!TextUtils.isEmpty(strWebUrl)){
			SpannableStringBuilder style = new SpannableStringBuilder(strContent+"点击这里");
			ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.parseColor("#ff83a8"));
			
			style.setSpan(redSpan, style.length()-4, style.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			tvContent.setText(style);
			tvContent.setOnClickListener(this);
		}else{
			tvContent.setText(strContent);
		}
		int[] ivRes = {R.id.img0 , R.id.img1 , R.id.img2};
		if(!TextUtils.isEmpty(strImg)){
			if( strImg.split(",").length > 0 ){
				String[] str = strImg.split(",");
				for(int i=0;i<ivRes.length;i++){
					ImageView iv = (ImageView)imgShareLayout.findViewById(ivRes[i]);
					if(i < str.length && !TextUtils.isEmpty(str[i])){
						imgShareLayout.setVisibility(View.VISIBLE);
						iv.setTag(str[i]);
						iv.setOnClickListener(this);
						MainActivity.mImageLoader.displayImage(str[i], iv, options);
						iv.setVisibility(View.VISIBLE);
					}else{
						iv.setVisibility(View.GONE);
					}
				}
			}
		}
	}
	
	/**
	 * Clears the old replies and notifies the adapter first, so stale rows are not shown while
	 * parsing. It stores the share texts globally, fills the header fields and redraws the header,
	 * then builds the reply list and the collect and praise state. Any JSON error stops at the
	 * catch, leaving whatever was already applied.
	 */
	private void parseReplyList(byte[] data, boolean isCacheData){
		try {
			ComveePacket object = ComveePacket.fromJsonString(data);
			if (object.getResultCode() == 1) {
				mListItems.clear();
				imgList.clear();
				mAdapter.notifyDataSetChanged();
				
				// These per-platform share texts are static fields that onShare reads later.
				ParamConfig.strWeiXinMsg = object.getJSONObject("body")
						.optString("weixinShare");
				ParamConfig.strSmsMsg = object.getJSONObject("body").optString(
						"shortShare");
				ParamConfig.strWeiboMsg = object.getJSONObject("body")
						.optString("weiboShare");
				ParamConfig.strFriendMsg = object.getJSONObject("body")
						.optString("friendShare");
				
				JSONObject share = object.getJSONObject("body").getJSONObject(
						"share");
				strUid = share.optString("fromUid");
				strName = share.optString("fromUname");
				strArea = share.optString("area");
				strTime = share.optString("shareTime");
				strPraise = share.optString("praiseNum");
				strComment = share.optString("shareNum");
				strContent = share.optString("shareDescribe");
				strHead = share.optString("photoUrl");
				strPhase = share.optString("phase");
				strWebUrl = share.optString("wft_url");
				
				strImg = "";
				String strImgUrl;
				// getJSONArray throws when imgList is absent, which jumps to the catch before
				// refreshHead runs.
				JSONArray imgShare = share.getJSONArray("imgList");
				int length = imgShare.length();
				
				// Empty URLs stay out of imgList but still take a comma slot in strImg, so the
				// header keeps the server's positions. split drops trailing empty strings, so
				// "a,b," gives ["a","b"].
				for (int j = 0; j < length; j++) {
					strImgUrl = imgShare.optJSONObject(j).optString("attUrl");
					if(!TextUtils.isEmpty(strImgUrl)){
						imgList.add(strImgUrl);
					}
					strImg += strImgUrl + ",";
				}
				if(!TextUtils.isEmpty(strImg)){
					strImg.substring(0, strImg.length() - 1);
				}
				// The header is redrawn before the replies are parsed.
				refreshHead();

				JSONArray array = object.getJSONObject("body").getJSONArray("replys");
				int len = array.length();
				for (int i = 0; i < len; i++) {
					JSONObject obj = array.getJSONObject(i);
					MomReplyInfo info = new MomReplyInfo();
					info.ansTime = obj.optString("ansTime");
					info.answerUserName = obj.optString("answerUserName");
					info.origin = obj.optString("origin");
					info.atWho = obj.optString("atWho");
					info.atWhoId = obj.optString("atWhoId");
					info.atWhoInfo = obj.optString("atWhoInfo");
					info.replyId = obj.optString("replyId");
					info.replyInfo = obj.optString("replyInfo");
					info.photoUrl = obj.optString("photoUrl");
					info.phase = obj.optString("phase");
					info.shareId = obj.optString("shareId");
					info.area = obj.optString("area");
					
					info.imgs = "";
					String strImgs;
					// Each reply's imgs uses the same comma format as strImg and is split again in
					// getView.
					JSONArray imgJson = obj.getJSONArray("imgList");
					int size = imgJson.length();
					for(int j=0;j<size;j++){
						strImgs = imgJson.optJSONObject(j).optString("attUrl");
						if(!TextUtils.isEmpty(strImgs)){
							imgList.add(strImgs);
						}
						info.imgs += (strImgs + ",");
					}
					if(!TextUtils.isEmpty(info.imgs)){
						info.imgs.substring(0, info.imgs.length() - 1);
					}
					
					mListItems.add(info);
				}
				
				// Only a value of 1 counts as collected; a missing or other value gives false.
				isCollectShare = object.getJSONObject("body").getJSONObject("share").optInt("isCollectShare") == 1 ? true : false;
				menuPopWin.setItemText(isCollectShare ? "已收藏" : "收藏", 1);
				isPraiseShare = object.getJSONObject("body").getJSONObject("share").optInt("isPraiseShare") == 1 ? true : false;
				if(isPraiseShare){
					tvPraise.setTextColor(getResources().getColor(R.color.txt_yellow));
				}
				// The drawable is only fetched while the fragment is attached to an activity.
				if(isAdded()){
					Drawable img = getResources().getDrawable(isPraiseShare ? R.drawable.praise_p : R.drawable.praise_n);
					// setCompoundDrawables draws nothing without bounds, so they are set from the
					// drawable's minimum size.
					img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
					tvPraise.setCompoundDrawables(img, null, null, null);
				}
				mAdapter.notifyDataSetChanged();

			} else {
				ComveeHttpErrorControl.parseError(getActivity(), object);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Flips the local collected flag only on success, so the menu label follows the server.
	 */
	private void parseFav(byte[] data){
		try{
			ComveePacket object = ComveePacket.fromJsonString(data);
			if (object.getResultCode() == 1){
				isCollectShare = isCollectShare?false:true;
				menuPopWin.setItemText(isCollectShare ? "已收藏" : "收藏", 1);
				
				MobclickAgent.onEvent(mContext, "604-Collect");
				
				showToast(object.getResultMsg());
				
			}else{
				ComveeHttpErrorControl.parseError(getActivity(), object);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * On success it flips the praised flag, takes the count from the response rather than adding
	 * one, and copies the count and the praised flag into momInfo.
	 */
	private void parsePraise(byte[] data){
		try{
			ComveePacket object = ComveePacket.fromJsonString(data);
			if (object.getResultCode() == 1){
				isPraiseShare = isPraiseShare?false:true;
				if(isPraiseShare){
					tvPraise.setTextColor(getResources().getColor(R.color.txt_yellow));	
				}					
				int praiseNum = object.getJSONObject("body").optInt("praiseNum");
				tvPraise.setText("赞"+praiseNum);
				momInfo.setPraiseNum(praiseNum);
				momInfo.setIsPraiseShare(1);
				
				Drawable img = getResources().getDrawable(isPraiseShare ? R.drawable.praise_p : R.drawable.praise_n);
				//left,top,right,bottom
				img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
				tvPraise.setCompoundDrawables(img , null, null , null );
				
				showToast(object.getResultMsg());
				
				MobclickAgent.onEvent(mContext, "605-Praise");
			}else{
				ComveeHttpErrorControl.parseError(getActivity(), object);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onSussece(int what, byte[] data, boolean isCacheData) {
		closeProDialog();
		switch (what) {
		case 1://详情
			parseReplyList(data, isCacheData);
			break;
		case 2://收藏
			parseFav(data);
			break;
		case 3://赞
			parsePraise(data);
			break;
		case 4://照片上传
			parseImgSumit(data, isCacheData);
			break;
		case 5://提交房东
			parseLandlord(data,isCacheData);
			break;
		case 6://提交非房东回复
			parseUnLandlord(data, isCacheData);
			break;
		}
	}
	
	/**
	 * 解析非房东回复
	 */
	private void parseUnLandlord(byte[] data, boolean isCacheData) {
		try{
			ComveePacket object = ComveePacket.fromJsonString(data);
			if(object.getResultCode() == 1){
				// Scrolls back to the top (the header) before the list reloads.
				mListView.setSelection(0);
				etReply.setText("");
				// With tempContent cleared, later text no longer matches the prefix, so the
				// watcher returns to Landlord mode.
				tempContent = "";
				layoutImgContent.removeAllViews();
				btnReply.setBackgroundResource(R.drawable.btn_gray);
				btnReply.setTextColor(getResources().getColor(R.color.txt_gray));
				btnReply.setEnabled(false);
				showToast(object.getResultMsg());
				requestReplyList();
				
				MobclickAgent.onEvent(mContext, "603-Replies");
				
				UITool.closeInputMethodManager(getApplicationContext(), etReply.getWindowToken());
			}else{
				ComveeHttpErrorControl.parseError(getActivity(), object);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	
	/**
	 * 解析房东回复
	 * @param data
	 * @param isCacheData
	 */
	private void parseLandlord(byte[] data, boolean isCacheData ){
		try{
			ComveePacket object = ComveePacket.fromJsonString(data);
			if(object.getResultCode() == 1){
				mListView.setSelection(0);
				etReply.setText("");
				layout_photo.setVisibility(View.GONE);
				layoutImgContent.removeAllViews();
				btnReply.setBackgroundResource(R.drawable.btn_gray);
				btnReply.setTextColor(getResources().getColor(R.color.txt_gray));
				btnReply.setEnabled(false);
				showToast(object.getResultMsg());
				momInfo.setShareNum(momInfo.getShareNum()+1);
				requestReplyList();
				
				MobclickAgent.onEvent(mContext, "603-Replies");
				
				UITool.closeInputMethodManager(getApplicationContext(), etReply.getWindowToken());
			}else{
				ComveeHttpErrorControl.parseError(getActivity(), object);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * This parser treats result code 0 as success, unlike the others, which use 1. The first body
	 * element's "key" becomes the thumbnail tag that getImgParams later sends.
	 */
	private void parseImgSumit(byte[] data, boolean isCacheData){
		try {
			ComveePacket object = ComveePacket.fromJsonString(data);
			if(object.getResultCode() == 0){
				JSONArray mJsonArray = object.getJSONArray("body");
				String url = "";
				if(mJsonArray.length() > 0){
					url = mJsonArray.getJSONObject(0).optString("key");
					showChangePhoto(tempImg, url);
				}else{
					showToast("上传失败，请重试！");
				}
			}else{
				ComveeHttpErrorControl.parseError(getActivity(), object);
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

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
		
	}

	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_addphoto:
			// Caps attached photos at three.
			if(layoutImgContent.getChildCount() >= 3){
				showToast("最多添加三张图片！");
			}else{
				toAddPhoto();
			}
			break;
		case R.id.btn_reply://回复
			if( !ParamConfig.IS_REGISTER_USER ){
				toFragment(UserLoginFragment.newInstance(2), true, true);
				return;
			}
			String str = etReply.getText().toString().trim();
			// A reply to the post needs text or at least one photo.
			if(Landlord ){
				if(str.length() < 1 && layoutImgContent.getChildCount() < 1 ){
					showToast( "请输入您要回帖的内容！");
					return;
				}
				requestLandlord();
			}else{
				// Only text typed after the prefix counts. With tempContent "回复@Ann:" (7 chars),
				// "回复@Ann:hi" gives 9 - 7 = 2 and is sent, while the bare prefix gives 0 and is
				// refused.
				if(str.length() - tempContent.length() < 1){
					showToast( "请输入您要回复的内容！");
					return;
				}
				requestUnLandlord();
			}
			break;
		case R.id.tv_content:
			if(!TextUtils.isEmpty(strWebUrl)){
				WebFragment webFrag = WebFragment.newInstance("微访谈", strWebUrl, true, false);
				toFragment(webFrag, true, true);
			}
			break;
		case R.id.img0:
		case R.id.img1:
		case R.id.img2:{
			// If the URL is not found (the match ignores case), the pager opens at index 0.
			String url = v.getTag().toString();
			int imgIndex = 0;
			for(int i=0,len=imgList.size();i<len;i++){
				if(imgList.get(i).equalsIgnoreCase(url)){
					imgIndex = i;
					break;
				}
			}
			ImagePagerActivity.startActivity(getActivity(), imgList, imgIndex);
		}break;
		case R.id.tv_praise:
			if(ParamConfig.IS_REGISTER_USER){
				if(isPraiseShare){
					showToast("已赞过了！");
				}else{
					requestPraise();
				}
			}else{
				toFragment(UserLoginFragment.newInstance(2), true, true);
			}
			break;
		case R.id.btn_top_left:
			onBackPress();
			break;
		case R.id.btn_top_right:
			// The menu opens only for registered users.
			if(ParamConfig.IS_REGISTER_USER){
				if(menuPopWin != null){
					menuPopWin.showAsDropDown(v);
				}
			}else{
				toFragment(UserLoginFragment.newInstance(2), true, true);
			}
			break;
		}
	}
	

	// 正在评论@/
	private String tempContent = null;

	/**
	 * Runs on each edit. Text that starts with "回复@" and still contains the stored prefix switches
	 * to reply-to-reply mode; anything else switches back. The reply button is enabled when there
	 * is text or a photo.
	 */
	private TextWatcher textListener = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String str = s.toString();
			
			if(str.startsWith("回复@") && !TextUtils.isEmpty(tempContent) && str.contains(tempContent.trim())){
				Landlord = false;
				// Reply-to-reply requests send no images, so attached photos are dropped and
				// adding more is hidden.
				layoutImgContent.removeAllViews();
				layout_photo.setVisibility(View.GONE);
				btnAddPhoto.setVisibility(View.GONE);
			}else{
				Landlord = true;
				btnAddPhoto.setVisibility(View.VISIBLE);
			}
			if(TextUtils.isEmpty(str) && layoutImgContent.getChildCount() < 1){
				btnReply.setBackgroundResource(R.drawable.btn_gray);
				btnReply.setTextColor(getResources().getColor(R.color.txt_gray));
				btnReply.setEnabled(false);
			}else{
				btnReply.setBackgroundResource(R.drawable.button_green);
				btnReply.setTextColor(getResources().getColor(R.color.white));
				btnReply.setEnabled(true);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence str, int arg1, int arg2, int arg3) {

		}

		@Override
		public void afterTextChanged(Editable arg0) {

		}
	};

	@Override
	public void onReceiveLocation(BDLocation location) {
		if(location == null){//未定位 
			strAddPosi = "";
		}else{
			StringBuffer sb = new StringBuffer(256);
			sb.append(location.getCity());
			String temp = sb.toString();
			if(TextUtils.isEmpty(temp)){
				strAddPosi = "";
			}else{
				strAddPosi = temp;
			}
		}
	}
	
	/**
	 * Row views cached in the convertView tag so recycled rows skip findViewById.
	 */
	class ViewHolder{
		
		public ImageView ivHead;
		public TextView tvName;
		public TextView tvArea;
		public TextView tvReplyTo;
		public TextView tvContent;
		public TextView tvTime;
		public LinearLayout imgLayout;
		public Button btnReplyTo;
		public TextView tvPhase;
	}
	
	/**
	 * Binds mListItems to rows, and also handles clicks on row images and on each row's reply
	 * button.
	 */
	class MomAdapter extends BaseAdapter implements View.OnClickListener{
		private LayoutInflater mInflater;

		public MomAdapter(Context content) {
			mInflater = LayoutInflater.from(content);
		}

		@Override
		public int getCount() {
			return (mListItems != null) ? mListItems.size() : 0;
		}

		@Override
		public MomReplyInfo getItem(int position) {
			return mListItems.get(position);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}
		
		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			if(observer != null){
				super.unregisterDataSetObserver(observer);
			}
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MomReplyInfo info = mListItems.get(position);
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_mom_detail, null);
				holder = new ViewHolder();
				holder.ivHead = (ImageView) convertView.findViewById(R.id.ivHead);
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_momname);
				holder.tvReplyTo = (TextView) convertView.findViewById(R.id.tv_reply_to);
				holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);//描述
				holder.imgLayout = (LinearLayout) convertView.findViewById(R.id.layout_img);
				holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
				holder.btnReplyTo = (Button) convertView.findViewById(R.id.btn_reply_to);
				holder.tvPhase = (TextView) convertView.findViewById(R.id.tv_phase);
				holder.tvArea = (TextView) convertView.findViewById(R.id.tv_area);
				convertView.setTag(holder);
			} 
			else {
				holder = (ViewHolder) convertView.getTag();
			}
			if(!TextUtils.isEmpty(info.area)){
				holder.tvArea.setVisibility(View.VISIBLE);
				holder.tvArea.setText(info.area);
			}else{
				holder.tvArea.setVisibility(View.GONE);
			}
			holder.tvTime.setText(info.ansTime);
			MainActivity.IMG_LOADER.display(holder.ivHead, info.photoUrl);
			
			// The quoted line shows only when the reply targets someone other than the post's
			// author (strUid); a reply aimed at the author shows no quote.
			if(!TextUtils.isEmpty(info.atWhoInfo) && !info.atWhoId.equals(strUid)){
				holder.tvReplyTo.setVisibility(View.VISIBLE);
				holder.tvReplyTo.setText("回复@"+ info.atWho +":"+info.atWhoInfo);
			}else{
				holder.tvReplyTo.setVisibility(View.GONE);
			}
			holder.tvContent.setText(info.replyInfo);
			holder.tvPhase.setText(info.phase);
			holder.tvName.setText(info.answerUserName);
			// Stores the row position so onClick can find the chosen reply.
			holder.btnReplyTo.setTag(position);
			holder.btnReplyTo.setOnClickListener(this);
			
			// Same three-slot rule as the header, but the row's image block is hidden when the
			// reply has no images.
			int[] ivRes = {R.id.img0 , R.id.img1 , R.id.img2};
			if(!TextUtils.isEmpty(info.imgs)){
				if(info.imgs.split(",").length > 0 ){
					holder.imgLayout.setVisibility(View.VISIBLE);
					String[] str = info.imgs.split(",");
					ImageView iv;
					for(int i=0;i<ivRes.length;i++){
						iv = (ImageView)holder.imgLayout.findViewById(ivRes[i]);
						if(i < str.length && !TextUtils.isEmpty(str[i])){
							iv.setTag(str[i]);
							iv.setOnClickListener(this);
							MainActivity.mImageLoader.displayImage(str[i], iv, options);
							iv.setVisibility(View.VISIBLE);
						}else{
							iv.setVisibility(View.GONE);
						}
					}
				}else{
					holder.imgLayout.setVisibility(View.GONE);
				}
			}else{
				holder.imgLayout.setVisibility(View.GONE);
			}
			return convertView;
		}

		/**
		 * Image clicks open the pager at the URL's index in imgList. The reply button stores the
		 * chosen reply's id and fills the input with its prefix.
		 */
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case 0:
			case R.id.img0:
			case R.id.img1:
			case R.id.img2:{
				String url = v.getTag().toString();
				int imgIndex = 0;
				for(int i=0,len=imgList.size();i<len;i++){
					if(imgList.get(i).equalsIgnoreCase(url)){
						imgIndex = i;
						break;
					}
				}
				ImagePagerActivity.startActivity(getActivity(), imgList, imgIndex);
			}break;
			case R.id.btn_reply_to:
				if( !ParamConfig.IS_REGISTER_USER ){
					toFragment(UserLoginFragment.newInstance(2), true, true);
					return;
				}
				int position = (Integer) v.getTag();//得到item position
				MomReplyInfo mInfo = mListItems.get(position);
				replyId = mInfo.replyId;
				
				// tempContent must be set before setText, because setText runs the watcher, which
				// compares the text against it to turn Landlord off.
				tempContent = "回复@"+ mInfo.answerUserName +":";
				UITool.autoOpenInputMethod(mContext, etReply);
				etReply.setText("回复@"+mInfo.answerUserName +":");
				Editable etext = etReply.getText();   
				int index = etext.length() ;
				// Moves the cursor past the prefix so typing continues after it.
				Selection.setSelection(etext, index);  
				break;
			}
		}
	}
	
	

	/**
	 * 提交房东
	 */
	private void requestLandlord() {
		showSubmitProDialog();
		ComveeHttp http = new ComveeHttp(getApplicationContext(), UrlMrg.MOM_REPLY);
		http.setPostValueForKey("replyContents", etReply.getText().toString());
		http.setPostValueForKey("shareId", shareId);
		http.setPostValueForKey("area", strAddPosi);
		http.setPostValueForKey("imgUrl", getImgParams());
		http.setOnHttpListener(5, this);
		http.startAsynchronous();
	}
	
	/**
	 * With keys k1 and k2 attached it returns [{"attUrl":"k1"},{"attUrl":"k2"}], and "" when none
	 * are attached. It stops at the first child whose tag cannot be read.
	 */
	private String getImgParams(){
		int len = layoutImgContent.getChildCount();
		if(len == 0){
			return "";
		}
		String url;
		JSONObject obj;
		JSONArray array = new JSONArray();
		for(int i=0;i < len;i++){
			try{
				url = layoutImgContent.getChildAt(i).getTag().toString();
				obj = new JSONObject();
				obj.put("attUrl", url);
				array.put(obj);
			}catch (Exception e) {
				e.printStackTrace();
				break;
			}
		}
		return array.toString();
	}

	
	/**
	 * 提交非房东
	 */
	private void requestUnLandlord(){
		showRequestProDialog();
		ComveeHttp http = new ComveeHttp(getApplicationContext(), UrlMrg.MOM_REPLY);
		// 去掉“回复@xxx:”前缀，保留正文中的冒号
		String replyText = etReply.getText().toString();
		http.setPostValueForKey("replyContents", replyText.substring(replyText.indexOf(":") + 1));
		http.setPostValueForKey("shareId", shareId);
		http.setPostValueForKey("area", strAddPosi);
		http.setPostValueForKey("foreignReplyId", replyId);
		http.setOnHttpListener(6, this);
		http.startAsynchronous();
	}
	
	/**
	 * Option 0 opens the camera, 1 the gallery, and 2 ("取消") just closes the dialog.
	 */
	private void toAddPhoto(){
		String[] items = new String[] { "拍照", "相册","取消" };
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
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

		AlertDialog.Builder build = new AlertDialog.Builder(getActivity());
		build.setItems(items, listener).setTitle("选择方式").create().show();
	}
	
	/**
	 * 从Uri获取图片路径
	 * @param contentUri
	 * @return
	 */
	private String getAbsoluteImageFromUri(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		if(getActivity().getContentResolver() != null){
			Cursor cursor = getActivity().getContentResolver().query(contentUri,
	                proj, null, null, null);
	        if(cursor != null){
		        int column_index = cursor
		                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		        cursor.moveToFirst();
		        return cursor.getString(column_index);
	        }
		}
		return contentUri.getPath();
	}
	
	/**
	 * Adds a thumbnail tagged with the uploaded key. Its close button removes it, and when the
	 * last one goes it hides the strip and disables reply if the text is empty. Only the first
	 * thumbnail reveals the strip, enables reply and animates the bar.
	 */
	private final void showChangePhoto(Bitmap bitmap,String url) {
		final View view = View.inflate(getApplicationContext(),R.layout.layout_img, null);
		ImageView imgView = ((ImageView) view.findViewById(R.id.img_photo_1));
		View btnClose = view.findViewById(R.id.btn_close_img_1);
		view.setTag(url);
		imgView.setImageBitmap(bitmap);
		btnClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramView) {
				layoutImgContent.removeView(view);
				if (layoutImgContent.getChildCount() <= 0) {
					layout_photo.setVisibility(View.GONE);
					if(TextUtils.isEmpty(etReply.getText().toString())){
						btnReply.setBackgroundResource(R.drawable.btn_gray);
						btnReply.setTextColor(getResources().getColor(R.color.txt_gray));
						btnReply.setEnabled(false);
					}
				}
			}
		});
		// Each thumbnail is an 85 dp square.
		int w = Util.dip2px(getApplicationContext(), 85);
		layoutImgContent.addView(view, w, w);
		// When the strip is already visible, this returns before enabling or animating, so those
		// steps run only when the strip first appears.
		if(layoutImgContent.getChildCount() <= 0 || layout_photo.getVisibility() == View.VISIBLE){
			return;
		}
		btnReply.setBackgroundResource(R.drawable.button_green);
		btnReply.setTextColor(getResources().getColor(R.color.white));
		btnReply.setEnabled(true);
		
		int[] loc = new int[2];
		vBottom.getLocationInWindow(loc);
		layout_photo.setVisibility(View.VISIBLE);
		
		// The bar starts shifted by its window y position (loc[1]) and slides back to its place
		// over 350 ms.
		TranslateAnimation anim = new TranslateAnimation(Animation.ABSOLUTE, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, loc[1],
				Animation.RELATIVE_TO_SELF, 0);
		anim.setDuration(350);
		vBottom.startAnimation(anim);
	}
	
	/**
	 * Request code 0; the camera writes to a fixed head.png under strImgPath, which each capture
	 * overwrites, and the parent folders are created first.
	 */
	private void toCaramer() {
		if (!Util.SDCardExists()) {
			// Duration 0 is Toast.LENGTH_SHORT.
			Toast.makeText(getApplicationContext(), "存储卡不可用，暂无法完成拍照!", 0).show();
			return;
		}
		File vFile = new File(ParamConfig.strImgPath+"/head.png");
		if (!vFile.exists()) {
			File vDirPath = vFile.getParentFile();
			vDirPath.mkdirs();
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(vFile));
		startActivityForResult(intent, 0);
	}

	/**
	 * Request code 1 picks any image from external media.
	 */
	private void toPhoto() {
		if (!Util.SDCardExists()) {
			Toast.makeText(getApplicationContext(), "存储卡不可用，暂无法从相册提取?", 0).show();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
		startActivityForResult(intent, 1);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		if(resultCode != Activity.RESULT_OK)return;
		if (requestCode == 0) {
			try {
				String imgPath = ParamConfig.strImgPath+"/head.png";
				Bitmap bitmap = BitmapUtil.getBitmapFromPath(imgPath ,800, 800);
				tempImg = bitmap;
				String path = com.zentavel.util.BitmapUtil.savePicBitmap(bitmap);
				reqestImgSubmit(path);
			} catch (Exception e) {
				e.printStackTrace();
				showToast("图片选择出错");
			}
		} else if (requestCode == 1) {
			try{
				String filePath = getAbsoluteImageFromUri(data.getData());
				Bitmap bitmap = BitmapUtil.getBitmapFromPath(filePath, 800, 800);
				tempImg = bitmap;
				String path = com.zentavel.util.BitmapUtil.savePicBitmap(bitmap);
				reqestImgSubmit(path);
			} catch (Exception e){
				e.printStackTrace();
				showToast("图片选择出错");
			}
			
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Request code 4 uploads the file under key "file"; the response is handled by parseImgSumit.
	 */
	private void reqestImgSubmit(String path) {
		showProDialog("图片上传中，请稍候...");
		ComveeHttp http = new ComveeHttp(getApplicationContext(), UrlMrg.IMAGE_UPLOADER);
		http.setUploadFileForKey("file", path);
		http.setPostValueForKey("platCode", "198");
		http.setOnHttpListener(4, this);
		http.startAsynchronous();
	}
	
	/**
	 * Request code 3; onClick sends it only when the post is not praised yet.
	 */
	private void requestPraise(){
		showRequestProDialog();
		ComveeHttp http = new ComveeHttp(getApplicationContext(), UrlMrg.MOM_PRAISE);
		http.setPostValueForKey("shareId", shareId);
		http.setOnHttpListener(3, this);
		http.startAsynchronous();
	}
	
	/**
	 * Request code 2; it shows no progress dialog, though onSussece still calls closeProDialog.
	 */
	private void requestFav(){
		ComveeHttp http = new ComveeHttp(getApplicationContext(), UrlMrg.MOM_FAV);
		http.setPostValueForKey("shareId", shareId);
		http.setOnHttpListener(2, this);
		http.startAsynchronous();
	}

	@Override
	public boolean onBackPress() {
		UITool.closeInputMethodManager(getApplicationContext(), etReply.getApplicationWindowToken());
		FragmentMrg.toBack(this);
		return true;
	}

	@Override
	public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
		if ( SinaWeibo.NAME.equals(platform.getName()) ) {//新浪微博分享设置
			paramsToShare.setText(ParamConfig.strWeiboMsg);
			paramsToShare.setImageUrl(ParamConfig.strWeiboUrl);
		}
		if (TencentWeibo.NAME.equals(platform.getName())) {//腾讯微博
			paramsToShare.setText(ParamConfig.strWeiboMsg);
			paramsToShare.setImageUrl(ParamConfig.strWeiboUrl);
		}
		if (WechatMoments.NAME.equals(platform.getName())) {//微信朋友圈分享
			paramsToShare.setText(ParamConfig.strFriendMsg);
			paramsToShare.setImageUrl(ParamConfig.strLogUrl);
			paramsToShare.setTitle(ParamConfig.strFriendMsg);
		}
		if (Wechat.NAME.equals(platform.getName())) {// 微信好友分享
			paramsToShare.setText(ParamConfig.strWeiXinMsg);
			paramsToShare.setImageUrl(ParamConfig.strLogUrl);
		}
		if (ShortMessage.NAME.equals(platform.getName())) {//短信
			paramsToShare.setText(ParamConfig.strSmsMsg);
			paramsToShare.setImagePath(null);
			paramsToShare.setImageUrl(null);
		}
	}
}
