/*
 * Holds one task's details as public, mutable fields, and can be serialized or copied through a
 * shallow clone.
 */
package com.zentavel.model;

import java.io.Serializable;

/**
 * Serializable so it can be passed in Intent extras or stored.
 */
public class TaskInfo implements Serializable, Cloneable {

    public String sid;
    public String sName;
    public String hid;
    public String hName;
    public String cid;
    public String cName;
    public String did;
    public String dName;
    public String dDecs;
    public String dPhoto;
    public String date;
    public String time;
    public String method;
    public boolean teleAsk;
    public boolean teleType;
    public int regType;
    /**
     * Starts at -1 rather than 0.
     */
    public int progress = -1;
    public int mType;
    public String mid;
    public String mTime;
    public String mPhoneNum;
    public String mPhoneText;
    /**
     * Object.clone copies these array references, so a clone and its source share the same array
     * contents.
     */
    public String mPhoneNums[];
    public String mPhoneTexts[];

    public TaskInfo() {
    }

    /**
     * Returns a field-by-field copy from Object.clone; because the class implements Cloneable, the
     * catch path, which would return null, is not taken.
     */
    @Override
    protected Object clone() {
        Object o = null;
        try {
            o = super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }
}
