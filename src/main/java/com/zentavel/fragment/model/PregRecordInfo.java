/*
 * Holds one pregnancy record as twelve Strings with plain getters and setters; every field,
 * whatever its name suggests, is kept as text, with no parsing, checking or derived values.
 */
package com.zentavel.fragment.model;

public class PregRecordInfo {

    private String strBabyName;
    /**
     * strBabyBirthday is stored in whatever form the caller supplies; no date format is enforced.
     */
    private String strBabyBirthday;
    private String strWeekDay;
    private String strTimeDay;
    private String strEndDay;
    private String strPreging;
    private String strPreg;
    private String strYcpk;
    private String strYcDate;
    private String strStatus;
    /**
     * strList is a single String, not a collection; any structure in it is left to the caller to
     * parse.
     */
    private String strList;
    /**
     * strMamiHeight is text, so numeric use needs the caller to parse it and handle null or
     * non-numeric input.
     */
    private String strMamiHeight;

    public String getStrBabyName() {
        return strBabyName;
    }

    /**
     * Each setter stores its argument as is, null included; each getter returns null until its
     * setter runs.
     */
    public void setStrBabyName(String strBabyName) {
        this.strBabyName = strBabyName;
    }

    public String getStrBabyBirthday() {
        return strBabyBirthday;
    }

    public void setStrBabyBirthday(String strBabyBirthday) {
        this.strBabyBirthday = strBabyBirthday;
    }

    public String getStrWeekDay() {
        return strWeekDay;
    }

    public void setStrWeekDay(String strWeekDay) {
        this.strWeekDay = strWeekDay;
    }

    public String getStrTimeDay() {
        return strTimeDay;
    }

    public void setStrTimeDay(String strTimeDay) {
        this.strTimeDay = strTimeDay;
    }

    public String getStrEndDay() {
        return strEndDay;
    }

    public void setStrEndDay(String strEndDay) {
        this.strEndDay = strEndDay;
    }

    public String getStrPreging() {
        return strPreging;
    }

    public void setStrPreging(String strPreging) {
        this.strPreging = strPreging;
    }

    public String getStrPreg() {
        return strPreg;
    }

    public void setStrPreg(String strPreg) {
        this.strPreg = strPreg;
    }

    public String getStrYcpk() {
        return strYcpk;
    }

    public void setStrYcpk(String strYcpk) {
        this.strYcpk = strYcpk;
    }

    public String getStrYcDate() {
        return strYcDate;
    }

    public void setStrYcDate(String strYcDate) {
        this.strYcDate = strYcDate;
    }

    public String getStrStatus() {
        return strStatus;
    }

    public void setStrStatus(String strStatus) {
        this.strStatus = strStatus;
    }

    public String getStrList() {
        return strList;
    }

    public void setStrList(String strList) {
        this.strList = strList;
    }

    public String getStrMamiHeight() {
        return strMamiHeight;
    }

    public void setStrMamiHeight(String strMamiHeight) {
        this.strMamiHeight = strMamiHeight;
    }

}
