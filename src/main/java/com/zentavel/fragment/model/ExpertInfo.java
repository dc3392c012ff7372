/*
 * Holds one expert's id, photo, name, position, hospital and text fields as Strings, plus perDuty
 * as an int, each with a plain getter and setter.
 */
package com.zentavel.fragment.model;

public class ExpertInfo {
    private String perId;
    private String perSpec;
    /**
     * perDuty defaults to 0 and no range is checked.
     */
    private int perDuty;
    private String perPhoto;
    private String perName;
    private String perPosition;
    private String perBriefIntro;
    /**
     * perSpecial is written by setPerSpecil, not by a method named setPerSpecial, and read by
     * getPerSpecial.
     */
    private String perSpecial;
    private String perHospital;

    public String getPerId() {
        return perId;
    }

    public void setPerId(String perId) {
        this.perId = perId;
    }

    public String getPerSpec() {
        return perSpec;
    }

    public void setPerSpec(String perSpec) {
        this.perSpec = perSpec;
    }

    public int getPerDuty() {
        return perDuty;
    }

    public void setPerDuty(int perDuty) {
        this.perDuty = perDuty;
    }

    public String getPerPhoto() {
        return perPhoto;
    }

    public void setPerPhoto(String perPhoto) {
        this.perPhoto = perPhoto;
    }

    public String getPerName() {
        return perName;
    }

    public void setPerName(String perName) {
        this.perName = perName;
    }

    public String getPerPosition() {
        return perPosition;
    }

    public void setPerPosition(String perPosition) {
        this.perPosition = perPosition;
    }

    public String getPerBriefIntro() {
        return perBriefIntro;
    }

    public void setPerBriefIntro(String perBriefIntro) {
        this.perBriefIntro = perBriefIntro;
    }

    public String getPerSpecial() {
        return perSpecial;
    }

    /**
     * Callers must use this spelling; code that derives setter names from getter names will not
     * pair it with getPerSpecial.
     */
    public void setPerSpecil(String perSpecial) {
        this.perSpecial = perSpecial;
    }

    public String getPerHospital() {
        return perHospital;
    }

    public void setPerHospital(String perHospital) {
        this.perHospital = perHospital;
    }

}
