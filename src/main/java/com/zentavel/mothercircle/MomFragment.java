/*
 * Shows a paged feed of posts in a pull-to-refresh list, where readers can praise a post, open its
 * images in a pager, open its detail screen or write a new post. When the view is created, cached
 * posts are restored from settings through mHandler, an intro panel may be shown, and the list is
 * asked to start loading more. Network replies arrive in onSussece and are routed by request code:
 * 1 appends a page, 2 reloads from page 1, and 3 records a praise. The outer mListItems list backs
 * the inner adapter and is saved on pause. isLoading and isPriseLoading keep to one list request
 * and one praise request at a time.
 */
package com.zentavel.mothercircle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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
import com.zentavel.tool.ParamConfig;
import com.zentavel.tool.SettingAppMrg;
import com.zentavel.tool.UrlMrg;
import com.zentavel.util.TimeUtil;
import com.zentavel.widget.TitleBarView;
import com.dravaRia.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MomFragment extends BaseFragment implements View.OnClickListener,XListView.IXListViewListener,AdapterView.OnItemClickListener,OnHttpListener{
	
	private XListView mListView;
	private MomAdapter mAdapter;
	/**
	 * Next page number sent by load-more; starts at 1 and is recomputed after every successful
	 * list reply.
	 */
	private int mPageNum = 1;
	/**
	 * Set when a list request is sent and cleared by its reply or failure; onRefresh and
	 * onLoadMore do nothing while it is true.
	 */
	private boolean isLoading = false;
	/**
	 * Total post count last reported by the server. Starting at 1 means an empty adapter at first
	 * init compares 0 < 1, so pull-load stays enabled.
	 */
	private int nTotalCount = 1;
	/**
	 * Rows requested per load-more page.
	 */
	private int mPageCount = 10;
	private View animView;
	/**
	 * True only until the first init; when the view is later recreated, the in-memory list is
	 * reused instead of loading again.
	 */
	private boolean mFirstLuanch = true;
	/**
	 * Post whose praise request is in flight; parsePraise writes the server's new count into this
	 * same object.
	 */
	private MomInfo tempMomInfo=null;
	private boolean isPriseLoading = false;
	
	/**
	 * Shared backing list for the adapter, which reads this field directly; MomAdapter.setData
	 * replaces the whole reference.
	 */
	private LinkedList<MomInfo> mListItems = new LinkedList<MomInfo>();
	private DisplayImageOptions options;
	/**
	 * True when the restored cache was non-empty, so the first non-empty list reply replaces the
	 * cached rows instead of appending to them.
	 */
	private boolean hasCacheData=false;
	
	public static MomFragment newInstance(){
		MomFragment instance = new MomFragment();
		return instance;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Same placeholder while loading, for an empty URL and on failure; images are cached in
		// memory and on disk. Used only for the post thumbnails in getView.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_defualt1)
		.showImageForEmptyUri(R.drawable.img_defualt1).showImageOnFail(R.drawable.img_defualt1).cacheInMemory(true)
		.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
		.build();
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// init looks views up under mRoot, so the layout must be inflated before init runs.
		mRoot = inflater.inflate(R.layout.fragment_mom, container, false);
		init();
		return mRoot;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Saves the current list so getCacheData can restore it the next time the screen is built.
		setCacheData();
	}
	
	private void init(){
		// Sets the shared loader's placeholder images, which are used for the avatars drawn in
		// getView.
		MainActivity.IMG_LOADER.configLoadingImage(R.drawable.default_head2);
		MainActivity.IMG_LOADER.configLoadfailImage(R.drawable.default_head2);
		TitleBarView mTitleBar = (TitleBarView)findViewById(R.id.layout_top);
		mTitleBar.setTitle("妈妈圈");
		mTitleBar.setLeftButton(R.drawable.button_back, 0, this);
		mTitleBar.setRightButton(R.drawable.button_write, 0, this);
		
		mListView = (XListView) findViewById(R.id.listview);
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(this);
		mAdapter = new MomAdapter(getActivity());
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		// On a recreated view the adapter may already hold every known post, and then pull-load is
		// turned off.
		if(mAdapter.getCount() >= nTotalCount){
			mListView.setPullLoadEnable(false);
		}else{
			mListView.setPullLoadEnable(true);
		}
		mListView.setRefreshTime(SettingAppMrg.getLastRefreshTime(getApplicationContext(), UrlMrg.MOM_LIST));
		if(mFirstLuanch){
			getCacheData();
			// A stored value of 1 means the intro panel has not been dismissed yet; closing it in
			// onClick stores 0.
			if(SettingAppMrg.getFirstMom(getApplicationContext())==1){
				initAnimView();
			}
			mListView.startLoadMore();
			mFirstLuanch = false;
		}else{
			// Recreated view with posts still in memory: only a redraw is needed, and no request
			// is sent.
			if(!mListItems.isEmpty()){
				setDataToAdapter();
			}else{
				getCacheData();
			}
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Queues message 1 so the redraw happens on a later pass of mHandler's looper, not inside the
	 * current call.
	 */
	private void setDataToAdapter(){
		Message msg = mHandler.obtainMessage(1);
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Reads the list stored under "momInfoList" and hands it to message 2, which makes it the
	 * adapter's data.
	 */
	private void getCacheData(){
		LinkedList<MomInfo> oldData = new LinkedList<MomInfo>();
		oldData = SettingAppMrg.getMomLinkedList(getApplicationContext(), "momInfoList");
		if(!oldData.isEmpty()){
			hasCacheData = true;
		}
		Message msg = mHandler.obtainMessage();
		msg.what = 2;
		msg.obj = oldData;
		mHandler.sendMessage(msg);
	}
	
	private void setCacheData(){
		// Only a non-empty list is saved, so an empty list never overwrites an earlier cache.
		if(mListItems!=null&&!mListItems.isEmpty()){
			SettingAppMrg.setMomLinkedList(getApplicationContext(), "momInfoList", mListItems);
		}
	}
	
	/**
	 * Shows the intro panel. Text stored under config key "keeper5" replaces the layout's body
	 * text when it is non-empty, and both the close icon and the button hide the panel.
	 */
	private void initAnimView(){
		animView = findViewById(R.id.anim_layout);
		animView.setVisibility(View.VISIBLE);
		animView.setOnClickListener(this);
		View vClose = findViewById(R.id.iv_close);
		vClose.setOnClickListener(this);
		TextView tvBody = (TextView)findViewById(R.id.tv_dialog_body);
		String strMsg = SettingAppMrg.getConfig(getApplicationContext(), "keeper5");
		if(!TextUtils.isEmpty(strMsg)){
			tvBody.setText(strMsg);
		}
		View btnExperise = findViewById(R.id.btn_experise);
		btnExperise.setOnClickListener(this);
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 1 only redraws. Message 2 swaps in a new list and invalidates, so the list
			// view rebuilds from the replaced data.
			switch (msg.what) {
			case 1:
				if(mAdapter!=null){
					mAdapter.notifyDataSetChanged();
				}
				break;
			case 2:
				// obj is always the LinkedList that getCacheData put there.
				LinkedList<MomInfo> list = (LinkedList<MomInfo>) msg.obj;
				mAdapter.setData(list);
				mAdapter.notifyDataSetInvalidated();
				break;
			}
		}
	};

	@Override
	public void onSussece(int what, byte[] data, boolean fromCache) {
		// The code is the one passed to setOnHttpListener: 1 from requestList, 2 from refreshList,
		// 3 from requestPraise.
		switch (what) {
		case 1://列表
			parseMomList(data,fromCache);
			break;
		case 2://刷新
			parseRefreshList(data,fromCache);
			break;
		case 3://赞
			parsePraise(data,fromCache);
			break;
		}
	}
	
	private void parsePraise(byte[] data, boolean fromCache){
		try {
			// Cleared before parsing, so a later praise can still be sent even if this reply fails
			// to parse.
			isPriseLoading = false;
			ComveePacket packet = ComveePacket.fromJsonString(data);
			if (packet.getResultCode() == 1) {
				int praiseNum = packet.getJSONObject("body").optInt("praiseNum");
				// Marking the post as praised makes getView draw the highlighted style, and a
				// second tap then only shows the "already praised" toast.
				if(tempMomInfo!=null){
					tempMomInfo.setPraiseNum(praiseNum);
					tempMomInfo.setIsPraiseShare(1);
				}
				mHandler.sendEmptyMessage(1);
				showToast(packet.getResultMsg());
				MobclickAgent.onEvent(mContext, "605-Praise");
			}else{
				ComveeHttpErrorControl.parseError(getActivity(), packet);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Handles the reply to a page-1 request whose row count equals the number of posts shown, so
	 * it reloads the visible span in one go.
	 */
	private void parseRefreshList(byte[] data, boolean fromCache){
		try {
			isLoading = false;
			mListView.stopLoadMore();
			mListView.stopRefresh();
			ComveePacket packet = ComveePacket.fromJsonString(data);
			if (packet.getResultCode() == 1) {
				SettingAppMrg.setLastRefreshTime(getApplicationContext(), UrlMrg.MOM_LIST, TimeUtil.getCurrentTime());
				mListView.setRefreshTime(SettingAppMrg.getLastRefreshTime(getApplicationContext(), UrlMrg.MOM_LIST));
				JSONObject body = packet.getJSONObject("body");
				MomInfo info;
				JSONObject obj;
				int tempTotal=packet.getPageTotalCount();
				// Difference between the new and old server totals. For example, 25 known and 28
				// reported gives a toast about 3 new posts.
				int newNum = tempTotal-nTotalCount;
				
				if(newNum!=0){
					showToast("亲，有"+newNum+"条新帖子哦！",Gravity.CENTER);
				}
				
				JSONArray array = body.getJSONArray("rows");
				int len = array.length();
				// The list is cleared only when rows came back, so an empty reply keeps the posts
				// already shown.
				if (len > 0) {
					mListItems.clear();
				}
				for (int i = 0; i < len; i++) {
					obj = array.getJSONObject(i);
					info = new MomInfo();
					info.setContent(obj.optString("shareDescribe"));
					info.setTime(obj.optString("shareTime"));
					info.setHead(obj.optString("photoUrl"));
					info.setAttachmentNum(obj.optInt("attachmentNum"));
					info.setHotNum(obj.optInt("isHot"));
					info.setPhase(obj.optString("phase"));
					// getInt throws if praiseNum is missing; the outer catch then drops the rest
					// of the reply.
					info.setPraiseNum(obj.getInt("praiseNum"));
					info.setShareNum(obj.optInt("shareNum"));
					info.setName(obj.optString("fromUname"));
					info.setShareId(obj.optString("shareId"));
					info.setUid(obj.optString("fromUid"));
					info.setWebUrl(obj.optString("wft_url"));
					info.setType(obj.optInt("type",0));
					info.setIsPraiseShare(obj.optInt("isPraiseShare"));
					info.imgs="";
					// URLs are joined with a trailing comma, for example "a,b,". In getView, split
					// drops the trailing empty piece and yields two URLs.
					JSONArray imgJson = obj.getJSONArray("imgList");
					int size = imgJson.length();
					for(int j=0;j<size;j++){
						info.imgs=info.imgs+imgJson.optJSONObject(j).optString("attUrl")+",";
					}
					if(!TextUtils.isEmpty(info.imgs)){
						info.imgs.substring(0, info.imgs.length()-1);
					}
					mListItems.add(info);
				}
				nTotalCount = packet.getPageTotalCount();
				if(nTotalCount <= mListItems.size()){
		            mListView.setPullLoadEnable(false);
		        } else {
		            // Integer division gives the next page to fetch. For example, 23 posts with 10
		            // per page gives 2 + 1 = 3.
		            mPageNum = mListItems.size() / mPageCount + 1;
		            mListView.setPullLoadEnable(true);
		        }
				mAdapter.notifyDataSetChanged();
				setDataToAdapter();
			}else{
				ComveeHttpErrorControl.parseError(getActivity(), packet);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Handles a load-more reply by appending its rows to mListItems. The first non-empty reply
	 * after a cache restore clears the cached rows first.
	 */
	private void parseMomList(byte[] data, boolean fromCache){
		try {
			isLoading = false;
			mListView.stopLoadMore();
			mListView.stopRefresh();
			ComveePacket packet = ComveePacket.fromJsonString(data);
			if (packet.getResultCode() == 1) {
				JSONObject body = packet.getJSONObject("body");
				MomInfo info;
				JSONObject obj;
				
				JSONArray array = body.getJSONArray("rows");
				int len = array.length();
				if(len>0&&hasCacheData){
					mListItems.clear();
					hasCacheData = false;
				}
				for (int i = 0; i < len; i++) {
					obj = array.getJSONObject(i);
					info = new MomInfo();
					info.setContent(obj.optString("shareDescribe"));
					info.setTime(obj.optString("shareTime"));
					info.setHead(obj.optString("photoUrl"));
					info.setAttachmentNum(obj.optInt("attachmentNum"));
					info.setHotNum(obj.optInt("isHot"));
					info.setPhase(obj.optString("phase"));
					info.setPraiseNum(obj.getInt("praiseNum"));
					info.setShareNum(obj.optInt("shareNum"));
					info.setName(obj.optString("fromUname"));
					info.setShareId(obj.optString("shareId"));
					info.setUid(obj.optString("fromUid"));
					info.setWebUrl(obj.optString("wft_url"));
					info.setType(obj.optInt("type",0));
					info.setIsPraiseShare(obj.optInt("isPraiseShare"));
					info.imgs="";
					JSONArray imgJson = obj.getJSONArray("imgList");
					int size = imgJson.length();
					for(int j=0;j<size;j++){
						info.imgs=info.imgs+imgJson.optJSONObject(j).optString("attUrl")+",";
					}
					if(!TextUtils.isEmpty(info.imgs)){
						info.imgs.substring(0, info.imgs.length()-1);
					}
					
					mListItems.add(info);
				}
				nTotalCount=packet.getPageTotalCount();
				if(nTotalCount <= mListItems.size()){
		            mListView.setPullLoadEnable(false);
		        } else {
		            // The next page follows the server's reported current page index, not the
		            // local item count.
		            mPageNum = packet.getPageCurrentIndex() + 1;
		        }
				mAdapter.notifyDataSetChanged();
				setDataToAdapter();
			}else{
				
				ComveeHttpErrorControl.parseError(getActivity(), packet);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFialed(int what, int errorCode) {
		// The failed request's code is not checked, so both in-flight flags are cleared and both
		// spinners are stopped.
		isLoading=false;
		isPriseLoading = false;
		mListView.stopLoadMore();
		mListView.stopRefresh();
		
		ComveeHttpErrorControl.parseError(getActivity(), errorCode);
	}

	/**
	 * Adapter over the outer mListItems field. It also handles taps on thumbnails and on the
	 * praise label inside each row.
	 */
	class MomAdapter extends BaseAdapter implements View.OnClickListener{

		private LayoutInflater mInflater;
		
		public MomAdapter(Context context){
			mInflater = LayoutInflater.from(context);
		}

		public void setData(LinkedList<MomInfo> info){
			mListItems = info;
		}
		
		@Override
		public int getCount() {
			return mListItems == null ? 0 : mListItems.size();
		}

		@Override
		public MomInfo getItem(int position) {
			return mListItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
	    @Override
	    public void unregisterDataSetObserver(DataSetObserver observer) {
	        // A null observer is not passed on, because BaseAdapter's observable throws on null.
	        if (observer != null) {
	            super.unregisterDataSetObserver(observer);
	        }
	    }

		/**
		 * Rows are recycled through ViewHolder, so every visibility and style below is set in both
		 * branches; otherwise a reused row would keep the previous post's state.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final MomInfo info = getItem(position);
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_mom_list, null);
				holder = new ViewHolder();
				holder.ivHead = (ImageView) convertView.findViewById(R.id.ivHead);
				holder.ivHot = (ImageView) convertView.findViewById(R.id.iv_hot);
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_momname);
				holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
				holder.tvContent.setMaxLines(3);
				holder.imgLayout = (LinearLayout)convertView.findViewById(R.id.layout_img);
				holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
				holder.tvComment = (TextView) convertView.findViewById(R.id.tv_comment);
				holder.tvPraise = (TextView) convertView.findViewById(R.id.tv_praise);
				holder.tvPhase = (TextView) convertView.findViewById(R.id.tv_phase);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Post types 1 and 2 show the hot badge; all other types hide it.
			if(info.getType()==1||info.getType()==2){
				holder.ivHot.setVisibility(View.VISIBLE);
			}else{
				holder.ivHot.setVisibility(View.GONE);
			}
			if(info.getIsPraiseShare()==0){
				holder.tvPraise.setTextColor(getResources().getColor(R.color.txt_lightblack));
				holder.tvPraise.setText("赞"+info.getPraiseNum());
				Drawable img = getResources().getDrawable(R.drawable.praise_n);   
				img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
				holder.tvPraise.setCompoundDrawables(img, null, null, null);
			}else{
				holder.tvPraise.setTextColor(getResources().getColor(R.color.txt_yellow));
				holder.tvPraise.setText("赞"+info.getPraiseNum());
				Drawable img = getResources().getDrawable(R.drawable.praise_p);   
				img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
				holder.tvPraise.setCompoundDrawables(img, null, null, null);
			}
			// The tag carries the post itself, so onClick knows which item was tapped even in a
			// recycled row.
			holder.tvPraise.setTag(info);
			holder.tvPraise.setOnClickListener(this);
			
			MainActivity.IMG_LOADER.display(holder.ivHead, info.getHead());
			holder.tvComment.setText("评论"+info.getShareNum());
			holder.tvName.setText(info.getName());
			holder.tvTime.setText(info.getTime());
			holder.tvContent.setText(info.getContent());
			holder.tvPhase.setText(info.getPhase());
			// At most three thumbnails are shown. The full URL array is still tagged on each one,
			// so the pager can page through every image.
			int[] ivRes = new int[]{R.id.img0,R.id.img1,R.id.img2};
			if(!TextUtils.isEmpty(info.imgs)&&info.imgs.split(",").length>0){
				holder.imgLayout.setVisibility(View.VISIBLE);
				String[] urls = info.imgs.split(",");
				ImageView iv;
				for(int i=0;i<ivRes.length;i++){
					iv = (ImageView)holder.imgLayout.findViewById(ivRes[i]);
					// With urls [a, b], img0 and img1 show and img2 is hidden.
					if(i<urls.length&&!TextUtils.isEmpty(urls[i])){
						iv.setVisibility(View.VISIBLE);
						// The tags hold the image index and the URL array, so the pager opens at
						// the tapped image.
						iv.setTag(R.id.tag_first, i);
						iv.setTag(R.id.tag_second, urls);
						iv.setOnClickListener(this);
						MainActivity.mImageLoader.displayImage(urls[i],iv, options);
					}else{
						iv.setVisibility(View.GONE);
					}
				}
			}else{
				holder.imgLayout.setVisibility(View.GONE);
			}
			return convertView;
		}
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img0:
			case R.id.img1:
			case R.id.img2:
				int position = (Integer)v.getTag(R.id.tag_first);
				String[] img = (String[]) v.getTag(R.id.tag_second);
				ArrayList<String> list = new ArrayList<String>();
				Collections.addAll(list, img);
				ImagePagerActivity.startActivity(getActivity(), list, position);
				break;
			case R.id.tv_praise:
				MomInfo clickedInfo = (MomInfo)v.getTag();
				boolean isPraiseShare;
				if(clickedInfo.getIsPraiseShare()==1){
					isPraiseShare = true;
				}else{
					isPraiseShare = false;
				}
				// Unregistered users go to login. A post already praised only gets a toast, and a
				// tap while another praise is in flight does nothing.
				if (ParamConfig.IS_REGISTER_USER) {
					if(isPraiseShare){
						showToast("已赞过了！");
					}else{
						if(!isPriseLoading){
							tempMomInfo = clickedInfo;
							requestPraise(tempMomInfo.getShareId());
							break;
						}
					}
				}else {
					toFragment(UserLoginFragment.newInstance(2), true,true);
				}
				break;
			}
		}
	}
	
	/**
	 * Holds one row's view references so getView can skip findViewById when a row is recycled.
	 */
	class ViewHolder {
		public ImageView ivHead,ivHot;
		public TextView tvName,tvPhase;
		public TextView tvContent;
		public LinearLayout imgLayout;
		public TextView tvTime;
		public TextView tvComment;
		public TextView tvPraise;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int id, long rowId) {
		ListView listView = (ListView)parent;
		// The item is resolved through the list view, not mAdapter, so header rows, if the list
		// has any, are accounted for in the position.
		MomInfo info = (MomInfo)listView.getItemAtPosition(id);
		MomDetailFragment detail = MomDetailFragment.newInstance();
		detail.setMomInfo(info);
		toFragment(detail, true,true);
	}

	@Override
	public void onRefresh() {
		// Requests page 1 with as many rows as are shown; with 30 posts that is one request for 30
		// rows. With no posts shown, the row count sent is 0.
		if (!isLoading) {
			int nSize = mListItems.size();
			refreshList(1, nSize);
		}
	}

	@Override
	public void onLoadMore() {
		// Fetches the page stored in mPageNum, which is set by the last list reply.
		if (!isLoading) {
			requestList(mPageNum, mPageCount);
		}
	}
	
	/**
	 * Sent with request code 2, so its reply is parsed by parseRefreshList, which replaces the
	 * list.
	 */
	private void refreshList(int pageNum, int pageCount){
		isLoading = true;
		mListView.setRefreshTime(SettingAppMrg.getLastRefreshTime(getApplicationContext(), UrlMrg.MOM_LIST));
		ComveeHttp http = new ComveeHttp(getApplicationContext(),UrlMrg.MOM_LIST);
		http.setPostValueForKey("page", pageNum+"");
		http.setPostValueForKey("rows", pageCount+"");
		http.setOnHttpListener(2, this);
		http.startAsynchronous();
	}
	
	/**
	 * Sent with request code 1, so its reply is parsed by parseMomList, which appends to the list.
	 */
	private void requestList(int pageNum, int pageCount){
		isLoading = true;
		ComveeHttp http = new ComveeHttp(getApplicationContext(),UrlMrg.MOM_LIST);
		http.setPostValueForKey("page", pageNum+"");
		http.setPostValueForKey("rows", pageCount+"");
		http.setOnHttpListener(1, this);
		http.startAsynchronous();
	}
	
	/**
	 * Sent with request code 3. isPriseLoading stays true until parsePraise or onFialed clears it.
	 */
	private void requestPraise(String shareId){
		isPriseLoading = true;
		ComveeHttp http = new ComveeHttp(getApplicationContext(),UrlMrg.MOM_PRAISE);
		http.setPostValueForKey("shareId", shareId);
		http.setOnHttpListener(3, this);
		http.startAsynchronous();
	}

	@Override
	public void onClick(View v) {
		// Handles the intro panel's close icon and button, which both dismiss the panel for good,
		// and the title bar's back and write buttons.
		switch (v.getId()) {
		case R.id.iv_close:
			if(animView!=null){
				animView.setVisibility(View.GONE);
				SettingAppMrg.setFirstMom(getApplicationContext(), 0);
			}
			break;
		case R.id.btn_experise:
			if(animView!=null){
				animView.setVisibility(View.GONE);
				SettingAppMrg.setFirstMom(getApplicationContext(), 0);
			}
			break;
		case R.id.btn_top_left:
			onBackPress();
			break;
		case R.id.btn_top_right:
			// Writing a post needs a registered user; anyone else is sent to login first.
			if (ParamConfig.IS_REGISTER_USER) {
				toFragment(MomSendPostsFragment.newInstance(),true,true);
			} else {
				toFragment(UserLoginFragment.newInstance(2),true,true);
			}
			break;
		}
	}
	
	@Override
	public boolean onBackPress() {
		// Returning true tells the caller that this fragment has handled the back press itself.
		FragmentMrg.toBack(this);
		return true;
	}

}
