/*
 * Alias that exposes the same listener instance as TouchEffects.touchListener under a constant
 * name.
 */
package com.zentavel.util;

import android.view.View;

/** 同 TouchEffects.touchListener */
public class TouchEffect {

	public static final View.OnTouchListener TOUCH_LISTENER = TouchEffects.touchListener;
}
