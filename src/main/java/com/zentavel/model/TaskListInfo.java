/*
 * Mutable bean for one task row in the task lists, filled through setters and read through getters
 * with no conversion or validation. Most fields are readable. The pregnancy phase, the remind
 * start and end dates and the finish time can only be written here. Status is the only numeric
 * field; everything else, including week and read state, is text.
 */
package com.zentavel.model;

/**
 * 任务列表项(首页任务、我的任务列表)
 */
public class TaskListInfo
{
	private String strTaskId;		// 任务ID
	private String strTitle;		// 任务名称
	private String strContent;		// 任务描述
	private String strTaskImg;		// 任务图标
	private String strType;		// 任务类型
	private String strRmdTime;		// 提醒时间
	/**
	 * Status is a primitive int, so an item never given a status reads as 0 instead of null.
	 */
	private int nStatus;		// 完成状态
	private String strTitleTime;		// 副标题
	/**
	 * The read flag is kept as a string, not a boolean, so an unset item reads as null, which
	 * differs from the explicit "0".
	 */
	private String isRead;		// 是否已读 0未读
	private String htmlUrl;		// 妈妈必读页面
	/**
	 * Week is a string, so any comparison or arithmetic on it needs the caller to parse it first.
	 */
	private String week;		// 孕周
	private String ycPhase;		// 孕产阶段
	private String strRmdStartDate;		// 提醒开始日期
	private String strRmdEndDate;		// 提醒结束日期
	private String strFinishTime;		// 完成时间

	public String getStrTaskId() {
		return strTaskId;
	}
	public void setStrTaskId(String strTaskId) {
		this.strTaskId = strTaskId;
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
	public String getStrTaskImg() {
		return strTaskImg;
	}
	public void setStrTaskImg(String strTaskImg) {
		this.strTaskImg = strTaskImg;
	}
	public String getStrType() {
		return strType;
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
	public String getStrTitleTime() {
		return strTitleTime;
	}
	public void setStrTitleTime(String strTitleTime) {
		this.strTitleTime = strTitleTime;
	}
	public String getIsRead() {
		return isRead;
	}
	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}
	public String getHtmlUrl() {
		return htmlUrl;
	}
	public void setHtmlUrl(String htmlUrl) {
		this.htmlUrl = htmlUrl;
	}
	public String getWeek() {
		return week;
	}
	public void setWeek(String week) {
		this.week = week;
	}
	public void setYcPhase(String ycPhase) {
		this.ycPhase = ycPhase;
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
