/*
 * Page-dot indicator: init stores the page count and the two drawables, and each
 * generatePageControl call rebuilds the row of dots, with selectedRes at the current index and
 * normalRes everywhere else.
 */
package com.zentavel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 翻页的圆点指示
 */
public class PageControlView extends LinearLayout {

	private int count;
	private int selectedRes;
	private int normalRes;

	public PageControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
	}

	/**
	 * @param count 页数
	 * @param selectedRes 当前页的圆点
	 * @param normalRes 其他页的圆点
	 */
	public void init(int count, int selectedRes, int normalRes) {
		this.count = count;
		this.selectedRes = selectedRes;
		this.normalRes = normalRes;
	}

	/** 显示当前页 */
	public void generatePageControl(int current) {
		// The dots are rebuilt, not updated, so init must run first; with count 0 the row stays
		// empty, and a current outside 0..count-1 highlights no dot.
		removeAllViews();
		for (int i = 0; i < count; i++) {
			ImageView img = new ImageView(getContext());
			img.setImageResource(i == current ? selectedRes : normalRes);
			img.setPadding(5, 0, 5, 0);
			addView(img);
		}
	}
}
