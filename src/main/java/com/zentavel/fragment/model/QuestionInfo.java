/*
 * Holds one question's fields as eleven Strings with plain getters and setters; nothing is parsed,
 * checked or derived, so each field is null until set.
 */
package com.zentavel.fragment.model;

public class QuestionInfo {

    private String askQuestionInfo;

    /**
     * The state is text; no set of allowed values is defined here.
     */
    private String askQuestionState;

    /**
     * askIsAdviser and askHasAdviserAns are flag-like but stored as Strings, so callers compare
     * text.
     */
    private String askIsAdviser;

    /**
     * askTime keeps whatever form it was given in.
     */
    private String askTime;

    private String askQuestionId;

    private String askFrom;

    private String askNickName;

    private String askUid;

    /**
     * askPhotoUrl is stored without any validation.
     */
    private String askPhotoUrl;

    /**
     * askReplyNum is a String, not an int; a count must be parsed by the caller, which must handle
     * null and non-numeric text.
     */
    private String askReplyNum;

    private String askHasAdviserAns;

    public String getAskQuestionInfo() {
        return askQuestionInfo;
    }

    /**
     * Setters store the argument as is, null included, and getters return it unchanged.
     */
    public void setAskQuestionInfo(String askQuestionInfo) {
        this.askQuestionInfo = askQuestionInfo;
    }

    public String getAskQuestionState() {
        return askQuestionState;
    }

    public void setAskQuestionState(String askQuestionState) {
        this.askQuestionState = askQuestionState;
    }

    public String getAskIsAdviser() {
        return askIsAdviser;
    }

    public void setAskIsAdviser(String askIsAdviser) {
        this.askIsAdviser = askIsAdviser;
    }

    public String getAskTime() {
        return askTime;
    }

    public void setAskTime(String askTime) {
        this.askTime = askTime;
    }

    public String getAskQuestionId() {
        return askQuestionId;
    }

    public void setAskQuestionId(String askQuestionId) {
        this.askQuestionId = askQuestionId;
    }

    public String getAskFrom() {
        return askFrom;
    }

    public void setAskFrom(String askFrom) {
        this.askFrom = askFrom;
    }

    public String getAskNickName() {
        return askNickName;
    }

    public void setAskNickName(String askNickName) {
        this.askNickName = askNickName;
    }

    public String getAskUid() {
        return askUid;
    }

    public void setAskUid(String askUid) {
        this.askUid = askUid;
    }

    public String getAskPhotoUrl() {
        return askPhotoUrl;
    }

    public void setAskPhotoUrl(String askPhotoUrl) {
        this.askPhotoUrl = askPhotoUrl;
    }

    public String getAskReplyNum() {
        return askReplyNum;
    }

    public void setAskReplyNum(String askReplyNum) {
        this.askReplyNum = askReplyNum;
    }

    public String getAskHasAdviserAns() {
        return askHasAdviserAns;
    }

    public void setAskHasAdviserAns(String askHasAdviserAns) {
        this.askHasAdviserAns = askHasAdviserAns;
    }

}
