/*
 * Shows the user's saved questions, posts and doctors as three tabs that share one load-more list
 * view. Each tab keeps its own entry list, next page number and server total, so switching tabs
 * rebinds the list to a fresh adapter over kept data instead of reloading it. Page loads go out
 * with request codes 1 to 3 and removals with codes 4 to 6; onSussece and onFialed route replies
 * by code, and page replies for a tab no longer shown are dropped. The title bar's right button
 * toggles a delete mode that every adapter reads; tapping a delete icon sends a removal, and its
 * reply trims the matching entry locally.
 */
package com.zentavel.center;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.zentavel.model.DocFavInfo;
import com.zentavel.model.MomInfo;
import com.zentavel.model.QuestionInfo;
import com.zentavel.model.TaskInfo;
import com.zentavel.mothercircle.MomDetailFragment;
import com.zentavel.order.YYGH_TaskActivity;
import com.zentavel.tool.UrlMrg;
import com.zentavel.widget.TitleBarView;
import com.dravaRia.R;

import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself as the click listener for the tabs and title bar, the list's load-more and
 * item-click listener, and the HTTP callback for every request it sends.
 */
public class ShowFavFragment extends BaseFragment implements OnClickListener,
		XListView.IXListViewListener, OnItemClickListener, OnHttpListener {

	/**
	 * A new instance starts on the question tab with mFirstLuanch set, so its first view creation
	 * begins loading page 1.
	 */
	public static ShowFavFragment newInstance() {
		ShowFavFragment fragment = new ShowFavFragment();
		return fragment;
	}

	/**
	 * The selected tab button gets the myask_bg1 background and white text, and the others get
	 * myask_bg and black text; initListView and onClick both apply this styling.
	 */
	private Button mQuestion, mPosts, mDoctor;
	private XListView xListView;
	/**
	 * Totals start at 1, so an empty tab (0 entries, total 1) has load-more enabled before its
	 * first reply. Page numbers hold the next page to request and are set from the reply's current
	 * index plus one.
	 */
	private int nPostTotal = 1, mPostPageNum = 1;
	private int nAskTotal = 1, mAskPageNum = 1;
	private int nDocTotal = 1, mDocPageNum = 1;
	/**
	 * Rows asked for in each page request, sent as the "rows" parameter.
	 */
	private int mPageCount = 10;
	/**
	 * Delete mode shared by all three adapters; checkDel flips it and initListView resets it to
	 * false on every rebind.
	 */
	private boolean isDel;
	// Page-load state per tab, indexed by request code 1-3.
	private boolean[] mTypeLoading = new boolean[4];
	/**
	 * Shown tab: 1 questions, 2 posts, 3 doctors. It is also the mTypeLoading index and the
	 * request code that isStaleLoad compares replies against.
	 */
	private int nFromType = 1;
	/**
	 * True only until init first runs; after that, init redraws from the kept lists instead of
	 * starting a load.
	 */
	private boolean mFirstLuanch = true;
	/**
	 * Empty-state panel whose text tvTips sets per tab; shown in place of the list when a tab has
	 * no entries.
	 */
	private View vShowAnsTips;
	private TextView tvTips;

	/**
	 * Entries per tab, appended by the page parsers and trimmed by the removal parsers. The
	 * adapters read these lists directly, so the data outlives adapter and view recreation.
	 */
	private LinkedList<QuestionInfo> mListItems = new LinkedList<QuestionInfo>();
	private LinkedList<DocFavInfo> mDocItems = new LinkedList<DocFavInfo>();
	private ArrayList<MomInfo> mMomItems = new ArrayList<MomInfo>();

	private QuestionAdapter questionAdapter;
	private PostsAdapter postAdapter;
	private DoctorAdapter doctorAdapter;
	/**
	 * Id of the entry whose removal was last requested on each tab; only the latest id is held,
	 * and the removal reply removes the entry that matches it.
	 */
	private String strQuesId = "", strShareId = "",strDoctorId="";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// mRoot is assigned before init because init looks up every view it uses.
		this.mRoot = inflater.inflate(R.layout.fragment_showfav, container,
				false);
		init();
		return mRoot;
	}

	private void init() {
		// The placeholder images are configured on the loader shared through MainActivity, not on
		// one owned by this fragment.
		MainActivity.IMG_LOADER.configLoadfailImage(R.drawable.img_defualt1);
		MainActivity.IMG_LOADER.configLoadingImage(R.drawable.img_defualt1);
		TitleBarView mTitleBar = (TitleBarView) findViewById(R.id.layout_top);
		mTitleBar.setTitle("我的收藏");
		mTitleBar.setLeftButton(R.drawable.button_back, 0, this);
		mTitleBar.setRightButton(R.drawable.button_del, 0, this);
		mQuestion = (Button) findViewById(R.id.myquestion);
		mQuestion.setTextColor(Color.WHITE);
		mQuestion.setOnClickListener(this);
		mPosts = (Button) findViewById(R.id.myposts);
		mPosts.setTextColor(getResources().getColor(R.color.black));
		mPosts.setOnClickListener(this);
		mDoctor = (Button) findViewById(R.id.mydoctor);
		mDoctor.setTextColor(getResources().getColor(R.color.black));
		mDoctor.setOnClickListener(this);
		vShowAnsTips = findViewById(R.id.showanstips);
		tvTips = (TextView) findViewById(R.id.tvrecordtips);
		// Binds the adapter for nFromType and enables load-more from the kept list size versus
		// that tab's total.
		initListView(nFromType);
		// Used here, as in onClick, to begin the first page load through the list's load-more
		// path, which ends in onLoadMore.
		if (mFirstLuanch) {
			xListView.startLoadMore();
			mFirstLuanch = false;
		} else {
			// On a later creation, the kept entries decide between list and tip, and the new
			// adapter from initListView is told to redraw.
			if (nFromType == 1) {
				if (mListItems.size() < 1) {
					xListView.setVisibility(View.GONE);
					vShowAnsTips.setVisibility(View.VISIBLE);
					this.tvTips.setText("收藏问答吧~");
				} else {
					vShowAnsTips.setVisibility(View.GONE);
					xListView.setVisibility(View.VISIBLE);
				}
				questionAdapter.notifyDataSetChanged();
			} else if (nFromType == 2) {
				if (mMomItems.size() < 1) {
					xListView.setVisibility(View.GONE);
					vShowAnsTips.setVisibility(View.VISIBLE);
					this.tvTips.setText("收藏帖子吧~");
				} else {
					vShowAnsTips.setVisibility(View.GONE);
					xListView.setVisibility(View.VISIBLE);
				}
				postAdapter.notifyDataSetChanged();
			} else if (nFromType == 3) {
				if (mDocItems.size() < 1) {
					xListView.setVisibility(View.GONE);
					vShowAnsTips.setVisibility(View.VISIBLE);
					this.tvTips.setText("收藏医生吧~");
				} else {
					vShowAnsTips.setVisibility(View.GONE);
					xListView.setVisibility(View.VISIBLE);
				}
				doctorAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Rebinds the one list view to a new adapter for the given tab. It resets delete mode, so a
	 * tab switch never carries delete icons over. Pull-refresh stays off because onRefresh does
	 * nothing. Load-more is on only while fewer entries are kept than the total: for example 10 of
	 * 23 enables it, 23 of 23 disables it, and 0 with the initial total of 1 enables it.
	 */
	private void initListView(int type) {
		isDel = false;
		xListView = (XListView) findViewById(R.id.listview);
		xListView.setPullRefreshEnable(false);
		xListView.setXListViewListener(this);
		if (1 == type) {
			mQuestion.setBackgroundResource(R.drawable.myask_bg1);
			mQuestion.setTextColor(Color.WHITE);
			mPosts.setBackgroundResource(R.drawable.myask_bg);
			mPosts.setTextColor(getResources().getColor(R.color.black));
			mDoctor.setBackgroundResource(R.drawable.myask_bg);
			mDoctor.setTextColor(getResources().getColor(R.color.black));
			// Adapters hold no entries of their own, so creating one per rebind loses nothing.
			questionAdapter = new QuestionAdapter(getApplicationContext());
			xListView.setAdapter(questionAdapter);
			// The question tab uses a 15 px divider; the post and doctor tabs use a 2 px one.
			xListView.setDivider(new ColorDrawable(Color.parseColor("#f8f5e7")));
			xListView.setDividerHeight(15);
			xListView.setOnItemClickListener(this);
			if (mListItems.size() >= nAskTotal) {
				xListView.setPullLoadEnable(false);
			} else {
				xListView.setPullLoadEnable(true);
			}
		} else if (2 == type) {
			mQuestion.setBackgroundResource(R.drawable.myask_bg);
			mQuestion.setTextColor(getResources().getColor(R.color.black));
			mPosts.setBackgroundResource(R.drawable.myask_bg1);
			mPosts.setTextColor(Color.WHITE);
			mDoctor.setBackgroundResource(R.drawable.myask_bg);
			mDoctor.setTextColor(getResources().getColor(R.color.black));
			postAdapter = new PostsAdapter(getApplicationContext());
			xListView.setAdapter(postAdapter);
			xListView.setDivider(new ColorDrawable(Color.parseColor("#ebeae9")));
			xListView.setDividerHeight(2);
			xListView.setOnItemClickListener(this);
			if (mMomItems.size() >= nPostTotal) {
				xListView.setPullLoadEnable(false);
			} else {
				xListView.setPullLoadEnable(true);
			}
		} else if (3 == type) {
			mQuestion.setBackgroundResource(R.drawable.myask_bg);
			mQuestion.setTextColor(getResources().getColor(R.color.black));
			mPosts.setBackgroundResource(R.drawable.myask_bg);
			mPosts.setTextColor(getResources().getColor(R.color.black));
			mDoctor.setBackgroundResource(R.drawable.myask_bg1);
			mDoctor.setTextColor(Color.WHITE);
			doctorAdapter = new DoctorAdapter(getApplicationContext());
			xListView.setAdapter(doctorAdapter);
			xListView.setDivider(new ColorDrawable(Color.parseColor("#ebeae9")));
			xListView.setDividerHeight(2);
			xListView.setOnItemClickListener(this);
			if (mDocItems.size() >= nDocTotal) {
				xListView.setPullLoadEnable(false);
			} else {
				xListView.setPullLoadEnable(true);
			}
		}
	}

	/**
	 * Marks tab 1 as loading before sending, so onLoadMore will not send a second request until
	 * the reply with code 1 clears the flag in isStaleLoad.
	 */
	private void requestMyAsk(int pageNum, int pageCount) {
		mTypeLoading[1] = true;
		ComveeHttp http = new ComveeHttp(getApplicationContext(),
				UrlMrg.ASK_FAV);
		http.setPostValueForKey("page", pageNum + "");
		http.setPostValueForKey("rows", pageCount + "");
		http.setOnHttpListener(1, this);
		http.startAsynchronous();
	}

	/**
	 * Same as the question request, for tab 2 with reply code 2.
	 */
	private void requestMyPosts(int pageNum, int pageCount) {
		mTypeLoading[2] = true;
		ComveeHttp http = new ComveeHttp(getApplicationContext(),
				UrlMrg.MOM_FAV_LIST);
		http.setPostValueForKey("page", pageNum + "");
		http.setPostValueForKey("rows", pageCount + "");
		http.setOnHttpListener(2, this);
		http.startAsynchronous();
	}

	/**
	 * Same as the question request, for tab 3 with reply code 3.
	 */
	private void requestMyDoctor(int pageNum, int pageCount) {
		mTypeLoading[3] = true;
		ComveeHttp http = new ComveeHttp(getApplicationContext(),
				UrlMrg.USER_COLLECT_DOCTORLIST);
		http.setPostValueForKey("page", pageNum + "");
		http.setPostValueForKey("rows", pageCount + "");
		http.setOnHttpListener(3, this);
		http.startAsynchronous();
	}

	/**
	 * Stops the footer before parsing; onSussece has already cleared the tab's loading flag, so a
	 * malformed or failing response still lets the next load-more go through.
	 */
	private void parseAsk(byte[] b, boolean fromCache) {
		try {
			this.xListView.stopRefresh();
			this.xListView.stopLoadMore();
			// A result code of 1 is success; any other code goes to ComveeHttpErrorControl and
			// leaves the list unchanged.
			ComveePacket packet = ComveePacket.fromJsonString(b);
			if (packet.getResultCode() == 1) {
				// getJSONArray throws when body or list is missing; the catch below then leaves
				// the entries as they were.
				JSONArray mArray = packet.getJSONObject("body").getJSONArray(
						"list");
				int len = mArray.length();
				// A page with no entries hides the list and shows the tip, even if earlier pages
				// were kept.
				if (len >= 1) {
					vShowAnsTips.setVisibility(View.GONE);
					xListView.setVisibility(View.VISIBLE);
					for (int i = 0; i < len; i++) {
						JSONObject obj = mArray.getJSONObject(i);
						QuestionInfo quesInfo = new QuestionInfo();
						// optString does not throw on a missing key, so an entry is built from
						// whatever fields are present.
						quesInfo.setAskQuestionId(obj.optString("questionId"));
						quesInfo.setAskPhotoUrl(obj.optString("photoUrl"));
						quesInfo.setAskQuestionState(obj
								.optString("questionState"));
						quesInfo.setAskQuestionInfo(obj
								.optString("questionInfo"));
						quesInfo.setAskIsAdviser(obj.optString("isAdviser"));
						quesInfo.setAskHasAdviserAns(obj
								.optString("hasAdviserAns"));
						quesInfo.setAskNickName(obj.optString("nickName"));
						quesInfo.setAskTime(obj.optString("askTime"));
						quesInfo.setAskFrom(obj.optString("from"));
						quesInfo.setAskUid(obj.optString("askUid"));
						mListItems.addLast(quesInfo);
					}
					// The total is compared with the entry count, so it is handled as a count of
					// entries rather than pages. For example, with total 23 and 20 entries after
					// page 2, the next page becomes 3; after page 3 gives 23 entries, load-more
					// turns off and the page number stays put.
					nAskTotal = packet.getPageTotalCount();
					if (nAskTotal <= mListItems.size()) {
						xListView.setPullLoadEnable(false);
					} else {
						mAskPageNum = packet.getPageCurrentIndex() + 1;
					}
					questionAdapter.notifyDataSetChanged();
				} else {
					xListView.setVisibility(View.GONE);
					vShowAnsTips.setVisibility(View.VISIBLE);
					tvTips.setText("收藏问答吧~");
					questionAdapter.notifyDataSetChanged();
				}
			} else {
				ComveeHttpErrorControl.parseError(getActivity(), packet);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses a doctor page like parseAsk, but it reads elements with optJSONObject. A non-object
	 * element yields null, the next optString throws, and the entries added before it stay while
	 * the total is not updated.
	 */
	private void parseDoctor(byte[] b, boolean fromCache) {
		try {
			this.xListView.stopRefresh();
			this.xListView.stopLoadMore();
			ComveePacket packet = ComveePacket.fromJsonString(b);
			if (packet.getResultCode() == 1) {
				JSONArray mArray = packet.getJSONObject("body").getJSONArray(
						"list");
				int len = mArray.length();
				if (len >= 1) {
					vShowAnsTips.setVisibility(View.GONE);
					xListView.setVisibility(View.VISIBLE);
					for (int i = 0; i < len; i++) {
						JSONObject json = mArray.optJSONObject(i);
						DocFavInfo themeData = new DocFavInfo();
						themeData.areaName = json.optString("areaName");
						themeData.hospitalName = json.optString("hospitalName");
						themeData.hospitalID = json.optString("hospitalID");
						themeData.departmentName = json
								.optString("departmentName");
						themeData.departmentID = json.optString("departmentID");
						themeData.doctorName = json.optString("doctorName");
						themeData.doctorID = json.optString("doctorID");
						themeData.areaName = json.optString("areaName");
						themeData.docPhoto = json.optString("docPhoto");
						themeData.docPosition = json.optString("docPosition");
						themeData.collectDocType = json
								.optString("collectDocType");
						mDocItems.add(themeData);
					}

					// Same paging rule as the question tab, applied to the doctor list.
					nDocTotal = packet.getPageTotalCount();
					if (nDocTotal <= mDocItems.size()) {
						xListView.setPullLoadEnable(false);
					} else {
						mDocPageNum = packet.getPageCurrentIndex() + 1;
					}
					doctorAdapter.notifyDataSetChanged();
				} else {
					xListView.setVisibility(View.GONE);
					vShowAnsTips.setVisibility(View.VISIBLE);
					tvTips.setText("收藏医生吧~");
					doctorAdapter.notifyDataSetChanged();
				}
			} else {
				ComveeHttpErrorControl.parseError(getActivity(), packet);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Handles the reply to requestFavInfo and closes the dialog that call opened. On success it
	 * shows the server's message and removes the first entry whose id matches strQuesId.
	 */
	private void parseAskFav(byte[] b, boolean fromCache) {
		try {
			closeProDialog();
			ComveePacket packet = ComveePacket.fromJsonString(b);
			if (packet.getResultCode() == 1) {
				showToast(packet.getResultMsg());
				for(QuestionInfo info:mListItems){
					if(info.getAskQuestionId().equals(strQuesId)){
						// The break must follow the remove, because continuing a for-each after
						// removing from the LinkedList would throw
						// ConcurrentModificationException.
						mListItems.remove(info);
						// Lowering the total with the list keeps the size-versus-total check for
						// load-more consistent.
						nAskTotal--;
						break;
					}
				}
				if (mListItems.size() < 1) {
					xListView.setVisibility(View.GONE);
					vShowAnsTips.setVisibility(View.VISIBLE);
					tvTips.setText("收藏问答吧~");
				} else {
					vShowAnsTips.setVisibility(View.GONE);
					xListView.setVisibility(View.VISIBLE);
				}
				questionAdapter.notifyDataSetChanged();
			} else {
				ComveeHttpErrorControl.parseError(getActivity(), packet);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reply to requestDelDoctorInfo. It removes the first doctor whose doctorID matches
	 * strDoctorId, lowers nDocTotal, and stops at once for the same iterator reason as
	 * parseAskFav.
	 */
	private void parseDeleteDoc(byte[] b, boolean fromCache) {
		try {
			closeProDialog();
			ComveePacket packet = ComveePacket.fromJsonString(b);
			if (packet.getResultCode() == 1) {
				showToast(packet.getResultMsg());
				for(DocFavInfo info:mDocItems){
					if(info.doctorID.equals(strDoctorId)){
						mDocItems.remove(info);
						nDocTotal--;
						break;
					}
				}
				if (mDocItems.size() < 1) {
					xListView.setVisibility(View.GONE);
					vShowAnsTips.setVisibility(View.VISIBLE);
					tvTips.setText("收藏医生吧~");
				} else {
					vShowAnsTips.setVisibility(View.GONE);
					xListView.setVisibility(View.VISIBLE);
				}
				doctorAdapter.notifyDataSetChanged();
			} else {
				ComveeHttpErrorControl.parseError(getActivity(), packet);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses a post page like parseAsk, but praiseNum uses getInt and imgList uses getJSONArray,
	 * so an entry missing either throws. The catch then ends the page, keeping the entries added
	 * before it and leaving the total unchanged.
	 */
	private void parsePosts(byte[] b, boolean fromCache) {
		try {
			this.xListView.stopRefresh();
			this.xListView.stopLoadMore();
			ComveePacket packet = ComveePacket.fromJsonString(b);
			if (packet.getResultCode() == 1) {
				JSONArray array = packet.getJSONObject("body").getJSONArray(
						"list");
				int len = array.length();
				if (len >= 1) {
					vShowAnsTips.setVisibility(View.GONE);
					xListView.setVisibility(View.VISIBLE);
					for (int i = 0; i < len; i++) {
						JSONObject obj = array.getJSONObject(i);
						MomInfo info = new MomInfo();
						info.setContent(obj.optString("shareDescribe"));
						info.setTime(obj.optString("shareTime"));
						info.setHead(obj.optString("photoUrl"));
						info.setAttachmentNum(obj.optInt("attachmentNum"));
						info.setHotNum(obj.optInt("isHot"));
						info.setPhase(obj.optString("phase"));
						info.setName(obj.optString("fromUname"));
						info.setUid(obj.optString("fromUid"));
						info.setPraiseNum(obj.getInt("praiseNum"));
						info.setShareNum(obj.optInt("shareNum"));
						info.setShareId(obj.optString("shareId"));
						info.imgs = "";
						JSONArray imgJson = obj.getJSONArray("imgList");
						int size = imgJson.length();
						for (int j = 0; j < size; j++) {

							// Joins the attachment URLs with commas: two images a and b give
							// "a,b," and the trim below gives "a,b". PostsAdapter splits this
							// string back into at most three image slots.
							info.imgs += imgJson.optJSONObject(j).optString(
									"attUrl")
									+ ",";
						}
						// 需要拿图片,所以要去掉逗号
						if (!TextUtils.isEmpty(info.imgs)) {
							info.imgs = info.imgs.substring(0,
									info.imgs.length() - 1);
						}
						mMomItems.add(info);
					}
					// Same paging rule as the question tab, applied to the post list.
					nPostTotal = packet.getPageTotalCount();
					if (nPostTotal <= mMomItems.size()) {
						xListView.setPullLoadEnable(false);
					} else {
						mPostPageNum = packet.getPageCurrentIndex() + 1;
					}
					postAdapter.notifyDataSetChanged();
				} else {
					xListView.setVisibility(View.GONE);
					vShowAnsTips.setVisibility(View.VISIBLE);
					tvTips.setText("收藏帖子吧~");
					postAdapter.notifyDataSetChanged();
				}

			} else {
				ComveeHttpErrorControl.parseError(getActivity(), packet);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reply to requestFavPost. It removes the first post whose shareId matches strShareId, lowers
	 * nPostTotal, and breaks at once to avoid modifying the list during iteration.
	 */
	private void parseDelPosts(byte[] b, boolean fromCache) {
		try {
			closeProDialog();
			ComveePacket packet = ComveePacket.fromJsonString(b);
			if (packet.getResultCode() == 1) {
				showToast(packet.getResultMsg());
				for(MomInfo info:mMomItems){
					if(info.getShareId().equals(strShareId)){
						mMomItems.remove(info);
						nPostTotal--;
						break;
					}
				}
				if (mMomItems.size() < 1) {
					xListView.setVisibility(View.GONE);
					vShowAnsTips.setVisibility(View.VISIBLE);
					tvTips.setText("收藏帖子吧~");
				} else {
					vShowAnsTips.setVisibility(View.GONE);
					xListView.setVisibility(View.VISIBLE);
				}
				postAdapter.notifyDataSetChanged();
			} else {
				ComveeHttpErrorControl.parseError(getActivity(), packet);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Page replies, codes 1 to 3, first pass isStaleLoad, which clears the tab's loading flag and
	 * reports replies for a hidden tab. Removal replies, codes 4 to 6, are always parsed. The
	 * fromCache flag is passed through to each parser.
	 */
	@Override
	public void onSussece(int what, byte[] b, boolean fromCache) {
		if (isStaleLoad(what)) {
			return;
		}
		switch (what) {
		case 1:
			parseAsk(b, fromCache);
			break;
		case 2:
			parsePosts(b, fromCache);
			break;
		case 3:
			parseDoctor(b, fromCache);
			break;
		case 4:
			parseAskFav(b, fromCache);
			break;
		case 5:
			parseDelPosts(b, fromCache);
			break;
		case 6:
			parseDeleteDoc(b, fromCache);
			break;
		default:
			break;
		}
	}

	/**
	 * A failed page load for a hidden tab returns here after isStaleLoad clears its flag. Any
	 * other failure closes a removal's dialog, stops the footer and reports the error code.
	 */
	@Override
	public void onFialed(int what, int errorCode) {
		if (isStaleLoad(what)) {
			return;
		}
		closeProDialog();
		this.xListView.stopRefresh();
		this.xListView.stopLoadMore();
		ComveeHttpErrorControl.parseError(getActivity(), errorCode);
	}

	/**
	 * Clears the loading state of a page-load reply's tab and reports whether that tab is no
	 * longer shown; such a reply is dropped and the tab loads again when shown.
	 */
	private boolean isStaleLoad(int what) {
		// Removal codes and unknown codes touch no loading flag and are never stale.
		if (what < 1 || what > 3) {
			return false;
		}
		// The flag is cleared before the comparison, so even a dropped reply frees the tab. For
		// example, loading posts (code 2) and then switching to doctors makes the code-2 reply
		// clear flag 2 and return true, since 2 differs from 3.
		mTypeLoading[what] = false;
		return what != nFromType;
	}

	/**
	 * List positions here run one ahead of the entry indexes, so position 1 opens the first kept
	 * entry of the shown tab.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (nFromType == 1) {
			QuestionInfo questionInfo = mListItems.get(position - 1);
			AskDetailFragment askDetail = AskDetailFragment.newInstance();
			askDetail.setQuestionInfo(questionInfo);
			toFragment(askDetail, true, true);
		} else if (nFromType == 2) {
			MomDetailFragment detail = MomDetailFragment.newInstance();
			detail.setMomInfo(mMomItems.get(position - 1));
			toFragment(detail, true, true);
		} else if(nFromType == 3){
			 toDoctor(position);
		}
	}

      /**
       * Copies the saved doctor's fields into a TaskInfo with progress 3 and opens
       * YYGH_TaskActivity with index 4 and isfromstore set. Because the host activity starts it
       * with request code 2, the result reaches the activity's onActivityResult. TaskInfo travels
       * as an extra, so it must be Serializable or Parcelable.
       */
      private void toDoctor(int i)
      {
    	  DocFavInfo doc = mDocItems.get(i - 1);
          TaskInfo info = new TaskInfo();
          info.progress = 3;
          info.cName = doc.areaName;
          info.did = doc.doctorID;
          info.dName = doc.doctorName;
          info.hName = doc.hospitalName;
          info.sName = doc.departmentName;
          info.sid = doc.departmentID;
          info.hid = doc.hospitalID;
          info.dPhoto = doc.docPhoto;
          info.dDecs = doc.docPosition;
    	  
        Intent it = new Intent(getApplicationContext(), YYGH_TaskActivity.class);
        it.putExtra("index", 4);
        it.putExtra("obj", info);
        it.putExtra("isfromstore", true);
        getActivity().startActivityForResult(it, 2);
      }

	/**
	 * Left empty because initListView turns pull-refresh off.
	 */
	@Override
	public void onRefresh() {
	}

	/**
	 * The per-tab loading guard keeps a second page request for the same tab from starting while
	 * one is in flight, which would add the same page twice.
	 */
	@Override
	public void onLoadMore() {
		if (!mTypeLoading[nFromType]) {
			if (nFromType == 1) {
				requestMyAsk(mAskPageNum, mPageCount);
			} else if (nFromType == 2) {
				requestMyPosts(mPostPageNum, mPageCount);
			} else {
				requestMyDoctor(mDocPageNum, mPageCount);
			}
		}
	}

	/**
	 * Flips delete mode and redraws only the shown tab's adapter; the other tabs pick up the reset
	 * value when initListView rebinds them.
	 */
	private void checkDel() {
		isDel = !isDel;
		switch (nFromType) {
		case 1:
			questionAdapter.notifyDataSetChanged();
			break;
		case 2:
			postAdapter.notifyDataSetChanged();
			break;
		case 3:
			doctorAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	/**
	 * Tab buttons set nFromType before initListView, because initListView and the load it may
	 * start both depend on the new tab. An empty tab starts a load with the list shown and the tip
	 * hidden, and the parser shows the tip if the page comes back empty. If a reply for that tab
	 * is still in flight, onLoadMore skips, and that reply is accepted because the tab is shown
	 * again.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myposts:
			mQuestion.setBackgroundResource(R.drawable.myask_bg);
			mQuestion.setTextColor(getResources().getColor(R.color.black));
			mPosts.setBackgroundResource(R.drawable.myask_bg1);
			mPosts.setTextColor(Color.WHITE);
			mDoctor.setBackgroundResource(R.drawable.myask_bg);
			mDoctor.setTextColor(getResources().getColor(R.color.black));
			nFromType = 2;
			initListView(nFromType);
			if (mMomItems.size() < 1) {
				xListView.startLoadMore();
				vShowAnsTips.setVisibility(View.GONE);
				xListView.setVisibility(View.VISIBLE);
			} else {
				vShowAnsTips.setVisibility(View.GONE);
				xListView.setVisibility(View.VISIBLE);
			}

			break;
		case R.id.myquestion:
			mQuestion.setBackgroundResource(R.drawable.myask_bg1);
			mQuestion.setTextColor(Color.WHITE);
			mPosts.setBackgroundResource(R.drawable.myask_bg);
			mPosts.setTextColor(getResources().getColor(R.color.black));
			mDoctor.setBackgroundResource(R.drawable.myask_bg);
			mDoctor.setTextColor(getResources().getColor(R.color.black));
			nFromType = 1;
			initListView(nFromType);
			if (mListItems.size() < 1) {
				xListView.startLoadMore();
				vShowAnsTips.setVisibility(View.GONE);
				xListView.setVisibility(View.VISIBLE);
			} else {
				vShowAnsTips.setVisibility(View.GONE);
				xListView.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.mydoctor:
			mQuestion.setBackgroundResource(R.drawable.myask_bg);
			mQuestion.setTextColor(getResources().getColor(R.color.black));
			mPosts.setBackgroundResource(R.drawable.myask_bg);
			mPosts.setTextColor(getResources().getColor(R.color.black));
			mDoctor.setBackgroundResource(R.drawable.myask_bg1);
			mDoctor.setTextColor(Color.WHITE);
			nFromType = 3;
			initListView(nFromType);
			if (mDocItems.size() < 1) {
				xListView.startLoadMore();
				vShowAnsTips.setVisibility(View.GONE);
				xListView.setVisibility(View.VISIBLE);
			} else {
				vShowAnsTips.setVisibility(View.GONE);
				xListView.setVisibility(View.VISIBLE);
			}
			break;
		// The title bar's left and right buttons, registered with this listener in init, go back
		// and toggle delete mode.
		case R.id.btn_top_left:
			onBackPress();
			break;
		case R.id.btn_top_right:
			checkDel();
			break;
		default:
			break;
		}
	}

	/**
	 * Rows for the question tab, read directly from mListItems; each item id is just its position.
	 */
	class QuestionAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public QuestionAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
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

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			final QuestionInfo info = mListItems.get(position);
			final ViewHolder holder;
			// Inflated rows keep their looked-up views in a ViewHolder tag, so reused rows skip
			// the lookups.
			if (view == null) {
				view = mInflater.inflate(R.layout.item_fav_ask, null);
				holder = new ViewHolder();
				holder.myDel = (ImageView) view.findViewById(R.id.iv_del);
				holder.myImageView = (ImageView) view
						.findViewById(R.id.myImageView);
				holder.myTitleText = (TextView) view
						.findViewById(R.id.myTitleText);
				holder.myimageexpert = (ImageView) view
						.findViewById(R.id.myImageexpert);
				holder.myimageisadviser = (ImageView) view
						.findViewById(R.id.myImageIsAdviser);
				holder.myTilteName = (TextView) view
						.findViewById(R.id.myTilteName);
				holder.myTilteFrom = (TextView) view.findViewById(R.id.tvFrom);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			// Any exception while binding is printed, and the row is returned partly bound rather
			// than failing the list.
			try {
				if (isDel) {
					holder.myDel.setVisibility(View.VISIBLE);
				} else {
					holder.myDel.setVisibility(View.GONE);
				}
				// The listener is set on every bind because a reused row would otherwise keep the
				// previous entry's listener; the closure holds this row's entry.
				holder.myDel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						requestFavInfo(info.getAskQuestionId());
					}
				});
				holder.myimageexpert.setTag(info.getAskHasAdviserAns());
				// Long text is cut: a 30-character question shows its first 24 characters followed
				// by "...", while 25 characters or fewer show in full.
				if (info.getAskQuestionInfo().length() > 25) {
					holder.myTitleText.setText(info.getAskQuestionInfo()
							.substring(0, 24) + "...");
				} else {
					holder.myTitleText.setText(info.getAskQuestionInfo());
				}
				holder.myTilteName.setText(info.getAskNickName());
				holder.myTilteFrom.setText(info.getAskTime() + "  "
						+ info.getAskFrom());
				// A hasAdviserAns of "1" shows the myImageexpert icon, and an isAdviser of "0"
				// shows the myImageIsAdviser icon; any other value hides them.
				if (info.getAskHasAdviserAns().equals("1")) {
					holder.myimageexpert.setVisibility(View.VISIBLE);
				} else {
					holder.myimageexpert.setVisibility(View.GONE);
				}
				if (info.getAskIsAdviser().equals("0")) {
					holder.myimageisadviser.setVisibility(View.VISIBLE);
				} else {
					holder.myimageisadviser.setVisibility(View.GONE);
				}

				String URLPHOTO = info.getAskPhotoUrl();
				// An empty photo URL shows the default_head2 image instead of loading.
				if (!TextUtils.isEmpty(URLPHOTO)) {
					MainActivity.IMG_LOADER.display(holder.myImageView, URLPHOTO);
				} else {
					holder.myImageView
							.setImageResource(R.drawable.default_head2);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}
	}

	/**
	 * Rows for the post tab, read directly from mMomItems; each item id is its position.
	 */
	class PostsAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public PostsAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mMomItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mMomItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			final MomInfo info = (MomInfo) getItem(position);
			final ViewHolder2 holder;
			if (view == null) {
				view = mInflater.inflate(R.layout.item_mom, null);
				holder = new ViewHolder2();
				holder.myDel = (ImageView) view.findViewById(R.id.ivDel);
				holder.ivHead = (ImageView) view.findViewById(R.id.ivHead);
				holder.tvName = (TextView) view.findViewById(R.id.tv_momname);
				holder.tvContent = (TextView) view.findViewById(R.id.tv_content);
				holder.tvContent.setMaxLines(3);
				holder.imgLayout = (LinearLayout) view
						.findViewById(R.id.layout_img);
				holder.tvTime = (TextView) view.findViewById(R.id.tv_time);
				holder.tvComment = (TextView) view.findViewById(R.id.tv_comment);
				holder.tvPraise = (TextView) view.findViewById(R.id.tv_praise);
				holder.tvPhase = (TextView) view.findViewById(R.id.tv_phase);
				view.setTag(holder);
			} else {
				holder = (ViewHolder2) view.getTag();
			}

			if (isDel) {
				holder.myDel.setVisibility(View.VISIBLE);
			} else {
				holder.myDel.setVisibility(View.GONE);
			}
			// Rebound on every call, like the question rows, so the delete tap always targets this
			// row's shareId.
			holder.myDel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					requestFavPost(info.getShareId());
				}
			});

			MainActivity.IMG_LOADER.display(holder.ivHead, info.getHead());
			holder.tvComment.setText("评论" + info.getShareNum());
			holder.tvPraise.setText("赞" + info.getPraiseNum());
			holder.tvName.setText(info.getName());
			holder.tvTime.setText(info.getTime());
			holder.tvContent.setText(info.getContent());
			holder.tvPhase.setText(info.getPhase());
			// Fills three fixed image slots from the comma list; "a,b" shows img0 and img1 and
			// hides img2, and a blank imgs hides all three.
			int[] ivRes = new int[] { R.id.img0, R.id.img1, R.id.img2 };
			if (!TextUtils.isEmpty(info.imgs)
					&& info.imgs.split(",").length > 0) {
				String[] str = info.imgs.split(",");
				for (int i = 0; i < ivRes.length; i++) {
					ImageView iv = (ImageView) holder.imgLayout
							.findViewById(ivRes[i]);
					if (i >= str.length || TextUtils.isEmpty(str[i])) {
						iv.setVisibility(View.GONE);
					} else {
						MainActivity.IMG_LOADER.display(iv, str[i]);
						iv.setVisibility(View.VISIBLE);
					}
				}
			} else {
				for (int i = 0; i < ivRes.length; i++) {
					holder.imgLayout.findViewById(ivRes[i]).setVisibility(View.GONE);
				}
			}
			return view;
		}
	}

	/**
	 * Rows for the doctor tab, read directly from mDocItems; each item id is its position.
	 */
	class DoctorAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public DoctorAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mDocItems.size();
		}

		@Override
		public Object getItem(int position) {

			return mDocItems.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			final DocFavInfo info = (DocFavInfo) mDocItems.get(position);
			final ViewHolder3 holder;
			if (view == null) {
				view = mInflater.inflate(R.layout.item_expert, null);
				holder = new ViewHolder3();
				holder.myDel = (ImageView) view.findViewById(R.id.btn_del);
				holder.myImageView = (ImageView) view
						.findViewById(R.id.img_photo);
				holder.myName = (TextView) view.findViewById(R.id.tv_name);
				holder.myPosition = (TextView) view
						.findViewById(R.id.tv_position);
				holder.myHospital = (TextView) view
						.findViewById(R.id.tv_hospital);
				holder.myDept = (TextView) view.findViewById(R.id.tv_spec);
				// The department line is made visible when the row is inflated, so every doctor
				// row shows it.
				holder.myDept.setVisibility(View.VISIBLE);
				holder.mySpec = (TextView) view.findViewById(R.id.tv_special);
				view.setTag(holder);
			} else {
				holder = (ViewHolder3) view.getTag();
			}

			if (isDel) {
				holder.myDel.setVisibility(View.VISIBLE);
			} else {
				holder.myDel.setVisibility(View.GONE);
			}
			// Rebound on every call so the removal targets this row's doctorID.
			holder.myDel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					requestDelDoctorInfo(info.doctorID);
				}
			});

			String photoUrl = info.docPhoto;
			if (!TextUtils.isEmpty(photoUrl)) {
				MainActivity.IMG_LOADER.display(holder.myImageView, photoUrl);
			} else {
				// A blank photo URL shows the docuser image instead of loading.
				holder.myImageView.setImageResource(R.drawable.docuser);
			}
			holder.myName.setText(info.doctorName);
			holder.myPosition.setText(info.docPosition);
			holder.myHospital.setText(info.hospitalName);
			holder.myDept.setText(info.departmentName);
			return view;
		}

	}
	
	/**
	 * Stores the id for parseAskFav, shows a dialog that parseAskFav or onFialed closes, and sends
	 * qid with reply code 4.
	 */
	private void requestFavInfo(String strQuesId) {
		showRequestProDialog();
		this.strQuesId = strQuesId;
		ComveeHttp http = new ComveeHttp(getApplicationContext(),
				UrlMrg.ASK_QUESTION_FAV);
		http.setPostValueForKey("qid", strQuesId);
		http.setOnHttpListener(4, this);
		http.startAsynchronous();
	}
	
	/** 收藏取消收藏 **/
	private void requestFavPost(String id) {
		// Stores the shareId for parseDelPosts and sends it with reply code 5; the dialog closes
		// in parseDelPosts or onFialed.
		showRequestProDialog();
		this.strShareId = id;
		ComveeHttp http = new ComveeHttp(getApplicationContext(),
				UrlMrg.MOM_FAV);
		http.setPostValueForKey("shareId", id);
		http.setOnHttpListener(5, this);
		http.startAsynchronous();
	}
	
	/** 删除收藏 **/
	private void requestDelDoctorInfo(String id) {
		// Stores the doctor id for parseDeleteDoc and sends it as docId with reply code 6; the
		// dialog closes in parseDeleteDoc or onFialed.
		showRequestProDialog();
		this.strDoctorId = id;
		ComveeHttp http = new ComveeHttp(getApplicationContext(),
				UrlMrg.USER_REMOVE_COLLECT_DOCTOR);
		http.setPostValueForKey("docId", id);
		http.setOnHttpListener(6, this);
		http.startAsynchronous();
	}

	/**
	 * Views of a question row, found once at inflation and reused through the row's tag.
	 */
	class ViewHolder {
		public ImageView myDel;
		public ImageView myImageView;
		public TextView myTitleText;
		public TextView myTilteName;
		public TextView myTilteFrom;
		public ImageView myimageexpert;
		public ImageView myimageisadviser;
		public ImageView myimagehot;
	}

	/**
	 * Views of a post row from item_mom, cached the same way.
	 */
	class ViewHolder2 {
		public ImageView myDel;
		public ImageView ivHead;
		public TextView tvName;
		public TextView tvContent;
		public LinearLayout imgLayout;
		public TextView tvTime;
		public TextView tvPraise;
		public TextView tvComment;
		public TextView tvPhase;
	}

	/**
	 * Views of a doctor row from item_expert, cached the same way.
	 */
	class ViewHolder3 {
		public ImageView myDel;
		public ImageView myImageView;
		public TextView myName;
		public TextView myPosition;
		public TextView myHospital;
		public TextView myDept;
		public TextView mySpec;
	}

	/**
	 * Back leaves through FragmentMrg.toBack for this fragment; the title bar's left button calls
	 * this same method.
	 */
	@Override
	public boolean onBackPress() {
		FragmentMrg.toBack(this);
		return true;
	}
}
