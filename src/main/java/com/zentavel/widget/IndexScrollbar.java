/*
 * Vertical index bar that draws a fixed list of keys, stacked evenly down its height, and maps the
 * finger's y to a key on touch or drag. The chosen key appears in a centered custom toast and goes
 * to the registered listener; lifting the finger cancels the toast. Touch mapping uses the row
 * height computed in onDraw, so it assumes the view has been drawn first.
 */
package com.zentavel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dravaRia.R;

public class IndexScrollbar extends View {

	private TextView tvText;
	private Toast toastInfo;

	public interface ViewIndexSelectedListener {
		void OnSelectedChange(int index, String key);
	}

	private ViewIndexSelectedListener mOnViewChangeListener;

	public void setIndexSelectedListener(ViewIndexSelectedListener listener) {
		mOnViewChangeListener = listener;
	}

	private Paint itemsPaint;
	private Context mContext;

	/**
	 * 23 keys: a leading hot marker, then the letters without I, O, U and V.
	 */
	private String[] arrayCity = new String[] { "热", "A", "B", "C", "D", "E", "F", "G", "H", "J", "K", "L", "M", "N", "P", "Q", "R", "S", "T", "W", "X", "Y", "Z" };

	public IndexScrollbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public IndexScrollbar(Context context) {
		super(context);
		init(context);
	}

	public void init(Context context) {
		mContext = context;
		itemsPaint = new Paint();
		itemsPaint.setAntiAlias(true);
		itemsPaint.setTextAlign(Paint.Align.CENTER);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.mytoast_view, null);
		tvText = (TextView) layout.findViewById(R.id.text);

		toastInfo = Toast.makeText(context, "", Toast.LENGTH_SHORT);
		toastInfo.setGravity(Gravity.CENTER, 0, 0);
		toastInfo.setView(layout);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int nWidth = getMeasuredWidth();
		int nHeight = getMeasuredHeight();
		// Row height and text size follow the measured height: 690 pixels gives rows of 30 and
		// text of 26, so key n's baseline is at 30n + 26.
		itemHeight = (int) nHeight / arrayCity.length;
		textSize = itemHeight - 4;
		itemsPaint.setTextSize(textSize);
		for (int n = 0; n < arrayCity.length; n++) {
			float y = itemHeight * n + textSize;
			canvas.drawText(arrayCity[n], nWidth / 2, y, itemsPaint);
		}
	}

	float itemHeight;
	float textSize;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE: {
			// Clamps the row index to the array: with rows of 30, y = 95 gives floor(3.16) = 3,
			// which is key C, and touches above or below the bar land on the first or last key.
			int i = Math.max(Math.min((int) FloatMath.floor(event.getY() / itemHeight), arrayCity.length - 1), 0);
			tvText.setText(arrayCity[i]);
			toastInfo.show();
			if (mOnViewChangeListener != null) {
				mOnViewChangeListener.OnSelectedChange(i, arrayCity[i]);
			}
			break;
		}
		case MotionEvent.ACTION_UP: {
			toastInfo.cancel();
			break;
		}
		}
		// Consumes every event so the view keeps receiving the moves and the final up.
		return true;
	}

}
