/*
 * Holds only the grouping time string, read and written through one getter/setter pair.
 */
package com.zentavel.model;

/**
 * 我的任务分组(按时间)
 */
public class TaskGroup
{
	private String strTime;		// 分组时间

	public String getStrTime() {
		return strTime;
	}
	public void setStrTime(String strTime) {
		this.strTime = strTime;
	}
}
