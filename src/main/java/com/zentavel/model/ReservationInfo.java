/*
 * Holds one appointment-registration record as plain serializable data: doctor, hospital,
 * department, time slot, order number, patient name and ID number, appointment day, visit sequence
 * and source text, plus a cancelled flag. Every value is stored exactly as passed to its setter,
 * with no parsing, checking or defaulting, so any format rules belong to whoever fills the object.
 */
package com.zentavel.model;

import java.io.Serializable;

/**
 * 预约挂号记录
 *
 */
public class ReservationInfo implements Serializable {

	private String docId;			// 医生ID
	private String docName;			// 医生名称
	private String hospital;		// 医院名称
	private String regName;			// 预约时间段
	private String regNoteId;		// 预约单号
	private String userName;		// 患者姓名
	private String deptName;		// 科室名称
	private String paperId;			// 患者身份证号
	/**
	 * Kept as given text; nothing here checks or parses its date format.
	 */
	private String preDate;			// 预约日
	private String sequence;		// 就诊序号
	private String waitTime;		// 号源
	/**
	 * A new record starts as false, that is not cancelled, until setHasDelete(true) is called.
	 */
	private boolean hasDelete;		// 是否已退订

	public void setDocId(String docId) {
		this.docId = docId;
	}

	public String getDocName() {
		return docName;
	}

	public void setDocName(String docName) {
		this.docName = docName;
	}

	public String getHospital() {
		return hospital;
	}

	public void setHospital(String hospital) {
		this.hospital = hospital;
	}

	public String getRegName() {
		return regName;
	}

	public void setRegName(String regName) {
		this.regName = regName;
	}

	public String getRegNoteId() {
		return regNoteId;
	}

	public void setRegNoteId(String regNoteId) {
		this.regNoteId = regNoteId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getDeptName() {
		return deptName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	public String getPaperId() {
		return paperId;
	}

	public void setPaperId(String paperId) {
		this.paperId = paperId;
	}

	public String getPreDate() {
		return preDate;
	}

	public void setPreDate(String preDate) {
		this.preDate = preDate;
	}

	public void setSequence(String sequence) {
		this.sequence = sequence;
	}

	public String getWaitTime() {
		return waitTime;
	}

	public void setWaitTime(String waitTime) {
		this.waitTime = waitTime;
	}

	public boolean isHasDelete() {
		return hasDelete;
	}

	/**
	 * Plain assignment; marking a record cancelled changes none of its other fields.
	 */
	public void setHasDelete(boolean hasDelete) {
		this.hasDelete = hasDelete;
	}
}
