/*
 * Holds one schedule entry for a doctor (ids, date, start and end times and two counters), all set
 * and read through plain accessors.
 */
package com.zentavel.model;

/**
 * 问诊 显示时间表信息
 *
 */
public class ExpertTimeInfo {
	
	private String strSid; 			// 医生ID
	private String strDocrId;		// 自己ID
	private String strDocName;		// 医生名
	private String strPlanDate;		// 出诊时间 -- 年月日
	private String strStartTime;	// 开始时间
	private String strOverTime;		// 结束时间
	/**
	 * nTotal and nHasUse are ints that default to 0; nothing here compares them or keeps nHasUse
	 * within nTotal.
	 */
	private int nTotal;				// 一天中可有多少人出诊(被订阅人数)
	private int nHasUse;			// 这天哪个时间已经被订阅
	private String strPlanId;		// 咨询ID
	
	
	public String getStrDocrId() {
		return strDocrId;
	}
	public void setStrDocrId(String strDocrId) {
		this.strDocrId = strDocrId;
	}
	public String getStrDocName() {
		return strDocName;
	}
	public void setStrDocName(String strDocName) {
		this.strDocName = strDocName;
	}
	public String getStrPlanDate() {
		return strPlanDate;
	}
	public void setStrPlanDate(String strPlanDate) {
		this.strPlanDate = strPlanDate;
	}
	public String getStrStartTime() {
		return strStartTime;
	}
	public void setStrStartTime(String strStartTime) {
		this.strStartTime = strStartTime;
	}
	public String getStrOverTime() {
		return strOverTime;
	}
	public void setStrOverTime(String strOverTime) {
		this.strOverTime = strOverTime;
	}
	/**
	 * These accessors keep the lowercase n after get and set. Bean introspection leaves a name
	 * starting with a lowercase letter unchanged, so getnHasUse maps to the property nHasUse.
	 */
	public int getnHasUse() {
		return nHasUse;
	}
	public void setnHasUse(int nHasUse) {
		this.nHasUse = nHasUse;
	}
	public int getnTotal() {
		return nTotal;
	}
	public void setnTotal(int nTotal) {
		this.nTotal = nTotal;
	}
	public String getStrPlanId() {
		return strPlanId;
	}
	public void setStrPlanId(String strPlanId) {
		this.strPlanId = strPlanId;
	}
	public String getStrSid() {
		return strSid;
	}
	public void setStrSid(String strSid) {
		this.strSid = strSid;
	}
	
	
}
