package com.zentavel.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dravaRia.R;

/**
 * 圆角或椭圆的ImageView，可带边框
 */
public class RoundedImageView extends ImageView {

	private float cornerRadius;
	private float borderWidth;
	private int borderColor = Color.BLACK;
	private boolean isOval;

	private final Path clipPath = new Path();
	private final RectF rect = new RectF();
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundedImageView(Context context) {
		this(context, null);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView, defStyle, 0);
			cornerRadius = a.getDimension(R.styleable.RoundedImageView_corner_radius, 0);
			borderWidth = a.getDimension(R.styleable.RoundedImageView_border_width, 0);
			borderColor = a.getColor(R.styleable.RoundedImageView_border_color, Color.BLACK);
			isOval = a.getBoolean(R.styleable.RoundedImageView_is_oval, false);
			a.recycle();
		}
		borderPaint.setStyle(Paint.Style.STROKE);
	}

	public void setOval(boolean oval) {
		isOval = oval;
		invalidate();
	}

	public void setCornerRadius(float radius) {
		cornerRadius = radius;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		rect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
		clipPath.reset();
		if (isOval) {
			clipPath.addOval(rect, Path.Direction.CW);
		} else {
			clipPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
		}
		canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restore();
		if (borderWidth > 0) {
			borderPaint.setColor(borderColor);
			borderPaint.setStrokeWidth(borderWidth);
			rect.inset(borderWidth / 2, borderWidth / 2);
			if (isOval) {
				canvas.drawOval(rect, borderPaint);
			} else {
				canvas.drawRoundRect(rect, cornerRadius, cornerRadius, borderPaint);
			}
		}
	}
}
