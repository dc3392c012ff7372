package com.zentavel.sliding;

import android.view.MotionEvent;

/**
 * 触摸监听器
 * 
 */
public interface AbOnTouchListener {
	/**
	 * 触摸的监听
	 * 
	 * @param event
	 *            事件
	 */
	public abstract void onTouch(MotionEvent event);

}
