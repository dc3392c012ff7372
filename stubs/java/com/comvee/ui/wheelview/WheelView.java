// Stand-in for the maker's in-house UI library (WheelView: a vertical picker wheel), written for this project.
package com.comvee.ui.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows visibleItems rows of the adapter with the current item in the middle band (label drawn to
 * its right); dragging up or down moves the current item one row per item height, wrapping round
 * when cyclic. Row height = TEXT_SIZE + ADDITIONAL_ITEM_HEIGHT (pixels, set before layout).
 */
public class WheelView extends View {
	/** Item text size in pixels. */
	public int TEXT_SIZE;
	/** Extra row height above the text size, in pixels. */
	public int ADDITIONAL_ITEM_HEIGHT;

	private WheelAdapter mAdapter;
	private int mCurrentItem;
	private int mVisibleItems = 5;
	private boolean mCyclic;
	private String mLabel;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mOffset;
	private float mLastY;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		TEXT_SIZE = (int) (24 * density);
		ADDITIONAL_ITEM_HEIGHT = (int) (15 * density);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setAdapter(WheelAdapter adapter) {
		mAdapter = adapter;
		mCurrentItem = 0;
		mOffset = 0;
		requestLayout();
		invalidate();
	}

	public WheelAdapter getAdapter() {
		return mAdapter;
	}

	public void setCyclic(boolean cyclic) {
		mCyclic = cyclic;
		invalidate();
	}

	public void setVisibleItems(int count) {
		mVisibleItems = count;
		requestLayout();
	}

	public void setLabel(String label) {
		mLabel = label;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	public void setCurrentItem(int index) {
		int count = itemCount();
		if (count == 0)
			return;
		mCurrentItem = mCyclic ? ((index % count) + count) % count : Math.max(0, Math.min(index, count - 1));
		invalidate();
	}

	private int itemCount() {
		return mAdapter == null ? 0 : mAdapter.getItemsCount();
	}

	private int itemHeight() {
		return TEXT_SIZE + ADDITIONAL_ITEM_HEIGHT;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		mPaint.setTextSize(TEXT_SIZE);
		float textWidth = 0;
		for (int i = 0; i < itemCount(); i++)
			textWidth = Math.max(textWidth, mPaint.measureText(String.valueOf(mAdapter.getItem(i))));
		if (mLabel != null)
			textWidth += mPaint.measureText(mLabel);
		int width = (int) textWidth + TEXT_SIZE + getPaddingLeft() + getPaddingRight();
		int height = itemHeight() * mVisibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = itemCount();
		int itemHeight = itemHeight();
		float centerY = getHeight() / 2f;
		mPaint.setTextSize(TEXT_SIZE);
		mPaint.setColor(0x22000000);
		canvas.drawRect(0, centerY - itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, mPaint);
		if (count == 0)
			return;
		float baseline = -(mPaint.ascent() + mPaint.descent()) / 2f;
		float labelWidth = mLabel == null ? 0 : mPaint.measureText(mLabel);
		float x = (getWidth() - labelWidth) / 2f;
		int half = mVisibleItems / 2 + 1;
		for (int k = -half; k <= half; k++) {
			int index = mCurrentItem + k;
			if (mCyclic)
				index = ((index % count) + count) % count;
			else if (index < 0 || index >= count)
				continue;
			float y = centerY + k * itemHeight + mOffset;
			float distance = Math.min(Math.abs(y - centerY) / (itemHeight * (half + 0.5f)), 1f);
			mPaint.setColor(k == 0 ? Color.BLACK : Color.GRAY);
			mPaint.setAlpha((int) (255 * (1 - distance)));
			canvas.drawText(String.valueOf(mAdapter.getItem(index)), x, y + baseline, mPaint);
		}
		if (mLabel != null) {
			mPaint.setColor(Color.BLACK);
			mPaint.setTextAlign(Paint.Align.LEFT);
			float itemWidth = mPaint.measureText(String.valueOf(mAdapter.getItem(mCurrentItem)));
			canvas.drawText(mLabel, x + itemWidth / 2f, centerY + baseline, mPaint);
			mPaint.setTextAlign(Paint.Align.CENTER);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int count = itemCount();
		if (!isEnabled() || count == 0)
			return false;
		int itemHeight = itemHeight();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = event.getY();
			if (getParent() != null)
				getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			mOffset += event.getY() - mLastY;
			mLastY = event.getY();
			while (mOffset > itemHeight / 2f) {
				if (!mCyclic && mCurrentItem == 0) {
					mOffset = 0;
					break;
				}
				setCurrentItem(mCurrentItem - 1);
				mOffset -= itemHeight;
			}
			while (mOffset < -itemHeight / 2f) {
				if (!mCyclic && mCurrentItem == count - 1) {
					mOffset = 0;
					break;
				}
				setCurrentItem(mCurrentItem + 1);
				mOffset += itemHeight;
			}
			invalidate();
			break;
		default:
			mOffset = 0;
			invalidate();
			break;
		}
		return true;
	}
}
