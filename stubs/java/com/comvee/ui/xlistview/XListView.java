// Stand-in for the maker's in-house UI library (XListView: pull to refresh / load more), written for this project.
package com.comvee.ui.xlistview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with a header that refreshes when pulled down past its height and a footer that
 * loads more when pulled up past its threshold or clicked (or startLoadMore() is called). Each
 * start calls the listener once; the caller ends it with stopRefresh()/stopLoadMore(). The footer shows only while pull-load
 * is enabled.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private static final float PULL_RATE = 1.8f;

	private IXListViewListener mListener;
	private final LinearLayout mHeader;
	private final TextView mHeaderHint;
	private final TextView mHeaderTime;
	private final int mHeaderContentHeight;
	private final LinearLayout mFooter;
	private final TextView mFooterHint;
	private final int mFooterPullHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad;
	private boolean mPullRefreshing;
	private boolean mPullLoading;
	private float mLastY = -1;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		mHeaderContentHeight = (int) (60 * density);
		mFooterPullHeight = (int) (50 * density);

		mHeader = new LinearLayout(context);
		mHeader.setOrientation(LinearLayout.VERTICAL);
		mHeader.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		mHeaderHint = label(context, 15);
		mHeaderTime = label(context, 12);
		mHeaderTime.setVisibility(View.GONE);
		mHeader.addView(mHeaderHint);
		mHeader.addView(mHeaderTime);
		// the list measures a header of height 0 as wrap-content: the height is set on this inner
		// container, which its LinearLayout does honour
		LinearLayout header = new LinearLayout(context);
		header.addView(mHeader, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		setHeaderHeight(0);
		addHeaderView(header, null, false);

		mFooter = new LinearLayout(context);
		mFooter.setGravity(Gravity.CENTER);
		mFooterHint = label(context, 15);
		mFooterHint.setMinHeight((int) (48 * density));
		mFooterHint.setGravity(Gravity.CENTER);
		mFooterHint.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		mFooter.addView(mFooterHint, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		addFooterView(mFooter, null, false);
		setPullLoadEnable(false);
	}

	private static TextView label(Context context, int sp) {
		TextView tv = new TextView(context);
		tv.setTextSize(sp);
		tv.setTextColor(Color.DKGRAY);
		tv.setGravity(Gravity.CENTER);
		return tv;
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable)
			setHeaderHeight(0);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			mFooterHint.setVisibility(View.VISIBLE);
			mFooterHint.setText(mPullLoading ? "正在加载..." : "查看更多");
		} else {
			mFooterHint.setVisibility(View.GONE);
		}
	}

	/** Shown under the header hint as the last refresh time. */
	public void setRefreshTime(String time) {
		mHeaderTime.setText("最后更新：" + time);
		mHeaderTime.setVisibility(time == null || time.length() == 0 ? View.GONE : View.VISIBLE);
	}

	/** Ends a refresh: the header closes. */
	public void stopRefresh() {
		mPullRefreshing = false;
		setHeaderHeight(0);
	}

	/** Ends a load: the footer shows "查看更多" again. */
	public void stopLoadMore() {
		mPullLoading = false;
		mFooter.setPadding(0, 0, 0, 0);
		mFooterHint.setText("查看更多");
	}

	/** Shows the footer as loading and calls the listener's onLoadMore. */
	public void startLoadMore() {
		mPullLoading = true;
		mFooterHint.setText("正在加载...");
		if (mListener != null)
			mListener.onLoadMore();
	}

	private void startRefresh() {
		mPullRefreshing = true;
		mHeaderHint.setText("正在刷新...");
		setHeaderHeight(mHeaderContentHeight);
		if (mListener != null)
			mListener.onRefresh();
	}

	private void setHeaderHeight(int height) {
		mHeader.getLayoutParams().height = Math.max(height, 0);
		mHeader.requestLayout();
		if (!mPullRefreshing)
			mHeaderHint.setText(height > mHeaderContentHeight ? "松开刷新数据" : "下拉刷新");
	}

	private int headerHeight() {
		return mHeader.getLayoutParams().height;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY == -1)
				mLastY = ev.getRawY();
			float dy = (ev.getRawY() - mLastY) / PULL_RATE;
			mLastY = ev.getRawY();
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (dy > 0 || headerHeight() > 0)) {
				setHeaderHeight(headerHeight() + (int) dy);
				setSelection(0);
			} else if (mEnablePullLoad && !mPullLoading && getLastVisiblePosition() == getCount() - 1
					&& (dy < 0 || mFooter.getPaddingBottom() > 0)) {
				int bottom = Math.max(mFooter.getPaddingBottom() - (int) dy, 0);
				mFooter.setPadding(0, 0, 0, bottom);
				mFooterHint.setText(bottom > mFooterPullHeight ? "松开载入更多" : "查看更多");
			}
			break;
		default:
			mLastY = -1;
			if (!mPullRefreshing && headerHeight() > 0) {
				if (mEnablePullRefresh && headerHeight() > mHeaderContentHeight)
					startRefresh();
				else
					setHeaderHeight(0);
			}
			if (mFooter.getPaddingBottom() > 0) {
				boolean load = mEnablePullLoad && mFooter.getPaddingBottom() > mFooterPullHeight;
				mFooter.setPadding(0, 0, 0, 0);
				if (load)
					startLoadMore();
				else if (!mPullLoading)
					mFooterHint.setText("查看更多");
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
