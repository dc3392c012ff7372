/*
 * Holds one telephone-consultation booking as plain serializable data: the doctor's name, title,
 * speciality, department, hospital and picture address, the consultation day, start and end times
 * and length, the fee, the phone number to be called, the order ID and number, and a cancelled
 * flag. Every value is a string stored as passed, so times, durations and the fee are never parsed
 * or compared here, and callers must agree on their formats.
 */
package com.zentavel.model;

import java.io.Serializable;

/**
 * 电话咨询预约记录
 *
 */
public class TelBookingInfo implements Serializable {

	private String position;		// 医生职称
	private String planDate;		// 咨询日期
	private String spacil;			// 医生擅长
	private String orderId;			// 预约单号
	private String orderNum;		// 预约序号
	private String endTime;			// 结束时间
	/**
	 * Start and end are separate strings; nothing here checks that the start comes before the end
	 * or matches the length in unit.
	 */
	private String startTime;		// 开始时间
	private String unit;			// 咨询时长
	private String docDepart;		// 科室
	private String docUrl;			// 医生头像
	/**
	 * Kept as text, not a number, so any arithmetic on the fee needs parsing by the caller.
	 */
	private String money;			// 费用
	private String doctorName;		// 医生名称
	private String docHospital;		// 医院
	private String mobile;			// 接听电话
	/**
	 * False on a new booking until setHasDelete(true) marks it cancelled.
	 */
	private boolean hasDelete;		// 是否已退订

	public void setPosition(String position) {
		this.position = position;
	}

	public String getPlanDate() {
		return planDate;
	}

	public void setPlanDate(String planDate) {
		this.planDate = planDate;
	}

	public void setSpacil(String spacil) {
		this.spacil = spacil;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getDocDepart() {
		return docDepart;
	}

	public void setDocDepart(String docDepart) {
		this.docDepart = docDepart;
	}

	public void setDocUrl(String docUrl) {
		this.docUrl = docUrl;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getDoctorName() {
		return doctorName;
	}

	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}

	public String getDocHospital() {
		return docHospital;
	}

	public void setDocHospital(String docHospital) {
		this.docHospital = docHospital;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public boolean isHasDelete() {
		return hasDelete;
	}

	public void setHasDelete(boolean hasDelete) {
		this.hasDelete = hasDelete;
	}
}
