/*
 * Doctor record bean annotated for a sqlite mapping, where Table names DoctorInfo_0 and Id marks
 * did with the column name did; the rest are plain getters and setters.
 */
package com.zentavel.model;

import com.comvee.annotation.sqlite.Id;
import com.comvee.annotation.sqlite.Table;

/**
* 医生信息
 * 
 */
@Table(name = "DoctorInfo_0")
public class DoctorInfo {

    /**
     * These names start with one lowercase letter followed by an uppercase one, and the accessors
     * are named getHName and so on. Bean introspection keeps such names unchanged, so getter-based
     * tools see the property as HName, not hName.
     */
    private String hName;

    private String sName;

    private String dName;

    private String hPhoto;

    private String dPhoto;

    private String hRank;

    private String addr;
    
    private String dStrong;
    
    private String dPosition;//医生地址
    
    /**
     * type, did, sid and hid are ints, so each reads 0 until it is set.
     */
    private int type;

    /**
     * did is the only field carrying the Id annotation.
     */
    @Id(column = "did")
    private int did;

    private int sid;

    private int hid;
    
	public int getHid() {
		return hid;
	}

	public void setHid(int hid) {
		this.hid = hid;
	}

	public int getSid() {
		return sid;
	}

	public void setSid(int sid) {
		this.sid = sid;
	}

	public int getDid() {
		return did;
	}

	public void setDid(int did) {
		this.did = did;
	}



	public String getHName() {
		return hName;
	}

	public void setHName(String hName) {
		this.hName = hName;
	}

	public String getSName() {
		return sName;
	}

	public void setSName(String sName) {
		this.sName = sName;
	}

	public String getDName() {
		return dName;
	}

	public void setDName(String dName) {
		this.dName = dName;
	}

	public String getHPhoto() {
		return hPhoto;
	}

	public void setHPhoto(String hPhoto) {
		this.hPhoto = hPhoto;
	}

	public String getDPhoto() {
		return dPhoto;
	}

	public void setDPhoto(String dPhoto) {
		this.dPhoto = dPhoto;
	}

	public String getHRank() {
		return hRank;
	}

	public void setHRank(String hRank) {
		this.hRank = hRank;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public String getDStrong() {
		return dStrong;
	}

	public void setDStrong(String dStrong) {
		this.dStrong = dStrong;
	}

	public String getDPosition() {
		return dPosition;
	}

	public void setDPosition(String dPosition) {
		this.dPosition = dPosition;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	
}
