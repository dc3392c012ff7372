// Stand-in for the AndBase library's banner view (com.ab.view.sliding.AbSlidingPlayView), repackaged in the app.
package com.zentavel.sliding;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Banner carousel: the views given with addView are the pages of a ViewPager, a row of dots below
 * marks the current page, and startPlay moves to the next page every few seconds.
 */
public class AbSlidingPlayView extends FrameLayout {

	private static final long PLAY_DELAY = 5000;

	private final List<View> mPages = new ArrayList<View>();
	private ViewPager mPager;
	private LinearLayout mPageLine;
	private Bitmap mDisplayImage;
	private Bitmap mHideImage;
	private AbOnChangeListener mChangeListener;
	private boolean mPlaying;
	private final Handler mHandler = new Handler();

	private final Runnable mPlayNext = new Runnable() {
		@Override
		public void run() {
			if (!mPlaying) {
				return;
			}
			int count = mPages.size();
			if (count > 1) {
				mPager.setCurrentItem((mPager.getCurrentItem() + 1) % count, true);
			}
			mHandler.postDelayed(this, PLAY_DELAY);
		}
	};

	private final PagerAdapter mAdapter = new PagerAdapter() {
		@Override
		public int getCount() {
			return mPages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = mPages.get(position);
			if (page.getParent() != null) {
				((ViewGroup) page.getParent()).removeView(page);
			}
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	};

	public AbSlidingPlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPager = new ViewPager(context);
		mPager.setAdapter(mAdapter);
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updatePageLine();
				if (mChangeListener != null) {
					mChangeListener.onChange(position);
				}
			}
		});
		super.addView(mPager, -1, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));

		mPageLine = new LinearLayout(context);
		mPageLine.setOrientation(LinearLayout.HORIZONTAL);
		int pad = (int) (6 * context.getResources().getDisplayMetrics().density);
		mPageLine.setPadding(pad, pad, pad, pad);
		super.addView(mPageLine, -1, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
	}

	/** 页码指示的水平位置 (Gravity.LEFT / CENTER_HORIZONTAL / RIGHT) */
	public void setPageLineHorizontalGravity(int gravity) {
		LayoutParams lp = (LayoutParams) mPageLine.getLayoutParams();
		lp.gravity = Gravity.BOTTOM | gravity;
		mPageLine.setLayoutParams(lp);
	}

	public void setOnPageChangeListener(AbOnChangeListener listener) {
		mChangeListener = listener;
	}

	/** 当前页和其它页的指示图 */
	public void setPageLineImage(Bitmap displayImage, Bitmap hideImage) {
		mDisplayImage = displayImage;
		mHideImage = hideImage;
		updatePageLine();
	}

	/** 加一页 */
	@Override
	public void addView(View page) {
		mPages.add(page);
		mAdapter.notifyDataSetChanged();
		updatePageLine();
	}

	/** 清空所有页 */
	@Override
	public void removeAllViews() {
		stopPlay();
		mPages.clear();
		mAdapter.notifyDataSetChanged();
		updatePageLine();
	}

	public void startPlay() {
		mHandler.removeCallbacks(mPlayNext);
		mPlaying = true;
		mHandler.postDelayed(mPlayNext, PLAY_DELAY);
	}

	public void stopPlay() {
		mPlaying = false;
		mHandler.removeCallbacks(mPlayNext);
	}

	private void updatePageLine() {
		mPageLine.removeAllViews();
		int count = mPages.size();
		if (count < 2 || mDisplayImage == null || mHideImage == null) {
			return;
		}
		int current = mPager.getCurrentItem();
		int gap = (int) (3 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < count; i++) {
			ImageView dot = new ImageView(getContext());
			dot.setImageBitmap(i == current ? mDisplayImage : mHideImage);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(gap, 0, gap, 0);
			mPageLine.addView(dot, lp);
		}
	}
}
