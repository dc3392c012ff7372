/*
 * A ScrollView that never intercepts touch events, so child views such as text fields receive
 * every gesture; it scrolls only from touches that no child consumes.
 */
package com.zentavel.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ScrollviewEdit extends ScrollView {

	public ScrollviewEdit(Context context) {
		this(context, null);
	}

	public ScrollviewEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}
}
