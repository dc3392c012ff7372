/*
 * Task entry shown under a time group. The IDs, type and start, end and finish dates can only be
 * set. The title, content, remind time and status can be read back. All values are stored as
 * given, with no parsing of the date strings.
 */
package com.zentavel.model;

/**
 * 我的任务分组下的任务
 */
public class TaskChild
{
	private String strTaskId;		// 任务ID
	private String strTaskRmdId;		// 任务提醒ID
	private String strTitle;		// 任务名称
	private String strContent;		// 任务描述
	private String strType;		// 任务类型
	private String strRmdTime;		// 提醒时间
	/**
	 * Status is a primitive int, so a child that was never given a status reads as 0 rather than
	 * null.
	 */
	private int nStatus;		// 完成状态
	private String strRmdStartDate;		// 提醒开始日期
	private String strRmdEndDate;		// 提醒结束日期
	private String strFinishTime;		// 完成时间

	public void setStrTaskId(String strTaskId) {
		this.strTaskId = strTaskId;
	}
	public void setStrTaskRmdId(String strTaskRmdId) {
		this.strTaskRmdId = strTaskRmdId;
	}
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
	public void setStrType(String strType) {
		this.strType = strType;
	}
	public String getStrRmdTime() {
		return strRmdTime;
	}
	public void setStrRmdTime(String strRmdTime) {
		this.strRmdTime = strRmdTime;
	}
	public int getnStatus() {
		return nStatus;
	}
	public void setnStatus(int nStatus) {
		this.nStatus = nStatus;
	}
	public void setStrRmdStartDate(String strRmdStartDate) {
		this.strRmdStartDate = strRmdStartDate;
	}
	public void setStrRmdEndDate(String strRmdEndDate) {
		this.strRmdEndDate = strRmdEndDate;
	}
	public void setStrFinishTime(String strFinishTime) {
		this.strFinishTime = strFinishTime;
	}
}
