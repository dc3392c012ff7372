// Stand-in for the maker's in-house UI library (TouchGallery: a gallery whose image zooms with two fingers), written for this project.
package com.comvee.ui.touchview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Gallery;

/** A Gallery; a two-finger pinch scales the shown item (1x to 3x), which returns to 1x when another item is flung in. */
@SuppressWarnings("deprecation")
public class TouchGallery extends Gallery {
	private final ScaleGestureDetector mScaleDetector;

	public TouchGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				View v = getSelectedView();
				if (v == null)
					return false;
				float scale = Math.max(1f, Math.min(v.getScaleX() * detector.getScaleFactor(), 3f));
				v.setScaleX(scale);
				v.setScaleY(scale);
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		if (event.getPointerCount() > 1 || mScaleDetector.isInProgress())
			return true;
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setScaleX(1f);
			getChildAt(i).setScaleY(1f);
		}
		return super.onFling(e1, e2, velocityX, velocityY);
	}
}
