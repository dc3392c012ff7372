/*
 * Holds one doctor entry: three int ids, an int type, and String names, photos, address and other
 * text, each behind a plain getter and setter. Nothing is validated or derived.
 */
package com.zentavel.fragment.model;

public class DoctorInfo {
    /**
     * The int ids sid, hid and did default to 0 until set, so 0 cannot be told apart from an unset
     * id.
     */
    private int sid;
    private int hid;
    private int did;

    /**
     * type has no allowed range enforced here and also starts at 0.
     */
    private int type;

    /**
     * Accessor names capitalise the first letter, so sName is read by getSName and written by
     * setSName; the same holds for hName, dName, dPhoto, dPosition, dStrong, hPhoto and hRank.
     */
    private String sName;
    private String hName;
    private String dName;

    private String dPhoto;
    private String addr;
    private String dPosition;
    private String dStrong;
    private String hPhoto;
    private String hRank;

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public int getHid() {
        return hid;
    }

    public void setHid(int hid) {
        this.hid = hid;
    }

    public int getDid() {
        return did;
    }

    public void setDid(int did) {
        this.did = did;
    }

    public String getSName() {
        return sName;
    }

    public void setSName(String sName) {
        this.sName = sName;
    }

    public String getHName() {
        return hName;
    }

    public void setHName(String hName) {
        this.hName = hName;
    }

    public String getDName() {
        return dName;
    }

    public void setDName(String dName) {
        this.dName = dName;
    }

    public String getDPhoto() {
        return dPhoto;
    }

    public void setDPhoto(String dPhoto) {
        this.dPhoto = dPhoto;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getDPosition() {
        return dPosition;
    }

    public void setDPosition(String dPosition) {
        this.dPosition = dPosition;
    }

    public String getDStrong() {
        return dStrong;
    }

    public void setDStrong(String dStrong) {
        this.dStrong = dStrong;
    }

    public String getHPhoto() {
        return hPhoto;
    }

    public void setHPhoto(String hPhoto) {
        this.hPhoto = hPhoto;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getHRank() {
        return hRank;
    }

    public void setHRank(String hRank) {
        this.hRank = hRank;
    }

}
