/*
 * Holds the mother's height, weight and expected date as three Strings with plain accessors; no
 * unit, format or range is enforced.
 */
package com.zentavel.fragment.model;

public class PregnantInfo {

    /**
     * Height and weight are text, so callers parse them and handle null before any arithmetic.
     */
    private String strMotherHeight;
    private String strMotherWeight;
    private String strExpectDate;

    public String getStrMotherHeight() {
        return strMotherHeight;
    }

    public void setStrMotherHeight(String strMotherHeight) {
        this.strMotherHeight = strMotherHeight;
    }

    public String getStrMotherWeight() {
        return strMotherWeight;
    }

    public void setStrMotherWeight(String strMotherWeight) {
        this.strMotherWeight = strMotherWeight;
    }

    public String getStrExpectDate() {
        return strExpectDate;
    }

    public void setStrExpectDate(String strExpectDate) {
        this.strExpectDate = strExpectDate;
    }

}
