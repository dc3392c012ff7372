/*
 * Holds a baby's name, sex and birthday as three Strings with plain accessors; no value is checked
 * or converted, so each stays null until set.
 */
package com.zentavel.fragment.model;

public class BabyInfo {
    private String strBabyName;
    private String strBabySex;
    /**
     * The birthday is text in whatever form the caller supplies.
     */
    private String strBabyBirthDay;

    public String getStrBabyName() {
        return strBabyName;
    }

    public void setStrBabyName(String strBabyName) {
        this.strBabyName = strBabyName;
    }

    public String getStrBabySex() {
        return strBabySex;
    }

    public void setStrBabySex(String strBabySex) {
        this.strBabySex = strBabySex;
    }

    public String getStrBabyBirthDay() {
        return strBabyBirthDay;
    }

    public void setStrBabyBirthDay(String strBabyBirthDay) {
        this.strBabyBirthDay = strBabyBirthDay;
    }

}
