/*
 * Holds a baby profile as a Serializable bean with plain getters and setters and no logic.
 */
package com.zentavel.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the runtime derives one from the class structure. Adding,
 * removing or retyping a field changes it, and forms serialized before the change will no longer
 * deserialize.
 */
public class DefBabyInfo implements Serializable
{
	private String strBabyName;		// 宝宝昵称
	private String strBabyBirthday; // 生日
	private String strBabySex;		// 性别
	/**
	 * strOverdue and strStatus are ints despite sharing the str prefix with the String fields, and
	 * they read 0 until set.
	 */
	private int strOverdue;			// 是否过期
	private String strBabyImgUrl;	// 头像
	private int strStatus;	        // 判断是否孕期
	private String strYcpk;	        // 孕产片库
	
	
	public String getStrYcpk() {
		return strYcpk;
	}
	public void setStrYcpk(String strYcpk) {
		this.strYcpk = strYcpk;
	}
	public int getStrStatus() {
		return strStatus;
	}
	public void setStrStatus(int strStatus) {
		this.strStatus = strStatus;
	}
	public String getStrBabyName() {
		return strBabyName;
	}
	public void setStrBabyName(String strBabyName) {
		this.strBabyName = strBabyName;
	}
	public String getStrBabyBirthday() {
		return strBabyBirthday;
	}
	public void setStrBabyBirthday(String strBabyBirthday) {
		this.strBabyBirthday = strBabyBirthday;
	}
	public String getStrBabySex() {
		return strBabySex;
	}
	public void setStrBabySex(String strBabySex) {
		this.strBabySex = strBabySex;
	}
	public int getStrOverdue() {
		return strOverdue;
	}
	public void setStrOverdue(int strOverdue) {
		this.strOverdue = strOverdue;
	}
	public String getStrBabyImgUrl() {
		return strBabyImgUrl;
	}
	public void setStrBabyImgUrl(String strBabyImgUrl) {
		this.strBabyImgUrl = strBabyImgUrl;
	}
}
