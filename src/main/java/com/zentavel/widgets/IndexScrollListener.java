/*
 * Callback with the index and the letter that a touch reaches on an index bar.
 */
package com.zentavel.widgets;

/**
 * IndexScrollbar 触摸到某个索引字母时回调
 */
public interface IndexScrollListener {
	void onIndexSelected(int index, String letter);
}
