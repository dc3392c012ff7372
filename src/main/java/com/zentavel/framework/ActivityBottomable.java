/*
 * Host contract for hiding, showing and choosing a bottom bar.
 */
package com.zentavel.framework;

public interface ActivityBottomable
{
	/**
	 * 隐藏底部栏
	 */
	void hideBottomBar();

	/**
	 * 显示底部栏
	 */
	void showBottomBar();

	/**
	 * 選擇底部栏
	 */
	void onChoceBottom(int bottom);
}
