/*
 * Shows the signed-in user's own posts and replies in two tabs that share one XListView, fetching
 * each page by page over HTTP. Tapping a tab button sets nFromType and rebuilds the list through
 * initListView. A load-more gesture reaches onLoadMore, which sends requestMyPosts or
 * requestMyAnswer, and onSussece routes the reply by request code 1 or 2 into a parser that
 * appends MomInfo items and notifies the adapter. Each tab keeps its own item list, server total,
 * next page number and loading flag, so switching tabs keeps data already fetched. Tapping a row
 * opens MomDetailFragment for that item.
 */
package com.zentavel.center;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.comvee.ui.xlistview.XListView;
import com.zentavel.MainActivity;
import com.zentavel.framework.BaseFragment;
import com.zentavel.framework.FragmentMrg;
import com.zentavel.http.ComveeHttp;
import com.zentavel.http.ComveeHttpErrorControl;
import com.zentavel.http.ComveePacket;
import com.zentavel.http.OnHttpListener;
import com.zentavel.model.MomInfo;
import com.zentavel.mothercircle.MomDetailFragment;
import com.zentavel.tool.UrlMrg;
import com.zentavel.widget.TitleBarView;
import com.dravaRia.R;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareFragment extends BaseFragment implements View.OnClickListener, XListView.IXListViewListener,
		AdapterView.OnItemClickListener, OnHttpListener {
	private Button myPosts, myAnswer;
	private TextView tvTips;
	private XListView xListView;
	private PostsAdapter mPostsAdapter;
	private AnswerAdapter mAnswerAdapter;
	/**
	 * Empty-state panel shared by both tabs; tvTips inside it switches between the "no posts" and
	 * "no replies" messages.
	 */
	private View vShowAnsTips;

	/**
	 * Backing list read directly by PostsAdapter; pages are only appended here, so it accumulates
	 * every page fetched so far.
	 */
	private LinkedList<MomInfo> mPostsItems = new LinkedList<MomInfo>();
	private LinkedList<MomInfo> mAnsItems = new LinkedList<MomInfo>();
	/**
	 * Starts at 1 so that an empty list (0 >= 1 is false) keeps load-more enabled before the first
	 * reply; the parser then replaces it with the server's total count.
	 */
	private int nPostTotal = 1;
	/**
	 * One-based page to request next; moved to the server's current index + 1 only while more
	 * items remain.
	 */
	private int mPostPageNum = 1;
	private int nAnsTotal = 1;
	private int mAnsPageNum = 1;
	/**
	 * Rows per request, used for both tabs.
	 */
	private int mPageCount = 10;
	/**
	 * Set before each posts request and cleared on success or failure, so onLoadMore never starts
	 * a second posts request while one is pending. isAnsLoading does the same for answers.
	 */
	private boolean isLoading = false;
	private boolean isAnsLoading = false;
	/**
	 * 1 means the posts tab, 2 the replies tab; every callback reads it to decide which list,
	 * adapter and views to touch.
	 */
	private int nFromType = 1;
	/**
	 * init runs on every view creation, but only the first one starts a load; later ones redraw
	 * the lists already held in fields.
	 */
	private boolean mFirstLuanch = true;

	public static ShareFragment newInstance() {
		ShareFragment fragment = new ShareFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRoot = inflater.inflate(R.layout.fragment_share, container, false);
		init();
		return mRoot;
	}

	private void init() {
		// IMG_LOADER is a static shared loader, so these placeholder settings change it for every
		// caller, not just this screen.
		MainActivity.IMG_LOADER.configLoadfailImage(R.drawable.default_head2);
		MainActivity.IMG_LOADER.configLoadingImage(R.drawable.default_head2);
		TitleBarView mTitleBar = (TitleBarView) this.findViewById(R.id.layout_top);
		mTitleBar.setTitle("我的帖子");
		mTitleBar.setLeftButton(R.drawable.button_back, 0, this);

		myPosts = (Button) findViewById(R.id.myposts);
		myPosts.setOnClickListener(this);
		myAnswer = (Button) findViewById(R.id.myanswer);
		myAnswer.setOnClickListener(this);
		vShowAnsTips = findViewById(R.id.showanstips);
		tvTips = (TextView) findViewById(R.id.tvrecordtips);
		// Must come after myPosts and myAnswer are assigned, because initListView restyles both
		// buttons.
		initListView(nFromType);
		if (mFirstLuanch) {
			// Requests are issued only from onLoadMore, so the first page depends on startLoadMore
			// leading there.
			xListView.startLoadMore();
			mFirstLuanch = false;
		} else {
			// initListView just made a fresh adapter over the kept list; notifying it makes the
			// recreated view show the earlier items.
			if (nFromType == 1) {
				mPostsAdapter.notifyDataSetChanged();
			} else {
				mAnswerAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Called on creation and on each tab switch; it creates a new adapter for the chosen tab,
	 * restyles the two buttons as selected/unselected, and enables load-more only while fewer
	 * items are held than the server total. Posts get a 2px gray divider; replies get none.
	 */
	private void initListView(int type) {
		xListView = (XListView) findViewById(R.id.listview);
		xListView.setPullRefreshEnable(false);
		xListView.setXListViewListener(this);
		if (1 == type) {
			mPostsAdapter = new PostsAdapter(getApplicationContext());
			xListView.setAdapter(mPostsAdapter);
			xListView.setOnItemClickListener(this);
			xListView.setDivider(new ColorDrawable(Color.parseColor("#ebeae9")));
			xListView.setDividerHeight(2);
			myPosts.setBackgroundResource(R.drawable.myask_bg1);
			myPosts.setTextColor(Color.WHITE);
			myAnswer.setBackgroundResource(R.drawable.myask_bg);
			myAnswer.setTextColor(getApplicationContext().getResources().getColor(R.color.black));
			// Example: 20 posts held and a total of 25 → 20 >= 25 is false → load-more stays on;
			// with 25 held it is turned off.
			if (mPostsItems.size() >= nPostTotal) {
				xListView.setPullLoadEnable(false);
			} else {
				xListView.setPullLoadEnable(true);
			}
		} else if (2 == type) {
			mAnswerAdapter = new AnswerAdapter(getApplicationContext());
			xListView.setAdapter(mAnswerAdapter);
			xListView.setOnItemClickListener(this);
			xListView.setDividerHeight(0);
			myPosts.setBackgroundResource(R.drawable.myask_bg);
			myPosts.setTextColor(getApplicationContext().getResources().getColor(R.color.black));
			myAnswer.setBackgroundResource(R.drawable.myask_bg1);
			myAnswer.setTextColor(Color.WHITE);
			if (mAnsItems.size() >= nAnsTotal) {
				xListView.setPullLoadEnable(false);
			} else {
				xListView.setPullLoadEnable(true);
			}
		}
	}

	/**
	 * The flag is set before sending so onLoadMore will not send a duplicate; listener code 2
	 * routes the reply to parseMyAnswerInfo. Page and row count are sent as string form values.
	 */
	private void requestMyAnswer(int pageNum, int pageCount) {
		isAnsLoading = true;
		ComveeHttp http = new ComveeHttp(getApplicationContext(), UrlMrg.MOM_MY_ANSWER);
		http.setPostValueForKey("page", pageNum + "");
		http.setPostValueForKey("rows", pageCount + "");
		http.setOnHttpListener(2, this);
		http.startAsynchronous();

	}

	/**
	 * Same as requestMyAnswer, but with listener code 1, which onSussece routes to
	 * parseMyPostInfo.
	 */
	private void requestMyPosts(int pageNum, int pageCount) {
		isLoading = true;
		ComveeHttp http = new ComveeHttp(getApplicationContext(), UrlMrg.MOM_MY_POSTS);
		http.setPostValueForKey("page", pageNum + "");
		http.setPostValueForKey("rows", pageCount + "");
		http.setOnHttpListener(1, this);
		http.startAsynchronous();

	}

	@Override
	public void onSussece(int what, byte[] b, boolean isCacheData) {
		switch (what) {
		case 1:
			parseMyPostInfo(b, isCacheData);
			break;
		case 2:
			parseMyAnswerInfo(b, isCacheData);
			break;

		default:
			break;
		}
	}

	/**
	 * The flag is cleared first, so a bad packet or a parse exception still frees the next load.
	 * The footer is stopped only when the visible tab is idle. For example, if the posts tab is
	 * shown with its request pending and this replies response arrives, isCurrentTabLoading
	 * returns isLoading (true) and the posts spinner keeps running.
	 */
	private void parseMyAnswerInfo(byte[] b, boolean isCacheData) {
		try {
			isAnsLoading = false;
			if (!isCurrentTabLoading()) {
				xListView.stopLoadMore();
				xListView.stopRefresh();
			}
			ComveePacket packet = ComveePacket.fromJsonString(b);
			int resultCode = packet.getResultCode();
			if (resultCode == 1) {
				JSONArray array = packet.getJSONObject("body").getJSONArray("rows");
				int len = array.length();
				// The views are switched only when the replies tab is on screen, so data for the
				// hidden tab arrives silently.
				if (len != 0) {
					if (nFromType == 2) {
						vShowAnsTips.setVisibility(View.GONE);
						xListView.setVisibility(View.VISIBLE);
					}
					for (int i = 0; i < len; i++) {
						JSONObject obj = array.getJSONObject(i);
						MomInfo info = new MomInfo();
						// For replies, atWho/atWhoInfo become the name and content of the reply
						// line, and answerUserName/replyInfo fill the asker fields shown at the
						// top of the row.
						info.setContent(obj.optString("atWhoInfo"));
						info.setTime(obj.optString("shareTime"));
						info.setHead(obj.optString("photoUrl"));
						info.setAttachmentNum(obj.optInt("attachmentNum"));
						info.setHotNum(obj.optInt("isHot"));
						info.setPhase(obj.optString("phase"));
						info.setPraiseNum(obj.optInt("praiseNum"));
						info.setShareNum(obj.optInt("shareNum"));
						info.setName(obj.optString("atWho"));
						info.setShareId(obj.optString("shareId"));
						info.setUid(obj.optString("fromUid"));
						info.setWebUrl(obj.optString("wft_url"));
						info.setType(obj.optInt("type", 0));
						// 回帖读取
						info.setAskNichen(obj.optString("answerUserName"));
						info.setAskContent(obj.optString("replyInfo"));
						info.imgs = "";
						mAnsItems.add(info);
					}
					// Example with a total of 25 and 10 rows per page: after page 1, 10 < 25, so
					// the next page becomes index 1 + 1 = 2; after page 3, 25 <= 25 and load-more
					// is disabled. If the tab is hidden, initListView recomputes this on the next
					// switch.
					nAnsTotal = packet.getPageTotalCount();
					if (nAnsTotal <= mAnsItems.size()) {
						if (nFromType == 2) {
							xListView.setPullLoadEnable(false);
						}
					} else {
						mAnsPageNum = packet.getPageCurrentIndex() + 1;
					}
					mAnswerAdapter.notifyDataSetChanged();
				} else {
					if (nFromType == 2) {
						vShowAnsTips.setVisibility(View.VISIBLE);
						tvTips.setText("您还未回帖哦~");
						xListView.setVisibility(View.GONE);
					}
					mAnswerAdapter.notifyDataSetChanged();
				}

			} else {
				// A result code other than 1 only reports the error; the list and the paging
				// fields stay as they were.
				ComveeHttpErrorControl.parseError(getActivity(), packet);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Mirrors parseMyAnswerInfo, but takes content from shareDescribe and the name from fromUname,
	 * and collects the image URLs of each post.
	 */
	private void parseMyPostInfo(byte[] b, boolean isCacheData) {
		try {
			isLoading = false;
			if (!isCurrentTabLoading()) {
				xListView.stopLoadMore();
				xListView.stopRefresh();
			}
			ComveePacket packet = ComveePacket.fromJsonString(b);
			int resultCode = packet.getResultCode();
			if (resultCode == 1) {
				JSONArray array = packet.getJSONObject("body").getJSONArray("rows");
				int len = array.length();
				if (len != 0) {
					if (nFromType == 1) {
						vShowAnsTips.setVisibility(View.GONE);
						xListView.setVisibility(View.VISIBLE);
					}
					for (int i = 0; i < len; i++) {
						JSONObject obj = array.getJSONObject(i);
						MomInfo info = new MomInfo();
						info.setContent(obj.optString("shareDescribe"));
						info.setTime(obj.optString("shareTime"));
						info.setHead(obj.optString("photoUrl"));
						info.setAttachmentNum(obj.optInt("attachmentNum"));
						info.setHotNum(obj.optInt("isHot"));
						info.setPhase(obj.optString("phase"));
						info.setPraiseNum(obj.optInt("praiseNum"));
						info.setShareNum(obj.optInt("shareNum"));
						info.setName(obj.optString("fromUname"));
						info.setShareId(obj.optString("shareId"));
						info.setUid(obj.optString("fromUid"));
						info.setWebUrl(obj.optString("wft_url"));
						info.setType(obj.optInt("type", 0));
						info.imgs = "";
						// getJSONArray throws if imgList is absent. The catch below then drops the
						// rest of the page: items added before the failure stay, but the total and
						// page number are not updated and the adapter is not notified.
						JSONArray imgJson = obj.getJSONArray("imgList");
						int size = imgJson.length();
						// Joins the URLs with commas: for a and b this builds "a,b," and then
						// trims it to "a,b". With no images the string stays empty.
						for (int j = 0; j < size; j++) {
							info.imgs += imgJson.optJSONObject(j).optString("attUrl") + ",";
						}
						if (!TextUtils.isEmpty(info.imgs)) {
							info.imgs = info.imgs.substring(0, info.imgs.length() - 1);
						}
						mPostsItems.add(info);
					}
					nPostTotal = packet.getPageTotalCount();
					if (nPostTotal <= mPostsItems.size()) {
						if (nFromType == 1) {
							xListView.setPullLoadEnable(false);
						}
					} else {
						mPostPageNum = packet.getPageCurrentIndex() + 1;
					}
					mPostsAdapter.notifyDataSetChanged();
				} else {
					if (nFromType == 1) {
						vShowAnsTips.setVisibility(View.VISIBLE);
						tvTips.setText("您还未发帖哦~");
						xListView.setVisibility(View.GONE);
					}
					mPostsAdapter.notifyDataSetChanged();
				}

			} else {
				ComveeHttpErrorControl.parseError(getActivity(), packet);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Any request code other than 2 is treated as the posts request. Only the matching flag is
	 * cleared, and the paging fields are untouched, so the next load-more retries the same page.
	 */
	@Override
	public void onFialed(int what, int errorCode) {
		if (what == 2) {
			isAnsLoading = false;
		} else {
			isLoading = false;
		}
		if (!isCurrentTabLoading()) {
			xListView.stopLoadMore();
			xListView.stopRefresh();
		}
		ComveeHttpErrorControl.parseError(getActivity(), errorCode);
	}

	/**
	 * Chooses the flag of the tab on screen. Callbacks use it so that a finished request for one
	 * tab never stops the other tab's footer.
	 */
	private boolean isCurrentTabLoading() {
		return nFromType == 1 ? isLoading : isAnsLoading;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (nFromType == 1) {
			MomDetailFragment momDetail = MomDetailFragment.newInstance();
			// Subtracts one for the list's header row, so the first data row at position 1 maps to
			// item 0.
			momDetail.setMomInfo(mPostsAdapter.getItem(position - 1));
			toFragment(momDetail, true, true);
		} else {
			MomDetailFragment detail = MomDetailFragment.newInstance();
			detail.setMomInfo(mAnswerAdapter.getItem(position - 1));
			toFragment(detail, true, true);
		}

	}

	/**
	 * Reads mPostsItems from the enclosing fragment, so appending to that list and calling
	 * notifyDataSetChanged is enough to refresh it.
	 */
	class PostsAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public PostsAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mPostsItems.size();
		}

		@Override
		public MomInfo getItem(int position) {
			return mPostsItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows reuse the child views cached in the tag instead of looking them up
			// again.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_mom, null);
				holder = new ViewHolder();
				holder.ivHead = (ImageView) convertView.findViewById(R.id.ivHead);
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_momname);
				holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
				holder.tvContent.setMaxLines(3);
				holder.imgLayout = (LinearLayout) convertView.findViewById(R.id.layout_img);
				holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
				holder.tvComment = (TextView) convertView.findViewById(R.id.tv_comment);
				holder.tvPraise = (TextView) convertView.findViewById(R.id.tv_praise);
				holder.tvPhase = (TextView) convertView.findViewById(R.id.tv_phase);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			MomInfo info = getItem(position);
			// Clearing the image when a post has no avatar URL stops a recycled row from showing
			// the previous row's avatar.
			if (!TextUtils.isEmpty(info.getHead())) {
				MainActivity.IMG_LOADER.display(holder.ivHead, info.getHead());
			} else {
				holder.ivHead.setImageBitmap(null);
			}
			holder.tvComment.setText("评论" + info.getShareNum());
			holder.tvPraise.setText("赞" + info.getPraiseNum());
			holder.tvName.setText(info.getName());
			holder.tvTime.setText(info.getTime());
			holder.tvContent.setText(info.getContent());
			holder.tvPhase.setText(info.getPhase());
			// At most three thumbnails are shown; further URLs are ignored and unused slots are
			// hidden. Example: "a,b" → img0 and img1 are visible, img2 is gone.
			int[] ivRes = new int[] { R.id.img0, R.id.img1, R.id.img2 };
			if (!TextUtils.isEmpty(info.imgs) && info.imgs.split(",").length > 0) {
				String[] imgUrls = info.imgs.split(",");
				for (int i = 0; i < ivRes.length; i++) {
					ImageView iv = (ImageView) holder.imgLayout.findViewById(ivRes[i]);
					if (i < imgUrls.length && !TextUtils.isEmpty(imgUrls[i])) {
						MainActivity.IMG_LOADER.display(iv, imgUrls[i]);
						iv.setVisibility(View.VISIBLE);
					} else {
						iv.setVisibility(View.GONE);
					}
				}
			} else {
				for (int i = 0; i < ivRes.length; i++) {
					holder.imgLayout.findViewById(ivRes[i]).setVisibility(View.GONE);
				}
			}
			return convertView;
		}
	}

	/**
	 * Caches the child views of one item_mom row.
	 */
	class ViewHolder {
		public ImageView ivHead;
		public TextView tvName;
		public TextView tvTime;
		public TextView tvContent;
		public TextView tvComment;
		public TextView tvPraise;
		public LinearLayout imgLayout;
		public TextView tvPhase;
	}
	
	/**
	 * Binds mAnsItems rows: the asker's avatar, name and question, then a reply line.
	 */
	class AnswerAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public AnswerAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mAnsItems.size();
		}

		@Override
		public MomInfo getItem(int position) {
			return mAnsItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MomInfo info = mAnsItems.get(position);
			AnsHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.my_ans_item, null);
				holder = new AnsHolder();
				holder.imgAskUrl = (ImageView) convertView.findViewById(R.id.myImageView);
				holder.tvAskName = (TextView) convertView.findViewById(R.id.myTilteName);
				holder.tvQuesInfo = (TextView) convertView.findViewById(R.id.tv_quesinfo);
				holder.tvAnsContent = (TextView) convertView.findViewById(R.id.ans_content);
				convertView.setTag(holder);

			} else {
				holder = (AnsHolder) convertView.getTag();
			}
			// Binding errors are only logged, so a row can come back partly filled.
			try {
				String URLPHOTO = info.getHead();
				if (!TextUtils.isEmpty(URLPHOTO)) {
					MainActivity.IMG_LOADER.display(holder.imgAskUrl, URLPHOTO);
				} else {
					holder.imgAskUrl.setImageResource(R.drawable.default_head2);
				}
				holder.tvAskName.setText(info.getAskNichen());
				holder.tvQuesInfo.setText(info.getAskContent());
				// The name and content are inserted into HTML unescaped, so any markup in them is
				// rendered. The name is colored #ff82a9 and followed by a colon and the content.
				String strAnsText = String.format("回复<font color=\'#ff82a9\'>%s</FONT>：%s", info.getName(),
						info.getContent());
				holder.tvAnsContent.setText(Html.fromHtml(strAnsText));

			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

	/**
	 * Caches the child views of one my_ans_item row.
	 */
	class AnsHolder {
		public TextView tvAskName;
		public TextView tvQuesInfo;
		public TextView tvAnsContent;
		public ImageView imgAskUrl;
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// Skips the request while the visible tab is already loading; the other tab's request may
		// still be in flight. The page number used is the one set by the last successful parse.
		if (!isCurrentTabLoading()) {
			if (nFromType == 1) {
				requestMyPosts(mPostPageNum, mPageCount);
			} else {
				requestMyAnswer(mAnsPageNum, mPageCount);
			}
		}
	}

	/**
	 * Handles the back arrow and the two tab buttons.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_top_left:
			onBackPress();
			break;
		case R.id.myposts:
			// Switching tabs rebuilds the adapter and starts a load only when that tab has no
			// items yet. The empty panel is always hidden here and comes back only when a reply
			// with no rows arrives.
			nFromType = 1;
			initListView(nFromType);
			if (mPostsItems.size() == 0) {
				xListView.startLoadMore();
				vShowAnsTips.setVisibility(View.GONE);
				xListView.setVisibility(View.VISIBLE);
			} else {
				vShowAnsTips.setVisibility(View.GONE);
				xListView.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.myanswer:
			nFromType = 2;
			initListView(nFromType);
			if (mAnsItems.size() == 0) {
				xListView.startLoadMore();
				vShowAnsTips.setVisibility(View.GONE);
				xListView.setVisibility(View.VISIBLE);
			} else {
				vShowAnsTips.setVisibility(View.GONE);
				xListView.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onBackPress() {
		// Leaves the screen through FragmentMrg; the back arrow in the title bar reaches this same
		// path.
		FragmentMrg.toBack(this);
		return true;
	}
}
