/*
 * One shared listener dims a pressed view to 60% alpha and restores it on release or cancel.
 * pressListener is the same instance.
 */
package com.zentavel.util;

import android.view.MotionEvent;
import android.view.View;

/**
 * 按下时变暗的触摸效果
 */
public class TouchEffects {

	public static final View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				v.setAlpha(0.6f);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				v.setAlpha(1f);
				break;
			}
			// Returning false leaves the event unconsumed, so the view's own click handling still
			// runs.
			return false;
		}
	};

	public static final View.OnTouchListener pressListener = touchListener;
}
