/*
 * Holds nMenstrualCycle and nMenstrualTime as ints and strLastMenstrual as a String, with plain
 * accessors and no validation.
 */
package com.zentavel.fragment.model;

public class ReadyInfo {
    /**
     * Both ints default to 0 until set, and no range is checked, so 0 or negative values pass
     * through.
     */
    private int nMenstrualCycle;
    private int nMenstrualTime;
    private String strLastMenstrual;

    public int getnMenstrualCycle() {
        return nMenstrualCycle;
    }

    public void setnMenstrualCycle(int nMenstrualCycle) {
        this.nMenstrualCycle = nMenstrualCycle;
    }

    public int getnMenstrualTime() {
        return nMenstrualTime;
    }

    public void setnMenstrualTime(int nMenstrualTime) {
        this.nMenstrualTime = nMenstrualTime;
    }

    public String getStrLastMenstrual() {
        return strLastMenstrual;
    }

    public void setStrLastMenstrual(String strLastMenstrual) {
        this.strLastMenstrual = strLastMenstrual;
    }

}
