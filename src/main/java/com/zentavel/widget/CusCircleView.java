/*
 * Custom view that draws a progress ring into an offscreen bitmap sized by setRadius, copies it
 * onto the canvas, and adds optional centered top and bottom text. Nothing is drawn until
 * setRadius has created that bitmap. The text paints read the ring color and text sizes only when
 * setTopText or setBottomText runs, so setRadius and setCircleColor should come first for the
 * scaled sizes and matching color to apply.
 */
package com.zentavel.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.dravaRia.R;

import org.chenai.util.Util;

public class CusCircleView extends View {

	private Bitmap img = null;
	private Paint paint = new Paint(Color.BLACK);
	private int radius = 200;
	private int mCircleWidth = 2;
	/**
	 * Percent of the ring to sweep; 0 is drawn as a full ring.
	 */
	private int mProgress;

	private Paint painttxt1 = new Paint();
	private Paint painttxt2 = new Paint();
	private String strTop = "";
	private String strBottom = "";

	private float topSize = Util.dip2px(getContext(), 15);
	private float bottomSize = Util.dip2px(getContext(), 10);

	public CusCircleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initCusCirleView();
	}

	public CusCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initCusCirleView();
	}

	public CusCircleView(Context context) {
		super(context);
		initCusCirleView();
	}

	protected void initCusCirleView() {
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(mCircleWidth);

	}

	/**
	 * 设置圆环的半径
	 * 
	 * @param r
	 */
	public void setRadius(float r) {

		// Rounds up so the bitmap fits the ring; r = 50.3 gives rad 51 and a 102 by 102 bitmap.
		int rad = (int) Math.ceil(r);
		img = Bitmap.createBitmap(rad * 2, rad * 2, Bitmap.Config.ARGB_8888);

		radius = rad;
		// Text sizes scale with r: the top size is 25/50 of r and the bottom 18/50, each ratio
		// taken between the two dip-converted sizes.
		topSize = (float) Util.dip2px(getContext(), 25) / Util.dip2px(getContext(), 50) * r;
		bottomSize = (float) Util.dip2px(getContext(), 18) / Util.dip2px(getContext(), 50) * r;

		// Needs existing layout params, so call this after the view is in a parent or has params
		// set.
		ViewGroup.LayoutParams lp = getLayoutParams();
		lp.height = rad * 2;
		lp.width = rad * 2;
		setLayoutParams(lp);
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (img != null) {
			Canvas cv = new Canvas(img);
			cv.drawColor(0, PorterDuff.Mode.CLEAR);

			cv.save(Canvas.ALL_SAVE_FLAG);

			// A progress of 0 is rewritten to 100, and the field keeps that value after this draw.
			if (mProgress == 0) {
				mProgress = 100;
			}
			// Insets the arc by the stroke width plus 2 pixels so the stroke is not clipped at the
			// bitmap edge.
			int offset = mCircleWidth + 2;
			RectF rect = new RectF(offset, offset, radius * 2 - offset, radius * 2 - offset);
			// The sweep is proportional to progress: 25 gives 90 degrees, starting from the 3
			// o'clock position.
			cv.drawArc(rect, 0, 360 * mProgress / 100.0f, true, paint);
			canvas.drawBitmap(img, 0, 0, null);

			if (!TextUtils.isEmpty(strTop)) {
				// Baselines sit at one half and four fifths of the view height, centered
				// horizontally.
				canvas.drawText(strTop, getWidth() / 2, getHeight() * 1 / 2, painttxt1);
			}

			if (!TextUtils.isEmpty(strBottom)) {
				canvas.drawText(strBottom, getWidth() / 2, getHeight() * 4 / 5, painttxt2);
			}
		}
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
	}

	public void setProgress(int progress) {
		mProgress = progress;
		postInvalidate();
	}

	public void setCircleColor(int color) {
		paint.setColor(color);
		postInvalidate();
	}

	/**
	 * 设置文本
	 * 
	 * @param text
	 */
	public void setTopText(String text) {
		strTop = text;

		painttxt1.setAntiAlias(true);
		painttxt1.setFilterBitmap(true);
		painttxt1.setColor(paint.getColor());
		painttxt1.setStrokeWidth(2);
		painttxt1.setStyle(Paint.Style.FILL);
		painttxt1.setTextSize(topSize);
		painttxt1.setTextAlign(Paint.Align.CENTER);
		postInvalidate();
	}

	public void setBottomText(String text) {
		strBottom = text;

		painttxt2.setAntiAlias(true);
		painttxt2.setFilterBitmap(true);
		painttxt2.setColor(getResources().getColor(R.color.black3));
		painttxt2.setStrokeWidth(1);
		painttxt2.setStyle(Paint.Style.FILL);
		painttxt2.setTextSize(bottomSize);
		painttxt2.setTextAlign(Paint.Align.CENTER);
		postInvalidate();
	}

	public void setTopTextSize(float size) {
		topSize = size;
		painttxt1.setTextSize(topSize);
		postInvalidate();
	}

	public void setBottomTextSize(float size) {
		bottomSize = size;
		painttxt2.setTextSize(bottomSize);
		postInvalidate();
	}
}
