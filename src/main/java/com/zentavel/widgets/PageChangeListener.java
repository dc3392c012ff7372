/*
 * Callback that receives the page number after a paged layout changes page.
 */
package com.zentavel.widgets;

/**
 * MyScrollLayout 翻页回调
 */
public interface PageChangeListener {
	void onPageChanged(int page);
}
