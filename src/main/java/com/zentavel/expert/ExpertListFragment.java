/*
 * Shows a paged list of experts loaded from the server, and tapping an expert opens that expert's
 * detail screen. Pages are appended to mListItems, which the inner adapter reads directly. On the
 * first view creation startLoadMore triggers onLoadMore, then requestExpertList (request 1), then
 * parseExpertListInfo. That parser appends the entries, records the total and next page, and turns
 * off load-more once everything is loaded. isLoading stops overlapping requests. When the view is
 * rebuilt, mFirstLuanch and the kept list let the screen redraw without reloading.
 */
package com.zentavel.expert;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.comvee.ui.xlistview.XListView;
import com.zentavel.MainActivity;
import com.zentavel.framework.BaseFragment;
import com.zentavel.framework.FragmentMrg;
import com.zentavel.http.ComveeHttp;
import com.zentavel.http.ComveeHttpErrorControl;
import com.zentavel.http.ComveePacket;
import com.zentavel.http.OnHttpListener;
import com.zentavel.model.ExpertInfo;
import com.zentavel.tool.UrlMrg;
import com.zentavel.util.BabyGrowUtil;
import com.zentavel.widget.TitleBarView;
import com.dravaRia.R;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExpertListFragment extends BaseFragment implements OnHttpListener, XListView.IXListViewListener,AdapterView.OnItemClickListener,
																View.OnClickListener {
	
	private XListView xListView;
	private ImageAdapter mAdapter;
	/**
	 * Starts at 1 so the empty adapter (0 < 1) enables load-more before the first response.
	 */
	private int nTotalCount = 1;//专家加载条数
	/**
	 * Next page to request; updated from the server's atPage.
	 */
	private int mPageNum = 1;
	private int mPageCount = 10;
	private boolean isLoading = false;
	private boolean mFirstLuanch = true;
	/**
	 * Shared with ImageAdapter; it survives view recreation because it belongs to the fragment,
	 * not the view.
	 */
	private LinkedList<ExpertInfo> mListItems = new LinkedList<ExpertInfo>();
	
	public static ExpertListFragment newInstance(){

		return  new ExpertListFragment();
	}
	
	@Override
	public void onAttach(Activity autivity) {

		super.onAttach(autivity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		mRoot = inflater.inflate(R.layout.expertlist, container, false);
		init();
		return mRoot;
	}

	private void init() {
		
		TitleBarView mTitleBar = (TitleBarView) findViewById(R.id.layout_top);
		mTitleBar.setTitle("专家列表");
		mTitleBar.setLeftButton(R.drawable.button_back, 0, this);
		// Sets the placeholder images on the shared loader used for expert photos.
		MainActivity.IMG_LOADER.configLoadfailImage(R.drawable.docuser);
		MainActivity.IMG_LOADER.configLoadingImage(R.drawable.docuser);
		
		initListView();
		// On later view creation the list already holds data, so it is only redrawn.
		if (mFirstLuanch) {
			xListView.startLoadMore();
			mFirstLuanch = false;
		}else{
			mAdapter.notifyDataSetChanged();
		}
		
	}
    
    private void initListView(){
    	
    	xListView = (XListView) findViewById(R.id.listview);
		xListView.setPullRefreshEnable(false);
		xListView.setXListViewListener(this);
		mAdapter = new ImageAdapter(getApplicationContext());
		xListView.setAdapter(mAdapter);
		xListView.setOnItemClickListener(this);
		// On recreation this keeps load-more off if every row is already loaded.
		if (mAdapter.getCount() >= nTotalCount) {
			xListView.setPullLoadEnable(false);
		} else {
			xListView.setPullLoadEnable(true);
		}
    }
    
    private void requestExpertList(int pageNum,int pageCount){//请求专家列表
    	
    	// Cleared in both parseExpertListInfo and onFialed, so a failed request does not block
    	// further loads.
    	isLoading = true;
    	ComveeHttp http = new ComveeHttp(getApplicationContext(),UrlMrg.EXPERT_LIST);
    	http.setPostValueForKey("currentpage",pageNum+"");
    	http.setPostValueForKey("pageSize",pageCount+"");
    	http.setOnHttpListener(1,this);
    	http.startAsynchronous();
    	
    }

	@Override
	public void onClick(View view) {
		
		switch (view.getId()) {
		
		case R.id.btn_top_left:
			onBackPress();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterview, View view, int position,long id) {
		
		// Shifted by one because the list's header row takes position 0.
		ExpertInfo info = mAdapter.getItem(position-1);
		ExpertDetailFragment fragment = ExpertDetailFragment.newInstance();
		fragment.setExpertInfo(info);
		toFragment(fragment, true, true);
	}

	@Override  
	public void onSussece(int what, byte[] data, boolean isCache) {
		
		switch (what) {
		
			case 1:
				parseExpertListInfo(data, isCache);
				break;
		}
	}
	
	private void parseExpertListInfo(byte[] data, boolean isCache){//解析专家列表
		
		try {
			// Reset before parsing so an exception still allows the next load.
			isLoading = false;
			xListView.stopLoadMore();
			ComveePacket bodyRoot = ComveePacket.fromJsonString(data);
			int nOKFlag = bodyRoot.getResultCode();
			if (nOKFlag == 1) {// 请求成功
				JSONObject jsonbody = bodyRoot.getJSONObject("body");
				JSONObject jsonpage = jsonbody.getJSONObject("pageInfo");
				nTotalCount = jsonpage.optInt("rowCount");// 列表总条数
				int atPage = jsonpage.optInt("atPage");// 当前页码
				JSONArray jsonThemeArray = jsonbody.getJSONArray("list");
				int arraySize = jsonThemeArray.length();

				for (int i = 0; i < arraySize; i++) {
					JSONObject obj = jsonThemeArray.getJSONObject(i);
					ExpertInfo info = new ExpertInfo();//一个医生的信息
					info.setPerDictCode(obj.optInt("DICT_CODE"));//1中医，2二代等
					info.setPerDuty(obj.optInt("ISONDUTY"));//是否在线值班
					info.setPerHospital(obj.optString("HOS_NAME"));//医院名
					info.setPerSpec(obj.optString("DEPARTMENT"));//科室
					info.setPerId(obj.optString("USER_ID"));
					info.setPerName(obj.optString("PER_NAME"));
					// Concatenates two photo fields; either may be empty.
					info.setPerPhoto(obj.optString("PER_PER_REAL_PHOTO")+obj.optString("PER_REAL_PHOTO"));//医生头像路径
					info.setPerSpecil(obj.optString("PER_SPACIL"));
					info.setPerPosition(obj.optString("PER_POSITION"));
					info.setPerBriefIntro(obj.optString("PER_CONTENT"));
					mListItems.addLast(info);
				}
				// Example: rowCount 23 with pages of 10 gives 10, 20, 23 items; at 20 with atPage
				// 2 the next page is 3, and at 23 load-more is turned off.
				if (nTotalCount <= mListItems.size()) {
					xListView.setPullLoadEnable(false);
				} else {
					mPageNum = atPage + 1;
				}
			
				mAdapter.notifyDataSetChanged();
				// Sends a second redraw through the handler after the direct notify.
				mHandler.sendEmptyMessage(1);
		
			} else {
				ComveeHttpErrorControl.parseError(getActivity(), bodyRoot);
			}
		} catch (Exception e) {
			  this.showToast("加载数据失败!");
			e.printStackTrace();
		}
	}
	
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 1:
				 if (mAdapter != null) {
                     mAdapter.notifyDataSetChanged();
                 }
				break;
			}
		}

	};
	
	@Override
	public void onFialed(int what, int errorCode) {
		isLoading = false;
		// Both stopLoadMore and stopRefresh are called because the failure may come from either
		// kind of request.
		xListView.stopLoadMore();
		xListView.stopRefresh();
		ComveeHttpErrorControl.parseError(getActivity(), errorCode);
	}

	@Override
	public boolean onBackPress() {

		FragmentMrg.toBack(this);
		return true;
	}

	@Override
	public void onRefresh() {
		if (!isLoading) {
			xListView.setRefreshTime(BabyGrowUtil.getCurrentDate());
			// Asks for page 1 sized to hold every item already loaded.
			requestExpertList(1, mListItems.size());
			mPageNum = mListItems.size() / mPageCount;
		}
	}

	@Override
	public void onLoadMore() {
		if (!isLoading) {
			requestExpertList(mPageNum, mPageCount);
		}
	}
	
	
	/**
	 * Reads mListItems directly, so every change to that list needs notifyDataSetChanged.
	 */
	class ImageAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public ImageAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mListItems.size();
		}

		@Override
		public ExpertInfo getItem(int position) {
			return mListItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Ignores a null observer instead of passing it to the base class.
		 */
		public void unregisterDataSetObserver(DataSetObserver observer) {
			if (observer == null) {
				return;
			}

			super.unregisterDataSetObserver(observer);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ExpertInfo info = mListItems.get(position);
			ViewHolder holder;
			// Inflates and caches the child views only for a new row; recycled rows reuse the
			// holder from the tag.
			if (convertView == null) {

				convertView = mInflater.inflate(R.layout.item_expert, null);
				holder = new ViewHolder();
				holder.imgPhoto = (ImageView) convertView.findViewById(R.id.img_photo);
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tvHospital = (TextView) convertView.findViewById(R.id.tv_hospital);
				holder.tvSpec = (TextView) convertView.findViewById(R.id.tv_spec);
				holder.tvSpec2 = (TextView) convertView.findViewById(R.id.tv_spec2); 
				holder.tvSpecial = (TextView) convertView.findViewById(R.id.tv_special);
				holder.imgOnduty = (ImageView) convertView.findViewById(R.id.img_onduty);
				holder.tvPosition = (TextView) convertView.findViewById(R.id.tv_position);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {

				holder.tvPosition.setText(info.getPerPosition());
				// A hospital name longer than 9 characters moves the department into the alternate
				// tvSpec2 view.
				if(info.getPerHospital().length()>9){
					
					holder.tvSpec2.setVisibility(View.VISIBLE);
					holder.tvSpec.setVisibility(View.GONE);
					holder.tvSpec2.setText(info.getPerSpec());
				}else{
					
					holder.tvSpec2.setVisibility(View.GONE);
					holder.tvSpec.setVisibility(View.VISIBLE);
					holder.tvSpec.setText(info.getPerSpec());
				}
				holder.tvHospital.setText(info.getPerHospital());
				String URLPHOTO = info.getPerPhoto();// 图片路径
				String strUserName = info.getPerName();
				holder.tvName.setText(strUserName);
				String special = info.getPerSpecial();//擅长
				holder.tvSpecial.setText("擅长：" + special);
				// Only 1 shows the online icon; any other value shows offline.
				if(info.getPerDuty()==1){
					
					holder.imgOnduty.setImageResource(R.drawable.online);
					
				}else{
					holder.imgOnduty.setImageResource(R.drawable.offline);
				}
				// An empty photo path shows the default doctor image instead of loading.
				if (!TextUtils.isEmpty(URLPHOTO)) {
					MainActivity.IMG_LOADER.display(holder.imgPhoto, URLPHOTO);

				} else {
					holder.imgPhoto.setImageResource(R.drawable.docuser);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return convertView;
		}

	}


	class ViewHolder {
		public ImageView imgPhoto,imgOnduty;
		public TextView tvName, tvHospital, tvSpec,tvSpec2, tvSpecial,tvPosition;
	}
	
	
}
