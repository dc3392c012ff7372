package com.zentavel.sliding;

/**
 * 滚动监听
 * 
 */
public interface AbOnScrollListener {

	/**
	 * 滚动到最左边
	 */
	public abstract void onScrollToLeft();

	/**
	 * 滚动到最右边
	 */
	public abstract void onScrollToRight();

	/**
	 * 滚动的监听
	 * 
	 * @param curX
	 */
	public abstract void onScroll(int curX);

	/**
	 * 滚动结束监听
	 */
	public abstract void onScrollStoped();
    
}
