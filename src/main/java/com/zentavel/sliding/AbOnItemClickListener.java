package com.zentavel.sliding;

/**
 * item被点击时的监听
 * 
 */
public interface AbOnItemClickListener {
	/**
	 * 被点击时的监听
	 * 
	 * @param position
	 *            索引位置
	 */
	public void onClick(int position);

}
