/*
 * An ImageView that, after setOval(true), clips its drawing to the oval inscribed in its padded
 * area; with the flag off it draws as a plain ImageView.
 */
package com.zentavel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 可显示成椭圆(圆形头像)的ImageView
 */
public class RoundedImageView extends ImageView {

	private boolean isOval;

	private final Path clipPath = new Path();
	private final RectF rect = new RectF();

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOval(boolean oval) {
		isOval = oval;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!isOval) {
			super.onDraw(canvas);
			return;
		}
		// The oval fits the box inside the padding, so a square view gives a circle; the path and
		// rect are fields reused on every frame instead of allocated during drawing.
		rect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
		clipPath.reset();
		clipPath.addOval(rect, Path.Direction.CW);
		// save and restore keep the clip from affecting anything drawn after this view's content.
		canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
