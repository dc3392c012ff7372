/*
 * Shows two paged lists of QuestionInfo rows in one XListView: a "my questions" tab and a "replies
 * to me" tab. Each tab keeps its own list, page index, total count and in-flight flag in this
 * fragment, and the inner adapters read those lists directly. Reaching the end of the list calls
 * onLoadMore, which posts a paged request tagged 1 or 2. onSussece uses that tag to pick a parser,
 * which appends rows, advances the page index and turns off load-more once the server total is
 * reached. Switching tabs rebinds a fresh adapter over the kept list, and tapping a row opens the
 * question detail screen.
 */
package com.zentavel.center;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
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
import com.zentavel.ask.AskDetailFragment;
import com.zentavel.framework.BaseFragment;
import com.zentavel.framework.FragmentMrg;
import com.zentavel.http.ComveeHttp;
import com.zentavel.http.ComveeHttpErrorControl;
import com.zentavel.http.ComveePacket;
import com.zentavel.http.OnHttpListener;
import com.zentavel.model.QuestionInfo;
import com.zentavel.model.VoiceInfo;
import com.zentavel.tool.UrlMrg;
import com.zentavel.voice.MediaPlayerUtils;
import com.zentavel.voice.PlayImageView;
import com.zentavel.widget.TitleBarView;
import com.dravaRia.R;

import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShowAnswerFragment extends BaseFragment implements View.OnClickListener,XListView.IXListViewListener, AdapterView.OnItemClickListener,OnHttpListener
{
	/**
	 * Recreated by initListView on every tab switch; only the adapter of the current tab is bound
	 * to xListView.
	 */
	private AnswerAdapter ansAdapter;// 适配器
	private QuestionAdapter askAdapter;// 适配器
	private XListView xListView;
	private View vShowAnsTips;
	private TextView tvTips;
	/**
	 * Both lists outlive the view and grow only by appending pages in order, so a rebuilt view or
	 * a tab switch shows the rows already held without fetching them again.
	 */
	private LinkedList<QuestionInfo> mAskList = new LinkedList<QuestionInfo>();//我的提问列表
	private LinkedList<QuestionInfo> mAnsList = new LinkedList<QuestionInfo>();// 回复列表
	/**
	 * Starts at 1, not 0, so an empty list counts as having more to load: 0 >= 1 is false, so
	 * initListView enables load-more before the first response arrives. Each successful page
	 * replaces it with the server's total.
	 */
	private int nAnsTotalCount = 1;// 回复数据总数
	private int nAskTotalCount = 1;// 我的提问总数
	/**
	 * Page sent with the next request. It moves to the server's current page plus one only while
	 * rows remain: current page 1, total 23 and 10 rows held gives 2.
	 */
	private int mAnsPageNum =  1; //回复页码索引
	private int mAskPageNum = 1; //提问页码索引
	/**
	 * Sent as "rows" with both request types.
	 */
	private int mPageCount =  10; //分页大小
	/**
	 * Set just before a request is sent; cleared in the matching parse method or in onFialed.
	 */
	private boolean isLoading = false;//我的提问是否正在加载
	private boolean isAnsLoading = false;//回复我的是否正在加载
	private Button myask = null;//我的提问按钮
	private Button myanswer = null;//回复我的按钮
	/**
	 * Also decides which flag and page index onLoadMore uses and which adapter initListView
	 * builds.
	 */
	private int nFromType = 1;//1我的提问，2回复我的
	/**
	 * Only the first init triggers a load; later view rebuilds reuse the retained rows.
	 */
	private boolean mFirstLuanch = true;//第一次进入页面须要更新
	
	public static ShowAnswerFragment newInstance() {
		ShowAnswerFragment fragment = new ShowAnswerFragment();
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {
		// init looks views up through findViewById, so the layout must be inflated into mRoot
		// first.
		mRoot = inflater.inflate(R.layout.showanswer, container, false);
		init();

        return mRoot;
    }
	
	@Override
	public void onDestroyView() {
		// Releases the shared player when the view goes away, since the rows that started playback
		// are being torn down.
		super.onDestroyView();
		//释放音频资源
		MediaPlayerUtils.getInstance(getApplicationContext()).releasePlayer();
	}
	/**
     * 初始化UI
     */
    private void init() {
    	//顶部栏
    	TitleBarView mTitleBar = (TitleBarView)findViewById(R.id.layout_top);    	
        mTitleBar.setTitle("我的问答");
        // onClick maps R.id.btn_top_left to onBackPress.
        mTitleBar.setLeftButton(R.drawable.button_back, 0, this);
        //加载中和加载失败时显示默认头像
 		MainActivity.IMG_LOADER.configLoadfailImage(R.drawable.default_head2);
 		MainActivity.IMG_LOADER.configLoadingImage(R.drawable.default_head2);
        this.myask = (Button)findViewById(R.id.myask);	
		this.myask.setOnClickListener(this);
		this.myanswer = (Button)findViewById(R.id.myanswer);	
		this.myanswer.setOnClickListener(this);
		
		//提示
		this.vShowAnsTips = findViewById(R.id.showanstips);
		this.tvTips = (TextView)findViewById(R.id.tvrecordtips);	
		// Must run after myask and myanswer are assigned, because initListView restyles both
		// buttons.
		initListView(nFromType); //默认我的提问
		//如果第一次进入页面才去后台取数据
		if(mFirstLuanch)
		{
			// Starts the list's load-more path. The request itself is issued from onLoadMore,
			// through the listener set in initListView.
			this.xListView.startLoadMore();
			mFirstLuanch = false;
		}else
		{
			// On a rebuilt view, the tab kept in nFromType is redrawn from its retained rows and
			// no request is made.
			if( nFromType ==1)
			{
				this.askAdapter.notifyDataSetChanged();
			}else{
				this.ansAdapter.notifyDataSetChanged();
			}
		}
    }
    
    /**
     * The parameter shadows the field of the same name; callers pass the field. Each call rebinds
     * the listener and adapter, swaps the button styles, and enables load-more only while held
     * rows are fewer than the last known total.
     */
    private void initListView(int nFromType){
    	//初始化回复列表
        this.xListView = (XListView)findViewById(R.id.listview);
        this.xListView.setPullRefreshEnable(false);//关闭下拉刷新
        this.xListView.setXListViewListener(this);
		
        if( nFromType == 1)
        {
        	// The adapter keeps no copy; it reads mAskList through the outer instance.
        	this.askAdapter = new QuestionAdapter(this.mContext);
        	this.xListView.setOnItemClickListener(this);
        	this.xListView.setDividerHeight(15);
        	this.xListView.setAdapter(this.askAdapter);
        	this.myask.setBackgroundResource(R.drawable.myask_bg1);
    		this.myask.setTextColor(Color.WHITE);
    		this.myanswer.setBackgroundResource(R.drawable.myask_bg);
    		this.myanswer.setTextColor(this.mContext.getResources().getColor(R.color.black));
    		//非第一次加载
    		if( mAskList.size() >= nAskTotalCount)
    		{
    			// For example, a total of 23 with 23 rows held disables load-more, while 10 rows
    			// held leaves it on.
    			this.xListView.setPullLoadEnable(false);
    		}else
    		{
    			this.xListView.setPullLoadEnable(true);
    		}
        }else if( nFromType == 2)
        {
        	this.ansAdapter = new AnswerAdapter(this.mContext);
        	this.xListView.setOnItemClickListener(this);
        	this.xListView.setDividerHeight(0);
        	this.xListView.setAdapter(this.ansAdapter);
        	this.myask.setBackgroundResource(R.drawable.myask_bg);
    		this.myanswer.setBackgroundResource(R.drawable.myask_bg1);
    		this.myask.setTextColor(this.mContext.getResources().getColor(R.color.black));
    		this.myanswer.setTextColor(Color.WHITE);
    		//非第一次加载
			if( mAnsList.size() >= nAnsTotalCount)
			{
				this.xListView.setPullLoadEnable(false);
			}else
			{
				this.xListView.setPullLoadEnable(true);
			}
        }
    }
   
    /**
	 * 获取我的提问
	 */
	private void requestMyAsk(int nPageIndex,int nPageCount)
	{
		// Raised before sending so that onLoadMore does not post this page twice.
		this.isLoading = true;
		ComveeHttp http = new ComveeHttp(getApplicationContext(),UrlMrg.USER_MY_ASK);
        http.setPostValueForKey("page", nPageIndex+"");
        http.setPostValueForKey("rows", nPageCount+"");
		// Code 1 makes onSussece route the response to parseMyAskInfo; onFialed treats any code
		// other than 2 as this request.
		http.setOnHttpListener(1, this);
		http.startAsynchronous();	
	}
	
	/**
	 * 获取回复我的列表
	 * @param nPageIndex
	 * @param nPageCount
	 */
	private void requestMyAnswer(int nPageIndex,int nPageCount)
	{
		this.isAnsLoading = true;
		ComveeHttp http = new ComveeHttp(getApplicationContext(),UrlMrg.USER_MY_ANSWER);
		http.setPostValueForKey("page", nPageIndex+"");
        http.setPostValueForKey("rows", nPageCount+"");
		// Code 2 routes the response to parseMyAnswerInfo and makes onFialed clear isAnsLoading.
		http.setOnHttpListener(2, this);
		http.startAsynchronous();	
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.myanswer://回复我的
			// Set before initListView so the replies adapter and styling are the ones built.
			nFromType = 2;
			//重新初始化列表
			initListView(this.nFromType);
			//如果第一次加载
			if( this.mAnsList.size() == 0 )
			{
				// An empty list fetches the first page; otherwise the kept rows are shown as they
				// are. Both branches hide the tip, so a tip left from the other tab does not stay
				// on screen.
				this.xListView.startLoadMore();
				vShowAnsTips.setVisibility(View.GONE);
				this.xListView.setVisibility(View.VISIBLE);
			}else
			{
				vShowAnsTips.setVisibility(View.GONE);
				this.xListView.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.btn_top_left:
			onBackPress();
			break;
		case R.id.myask://我的提问
			nFromType = 1;
			//重新初始化列表
			initListView(this.nFromType);
			//如果第一次加载
			if( this.mAskList.size() == 0 )
			{
				// Same as the replies tab: only an empty question list triggers a request.
				xListView.startLoadMore();
				vShowAnsTips.setVisibility(View.GONE);
				this.xListView.setVisibility(View.VISIBLE);
			}else
			{
				vShowAnsTips.setVisibility(View.GONE);
				this.xListView.setVisibility(View.VISIBLE);
			}
			break;
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Both adapters hold QuestionInfo, so this cast works whichever tab is bound; only the
		// question id is handed to the detail screen.
		QuestionInfo info = (QuestionInfo) xListView.getAdapter().getItem(position);
		AskDetailFragment askDetail = AskDetailFragment.newInstance();
		askDetail.setQeustionId(info.getAskQuestionId());
		toFragment(askDetail,true,true);
	}
	
	/**
	 * 回复Adapter
	 *
	 */
		
	class AnswerAdapter extends BaseAdapter
	{
		/**
		 * Reused scratch field, rebuilt for each row in getView.
		 */
		private String strAnsText = "";
		private LayoutInflater mInflater;
		public AnswerAdapter(Context context)
		{
			this.mInflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return ShowAnswerFragment.this.mAnsList.size();
		}

		@Override
		public Object getItem(int position) {
			return ShowAnswerFragment.this.mAnsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Only a non-null observer is forwarded to BaseAdapter.
		 */
		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			if (observer != null)
                super.unregisterDataSetObserver(observer);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AnsHolder holder = null;
			// Row data is read before the view is inflated or recycled, so the index must be valid
			// for mAnsList.
			QuestionInfo info = ShowAnswerFragment.this.mAnsList.get(position);
			if( convertView == null)
			{
				// A new row stores its looked-up views in a holder tag, so recycled rows skip
				// findViewById.
				convertView = mInflater.inflate(R.layout.my_ans_item, null);
				holder = new AnsHolder();
				holder.imgAskUrl = (ImageView)convertView.findViewById(R.id.myImageView);
				holder.tvAskName = (TextView)convertView.findViewById(R.id.myTilteName);
				holder.tvQuesInfo = (TextView)convertView.findViewById(R.id.tv_quesinfo);
				holder.tvAnsContent =(TextView)convertView.findViewById(R.id.ans_content);
				holder.tvPhase = (TextView)convertView.findViewById(R.id.tv_prase);
				convertView.setTag(holder);
			}else
			{
				holder = (AnsHolder)convertView.getTag();
			}
			// An exception while binding is printed, and the view is returned with whatever fields
			// were set before it.
			try
			{
				// Both branches set visibility because the view may be recycled from a row that
				// had a phase.
				if(TextUtils.isEmpty(info.getAskPhase()))
				{
					holder.tvPhase.setVisibility(View.GONE);
				}else{
					holder.tvPhase.setVisibility(View.VISIBLE);
					holder.tvPhase.setText(info.getAskPhase());
				}
				holder.tvAskName.setText(info.getAskAnsNickName());
				holder.tvQuesInfo.setText(info.getAskAnsContent());
				// Text over 25 characters is cut to the first 24 plus "...": 30 characters become
				// 24 plus the dots. Text of exactly 25 characters is shown whole.
				if( info.getAskQuestionInfo().length() > 25)
				{
					// Builds a small HTML string; fromHtml below renders the font tag so the
					// nickname shows in colour.
					strAnsText = String.format("回复<font color='#ff82a9'>%s</FONT>：%s", info.getAskNickName(), info.getAskQuestionInfo().substring(0, 24)+ "...");
				}else
				{
					strAnsText = String.format("回复<font color='#ff82a9'>%s</FONT>：%s", info.getAskNickName(), info.getAskQuestionInfo());
				}
				
				holder.tvAnsContent.setText(Html.fromHtml(strAnsText));
				
				//显示头像，无地址时显示默认图片
				final String URLPHOTO = info.getAskPhotoUrl();
				// The else branch resets the image so a recycled row does not keep another user's
				// avatar.
				if( !TextUtils.isEmpty(URLPHOTO))
					MainActivity.IMG_LOADER.display(holder.imgAskUrl, URLPHOTO);
				else
					holder.imgAskUrl.setImageResource(R.drawable.default_head2);
			}catch(Exception e)
			{
				e.printStackTrace();
			}
			return convertView;
		}
		
		/**
		 * Caches the five views of one reply row.
		 */
		class AnsHolder
		{
			public ImageView imgAskUrl;
			public TextView  tvAskName;
			public TextView  tvQuesInfo;
			public TextView  tvAnsContent;
			public TextView  tvPhase;
		}
		
	}
	
	/**
	 * 我的提问Adapter
	 *
	 */
	class QuestionAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;

		public QuestionAdapter(Context context)
		{
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return ShowAnswerFragment.this.mAskList.size();
		}

		@Override
		public Object getItem(int position) {
			return ShowAnswerFragment.this.mAskList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			if (observer != null)
                super.unregisterDataSetObserver(observer);
		}
		//播放监听
		View.OnClickListener mListener = new View.OnClickListener() {
			
			// Plays only the first clip of the tapped row. Its list comes from the tag set in
			// getView, and mHandler is passed so the player can post back to this fragment.
			@Override
			public void onClick(View v) {
				switch(v.getId())
				{
				case R.id.relative_media:
					@SuppressWarnings("unchecked")
					ArrayList<VoiceInfo> list = (ArrayList<VoiceInfo>)v.getTag();
					MediaPlayerUtils.getInstance(getApplicationContext()).playNetVoice(list.get(0).getAttUrl(), list.get(0), mHandler);//播放此路径的音频
					break;
				}
				
			}
		};
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			 // Same holder and recycling scheme as AnswerAdapter, with more views.
			 QuestionInfo info  = ShowAnswerFragment.this.mAskList.get(position);
			 ViewHolder holder = null;
			 if( convertView == null)
			 {
				 convertView = mInflater.inflate(R.layout.hotquestion_list_item, null);
				 holder = new ViewHolder();
				 holder.myImageView = (ImageView)convertView.findViewById(R.id.myImageView);
				 holder.myTitleText = (TextView)convertView.findViewById(R.id.myTitleText);
				 holder.myTitle2 = (TextView)convertView.findViewById(R.id.myTitle2);
				 holder.myimageexpert = (ImageView)convertView.findViewById(R.id.myImageexpert);
				 holder.myimageisadviser = (ImageView)convertView.findViewById(R.id.myImageIsAdviser);
				 holder.myTilteName = (TextView)convertView.findViewById(R.id.my_title_name);
				 holder.myTilteFrom = (TextView)convertView.findViewById(R.id.tvFrom);
				 holder.tvHasimg = (TextView)convertView.findViewById(R.id.imgHas);
				 holder.relaLayout = (RelativeLayout)convertView.findViewById(R.id.relative_media);
		         holder.imgPlay = (PlayImageView)convertView.findViewById(R.id.img_media_start);
		         holder.tvTime = (TextView)convertView.findViewById(R.id.tv_media_time);
		         holder.tvPrase = (TextView)convertView.findViewById(R.id.tv_prase);
				 convertView.setTag(holder);
			 }else
			 {
				 holder = (ViewHolder)convertView.getTag();
			 }
			 
			 try
			 {
				 holder.myimageexpert.setTag(info.getAskHasAdviserAns());
				 // Same cut as the replies tab: over 25 characters shows 24 plus "...".
				 if(  info.getAskQuestionInfo().length() > 25)
				 {
					 holder.myTitleText.setText( info.getAskQuestionInfo().substring(0, 24)+ "...");
				 }else
				 {
					 holder.myTitleText.setText(info.getAskQuestionInfo());
				 }
				 holder.tvPrase.setText(info.getAskPhase());
				 holder.tvHasimg.setText("图片"+info.getAskHasImg());
				 holder.myTitle2.setText("回复"+info.getAskReplyNum()+"个");
				 holder.myTilteName.setText(info.getAskNickName());
				 holder.myTilteFrom.setText(info.getAskTime()+"  "+info.getAskFrom());
				 // The expert icon shows only when the flag equals "1".
				 if( info.getAskHasAdviserAns().equals("1"))
				 {
					 holder.myimageexpert.setVisibility(View.VISIBLE);
				 }else
				 {
					 holder.myimageexpert.setVisibility(View.GONE);
				 }
				
				 // This icon's visibility comes from isAdviser, while its picture comes from the
				 // reply count below.
				 if( info.getAskIsAdviser().equals("0"))
					 holder.myimageisadviser.setVisibility(View.VISIBLE);
				 else
					 holder.myimageisadviser.setVisibility(View.GONE);
				
				 int nAskNum = 0;
				 if( !TextUtils.isEmpty(info.getAskReplyNum()))
				 {
					 // A non-numeric count throws here and lands in the catch, skipping the
					 // bindings after it for this row.
					 nAskNum =Integer.valueOf(info.getAskReplyNum()) ;
				 }
				 // For example, "3" selects ask_net, while "" or "0" leaves nAskNum at 0 and
				 // selects ask_mother.
				 if( nAskNum > 0)
					 holder.myimageisadviser.setImageResource(R.drawable.ask_net);
				 else
					 holder.myimageisadviser.setImageResource(R.drawable.ask_mother);
				 
				//显示头像，无地址时显示默认图片
				final String URLPHOTO = info.getAskPhotoUrl();
				if( !TextUtils.isEmpty(URLPHOTO))
					MainActivity.IMG_LOADER.display(holder.myImageView, URLPHOTO);
				else
					holder.myImageView.setImageResource(R.drawable.default_head2);
				//处理音频
    	         ArrayList<VoiceInfo> list = info.voiceList;
    	         // parseMyAskInfo gives every parsed row a voiceList, empty when there is no
    	         // audio.
    	         if( !list.isEmpty())
    	         {
    	               //有音频显示音频
    	        	   holder.relaLayout.setVisibility(View.VISIBLE);
    	        	   holder.tvTime.setText(list.get(0).getVoiceLength());
    	        	   holder.relaLayout.setOnClickListener(mListener);
    	        	   // The tag carries the whole list to mListener, which plays entry 0.
    	        	   holder.relaLayout.setTag(list);
    	        	   // The icon follows the clip's isPlaying state, so a redraw from mHandler
    	        	   // updates it.
    	        	   if( list.get(0).isPlaying())
    	        		   holder.imgPlay.play();
    	        	   else
    	        		   holder.imgPlay.stop();
    	         }else
    	         {
    	        		holder.relaLayout.setVisibility(View.GONE);
    	         }
			 }catch(Exception e){
				 e.printStackTrace();
			 }
			 return convertView;
		}
		
		/**
		 * Caches the views of one question row.
		 */
		class ViewHolder
		{
	        public ImageView myImageView;
	        public TextView  myTitleText;
	        public TextView  myTitle2;
	        public TextView  answers;
	        public ImageView myimageexpert;//专家
	        public ImageView myimagehot;//是否热点
	        public ImageView myimageisadviser;
	        public TextView  myTilteName;
	        public TextView  myTilteFrom;
	        public TextView  tvHasimg;//图片数
	        public RelativeLayout relaLayout;
	        public PlayImageView imgPlay;
	        public TextView tvTime;//音频时长
	        public TextView tvPrase;//期数
		}
	}
	
	/**
	 * The what code is the one given to setOnHttpListener; cache hits arrive here too, with
	 * fromCache set.
	 */
	@Override
	public void onSussece(int what, byte[] data, boolean fromCache) {
		switch(what)
		{
		case 1:
			//我的提问
			parseMyAskInfo(data,fromCache);
			break;
		case 2:
			//回复我的列表
			parseMyAnswerInfo(data,fromCache);
			break;
		}
	}
	
	/**
	 * 回复我的列表
	 * @param data
	 * @param fromCache
	 */
	private void parseMyAnswerInfo(byte[] data,boolean fromCache)
	{
		try
		{
			// The flag and the list footer are reset before parsing, so a malformed packet still
			// ends the loading state.
			isAnsLoading = false;
			this.xListView.stopLoadMore(); 
			this.xListView.stopRefresh();
			ComveePacket packet = ComveePacket.fromJsonString(data);
            // Result code 1 means success; any other code goes to ComveeHttpErrorControl.
            if( packet.getResultCode() == 1)
            {
            	JSONArray jsonThemeArray = packet.getJSONObject("body").getJSONArray("rows");
            	JSONObject jobj = null;
            	QuestionInfo themeData = null;
            	int length = jsonThemeArray.length();
            	// A page with no rows hides the list and shows the tip text instead.
            	if( length >=1)
            	{
            		//显示列表更新ListView
        			this.xListView.setVisibility(View.VISIBLE);
        			this.vShowAnsTips.setVisibility(View.GONE);
                	for ( int i = 0 ; i < length ; i ++ )
                	{
                		jobj = jsonThemeArray.optJSONObject(i);
                		themeData = new QuestionInfo();
                		themeData.setAskQuestionId(jobj.optString("questionId"));
                		themeData.setAskPhotoUrl(jobj.optString("photoUrl"));
                		themeData.setAskQuestionInfo(jobj.optString("questionInfo"));
                		themeData.setAskNickName(jobj.optString("fromNickName"));
                		themeData.setAskFrom(jobj.optString("origin"));
                		themeData.setAskIsAdviser(jobj.optString("isAdviserAnswer"));
                		themeData.setAskAnsContent(jobj.optString("ansContent"));
                		themeData.setAskAnsNickName(jobj.optString("ansUserName"));
                		themeData.setAskPhase(jobj.optString("phase"));
                		// Rows are appended after earlier pages in server order, so positions
                		// match the adapter's indexes.
                		mAnsList.addLast(themeData);
                	}
                	//获取总数，如果总数不大于当前列表数，不需要加载更多
	            	this.nAnsTotalCount = packet.getPageTotalCount();
	            	// Once the held rows reach the server total, load-more is switched off; the
	            	// page index is then left as it is.
	            	if( this.nAnsTotalCount <= mAnsList.size()) {
	            		this.xListView.setPullLoadEnable(false);
	            	}
	            	else {
	            		// Taken from the response rather than incremented locally, so the next
	            		// page follows the one the server reports.
	            		this.mAnsPageNum = packet.getPageCurrentIndex()+1;
	            	}
            	}else
            	{
            		this.xListView.setVisibility(View.GONE);
        			this.vShowAnsTips.setVisibility(View.VISIBLE);
        			this.tvTips.setText("您还未回答哦~");
            	}
            	// Runs for empty and non-empty pages alike, so the adapter always matches
            	// mAnsList.
            	this.ansAdapter.notifyDataSetChanged();//更新列表
            }
            else
            {
               ComveeHttpErrorControl.parseError(getActivity(),packet);
            }
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 我的提问
	 * @param data
	 * @param fromCache
	 */
	private void parseMyAskInfo(byte[] data,boolean fromCache)
	{
		try
		{
			// Same order as parseMyAnswerInfo: clear the flag and the footer, then parse.
			isLoading = false;
			this.xListView.stopLoadMore(); 
			this.xListView.stopRefresh();
			ComveePacket packet = ComveePacket.fromJsonString(data);
            if( packet.getResultCode() == 1){
            	
            	JSONArray jsonThemeArray = packet.getJSONObject("body").getJSONArray("rows");
            	JSONObject jobt = null;
            	QuestionInfo themeData = null;
            	
            	int length = jsonThemeArray.length();
            	// An empty page shows the "not asked yet" tip in place of the list.
            	if( length >=1)
            	{
            		//显示列表更新ListView
        			this.xListView.setVisibility(View.VISIBLE);
        			this.vShowAnsTips.setVisibility(View.GONE);
    				JSONObject itemObj = null;
    				VoiceInfo voice = null;
    				JSONArray itemArray = null;
                	for ( int i = 0 ; i < length ; i ++ )
                	{
                		jobt = jsonThemeArray.optJSONObject(i);
                		themeData = new QuestionInfo();
                		themeData.setAskQuestionId(jobt.optString("questionId"));
                		themeData.setAskPhotoUrl(jobt.optString("photoUrl"));
                		themeData.setAskQuestionInfo(jobt.optString("questionInfo"));
                		themeData.setAskReplyNum(jobt.optString("replyNum")) ;
                		themeData.setAskHasAdviserAns(jobt.optString("hasAdviserAns"));
                		themeData.setAskIsAdviser(jobt.optString("isAdviser"));
                		themeData.setAskQuestionState(jobt.optString("questionState"));
                		themeData.setAskNickName(jobt.optString("nickName"));
                		themeData.setAskTime(jobt.optString("askTime"));
                		themeData.setAskFrom(jobt.optString("from"));
                		themeData.setAskHasImg(jobt.optString("attachmentNum"));
                		themeData.setAskPhase(jobt.optString("phase"));
                		
    					// Each question gets its own voice list, and every clip starts as not
    					// playing.
    					themeData.voiceList = new ArrayList<VoiceInfo>();
    					//解析音频
    					itemArray = jobt.optJSONArray("voiceList");
    					for( int j = 0; j < itemArray.length();j++)
    					{
    						itemObj = itemArray.getJSONObject(j);
    						voice = new VoiceInfo();
    						voice.setAttUrl(itemObj.optString("attUrl"));
    						voice.setIsPrivate(itemObj.optString("isPrivate"));
    						voice.setVoiceLength(itemObj.optString("voiceLength"));
    						voice.setPlaying(false);
    						themeData.voiceList.add(voice);
    					}
    					// Added only after its voice clips are parsed, so the adapter never sees a
    					// half-built row.
    					mAskList.addLast(themeData);
                     }
                //获取总数，如果总数不大于当前列表数，不需要加载更多
            	 this.nAskTotalCount = packet.getPageTotalCount();
            	 // For example, a total of 23 with 23 rows held ends paging; with 20 held, the
            	 // next page is the server's current page plus one.
            	 if( this.nAskTotalCount  <=  mAskList.size()) {
            		 this.xListView.setPullLoadEnable(false);
            	 }
 	             else {
 	            	this.mAskPageNum = packet.getPageCurrentIndex()+1;
 	             }
            	}else
            	{
            		this.xListView.setVisibility(View.GONE);
        			this.vShowAnsTips.setVisibility(View.VISIBLE);
        			this.tvTips.setText("您还未提问哦~");
            	}
           
            	// Runs even when the page was empty, keeping askAdapter in step with mAskList.
            	this.askAdapter.notifyDataSetChanged();
            }
            else
            {
               ComveeHttpErrorControl.parseError(getActivity(),packet);
            }
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onFialed(int what, int error_no) {
		// Code 2 clears the replies flag; every other code clears the questions flag, so the
		// failed tab can retry on the next scroll.
		if( what == 2)
			isAnsLoading = false;
		else
			isLoading = false;
		xListView.stopRefresh();
		xListView.stopLoadMore();
		// The error code is handed on to ComveeHttpErrorControl.
		ComveeHttpErrorControl.parseError(getActivity(),error_no);
	}
	
	
	@Override
	public boolean onBackPress() {
		// Always reports the back press as handled after asking FragmentMrg to go back.
		FragmentMrg.toBack(this);
		return true;
	}
	
	/**
	 * Passed to the player in mListener. Message 1111 redraws the question list so play icons
	 * follow playback state.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what)
			{
			case 1111://刷新提问列表
				if( askAdapter != null )
					askAdapter.notifyDataSetChanged();
				break;
			}
		}
		
	};

	/**
	 * Left empty because initListView turns pull-to-refresh off.
	 */
	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		// This guard stops a second request for the same page while one is in flight. Each tab's
		// flag is cleared in its parse method and in onFialed, so a failed request can be retried
		// on the next scroll.
		if(!(nFromType == 1 ? isLoading : isAnsLoading))
		{
			// Each tab sends its own page index with the shared page size: the first questions
			// request sends page 1, rows 10.
			if( nFromType == 1)
			{
				this.requestMyAsk(mAskPageNum, mPageCount);
				
			}else
			{
				this.requestMyAnswer(mAnsPageNum, mPageCount);
			}
		}
	}
	
}
