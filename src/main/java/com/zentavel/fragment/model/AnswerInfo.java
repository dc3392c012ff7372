/*
 * Holds one answer's fields, each as a String with a plain getter and setter; nothing is parsed,
 * checked or derived, so every field is null until set.
 */
package com.zentavel.fragment.model;

public class AnswerInfo {

    private String answerId;
    private String answerUserId;
    /**
     * Flag-like values such as this one and answerIsAdviser are kept as text; callers compare the
     * String themselves, and null means it was never set.
     */
    private String answerIsAccept;
    /**
     * The time is stored as given, with no format enforced.
     */
    private String answerTime;
    private String answerFrom;
    private String answerNickName;
    private String answerUserPhotoUrl;
    private String answerIsAdviser;
    /**
     * Contents are kept as given; no length or empty check is made.
     */
    private String answerContents;

    public String getAnswerId() {
        return answerId;
    }

    public void setAnswerId(String answerId) {
        this.answerId = answerId;
    }

    public String getAnswerUserId() {
        return answerUserId;
    }

    public void setAnswerUserId(String answerUserId) {
        this.answerUserId = answerUserId;
    }

    public String getAnswerIsAccept() {
        return answerIsAccept;
    }

    /**
     * Setters store the argument as is, null included, and getters return that same reference.
     */
    public void setAnswerIsAccept(String answerIsAccept) {
        this.answerIsAccept = answerIsAccept;
    }

    public String getAnswerTime() {
        return answerTime;
    }

    public void setAnswerTime(String answerTime) {
        this.answerTime = answerTime;
    }

    public String getAnswerFrom() {
        return answerFrom;
    }

    public void setAnswerFrom(String answerFrom) {
        this.answerFrom = answerFrom;
    }

    public String getAnswerNickName() {
        return answerNickName;
    }

    public void setAnswerNickName(String answerNickName) {
        this.answerNickName = answerNickName;
    }

    public String getAnswerUserPhotoUrl() {
        return answerUserPhotoUrl;
    }

    public void setAnswerUserPhotoUrl(String answerUserPhotoUrl) {
        this.answerUserPhotoUrl = answerUserPhotoUrl;
    }

    public String getAnswerIsAdviser() {
        return answerIsAdviser;
    }

    public void setAnswerIsAdviser(String answerIsAdviser) {
        this.answerIsAdviser = answerIsAdviser;
    }

    public String getAnswerContents() {
        return answerContents;
    }

    public void setAnswerContents(String answerContents) {
        this.answerContents = answerContents;
    }

}
