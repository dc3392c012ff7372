/*
 * Title and content pair of one task detail entry. The sort value can be set but this class never
 * reads it back, so it offers no ordering of its own.
 */
package com.zentavel.model;

/**
 * 任务详情中的条目
 */
public class TaskItemInfo
{
	private String strTitle;		// 标题
	private String strContent;		// 内容
	private String strSort;		// 排序

	public String getStrTitle() {
		return strTitle;
	}
	public void setStrTitle(String strTitle) {
		this.strTitle = strTitle;
	}
	public String getStrContent() {
		return strContent;
	}
	public void setStrContent(String strContent) {
		this.strContent = strContent;
	}
	public void setStrSort(String strSort) {
		this.strSort = strSort;
	}
}
