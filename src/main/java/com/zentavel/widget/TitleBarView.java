/*
 * Title bar that inflates a fixed layout with a center title and left and right text buttons, then
 * exposes setters that show, hide and bind them. Text binders set a label and a left-side icon.
 * Image binders clear the text and set a background, placing the icon on the right of the left
 * button and on the left of the right button. Every bind makes a hidden button visible and enabled
 * again.
 */
package com.zentavel.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravaRia.R;

public class TitleBarView extends RelativeLayout {

	/**
	 * View ids of the three views, so a shared listener can branch on v.getId().
	 */
	public static final int ID_CENTER_BUTTON = R.id.tv_center;
	public static final int ID_LEFT_BUTTON = R.id.btn_top_left;
	public static final int ID_RIGHT_BUTTON = R.id.btn_top_right;

	private TextView tvTitle;
	private TextView btnRight;
	private TextView btnLeft;

	public TitleBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public TitleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TitleBarView(Context context) {
		super(context);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.layout_top_bar, this);

		tvTitle = (TextView) findViewById(R.id.tv_center);

		btnRight = (TextView) findViewById(R.id.btn_top_right);

		btnLeft = (TextView) findViewById(R.id.btn_top_left);

	}

	/**
	 * 设置文本
	 * 
	 * @param text
	 */
	public void setTitle(String text) {
		tvTitle.setText(text);

		// Titles of 8 or more characters use 18sp and shorter ones 20sp; an empty title keeps the
		// current size.
		if (!TextUtils.isEmpty(text)) {
			if (text.length() >= 8) {
				tvTitle.setTextSize(18);
			} else {
				tvTitle.setTextSize(20);
			}

		}
	}

	/**
	 * 设置标题点击监听事件
	 * 
	 * @param listener
	 */
	public void setTitleOnClickListener(OnClickListener listener) {
		tvTitle.setOnClickListener(listener);
	}

	public void hideRightButton() {
		hideButton(btnRight);
	}

	public void hideLeftButton() {
		hideButton(btnLeft);
	}

	/**
	 * Bind icon text to right button
	 * 
	 * @param label
	 * @param imgRes
	 * @param listener
	 */
	public void setRightButton(String label, int imgRes, OnClickListener listener) {
		bindButton(btnRight, label, imgRes, listener);
	}

	/**
	 * Bind text to right button
	 * 
	 * @param label
	 * @param listener
	 */
	public void setRightButton(String label, OnClickListener listener) {
		bindButton(btnRight, label, 0, listener);
	}

	/**
	 * Bind icon text to left button
	 * 
	 * @param label
	 * @param imgRes
	 * @param listener
	 */
	public void setLeftButton(String label, int imgRes, OnClickListener listener) {
		bindButton(btnLeft, label, imgRes, listener);
	}

	/**
	 * Bind text to left button
	 * 
	 * @param label
	 * @param listener
	 */
	public void setLeftButton(String label, OnClickListener listener) {
		bindButton(btnLeft, label, 0, listener);
	}

	/**
	 * Bind image to left button
	 * 
	 * @param imgRes
	 * @param bgRes
	 * @param listener
	 */
	public void setLeftButton(int imgRes, int bgRes, OnClickListener listener) {
		// The icon is set on the right here, before bindButton, which leaves compound drawables
		// untouched.
		btnLeft.setCompoundDrawablesWithIntrinsicBounds(0, 0, imgRes, 0);
		bindButton(btnLeft, imgRes, bgRes, listener);
	}

	/**
	 * Bind image to right button
	 * 
	 * @param imgRes
	 * @param bgRes
	 * @param listener
	 */
	public void setRightButton(int imgRes, int bgRes, OnClickListener listener) {
		bindButton(btnRight, imgRes, bgRes, listener);

		btnRight.setCompoundDrawablesWithIntrinsicBounds(imgRes, 0, 0, 0);
	}

	private void hideButton(TextView btn) {
		// INVISIBLE keeps the button's space in the layout, and disabling stops clicks.
		btn.setVisibility(View.INVISIBLE);
		btn.setEnabled(false);
	}

	private void bindButton(TextView btn, int imgRes, int bgRes, OnClickListener listener) {
		btn.setVisibility(View.VISIBLE);
		btn.setEnabled(true);
		// The text is cleared so only the image shows.
		btn.setText(null);
		btn.setOnClickListener(listener);
		// A bgRes of 0 removes the background.
		btn.setBackgroundResource(bgRes);
	}

	private void bindButton(TextView btn, String label, int imgRes, OnClickListener listener) {
		btn.setVisibility(View.VISIBLE);
		btn.setEnabled(true);
		btn.setText(label);
		// An imgRes of 0 leaves the button with no icon, replacing any icon from an earlier image
		// bind.
		btn.setCompoundDrawablesWithIntrinsicBounds(imgRes, 0, 0, 0);
		btn.setOnClickListener(listener);
	}

	public TextView getRightButton() {
		return btnRight;
	}

	public TextView getLeftButton() {
		return btnLeft;
	}

	public TextView getCenterView() {
		return tvTitle;
	}

	public void setRightButtonText(String text, View.OnClickListener listener) {
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setEnabled(true);
		btnRight.setText(text);
		btnRight.setOnClickListener(listener);
		// Clears the background but keeps any compound drawable already on the button.
		btnRight.setBackgroundResource(0);
	}
}
