/*
 * Serializable bean for one entry in a question list, holding the asker's details, the question
 * text and state, reply counts, the reply content and nickname, and a list of VoiceInfo. The
 * String fields go through plain getters and setters, while voiceList is public and is used
 * directly. Flags such as askHasAdviserAns and askIsAdviser are stored as text, so callers compare
 * strings such as 1 and 0 rather than booleans.
 */
package com.zentavel.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 问诊分享信息 -- 对应 答疑列表
 *
 */
public class QuestionInfo implements Serializable{
	/**
	 * askFrom, like every other field here, starts as null, and none of the setters rejects null
	 * or empty text.
	 */
	private String askFrom;		// 头像旁的  来自通过 万能计算机 还是 手机版

	
	private String askQuestionId;	// 咨询信息的问题ID
	private String askPhotoUrl;		// 头像
	private String askNickName;		// 昵称
	private String askTime;			// 提问时间
	private String askQuestionInfo;	// 咨询内容	
	private String askQuestionState;// 咨询状态
	private String askUid;			// 用户id
	private String askHasAdviserAns;// 是否有专家回复 1有,0否
	/**
	 * askReplyNum is a String, so any arithmetic needs parsing, and a null or blank value must be
	 * handled first.
	 */
	private String askReplyNum;     // 回复的个数
	private String askIsAdviser;    // 【0---普通用户 】、【1---专家】
	private String askHasImg;       // 图片http 地址
	/**
	 * A new instance holds null in askAnsContent and askAnsNickName; an empty value appears only
	 * if a caller sets one.
	 */
	private String askAnsContent;   // 回复的内容 默认空
	private String askAnsNickName;  // 回复昵称   默认空
	private String askPhase;     // 回复方 孕期信息  
	
	
	/**
	 * voiceList is public, has no accessors and is never initialized, so it is null until assigned
	 * and must be checked before iteration. Java serialization of a populated list requires every
	 * VoiceInfo element to be Serializable as well.
	 */
	public ArrayList<VoiceInfo> voiceList;
	
	public String getAskQuestionId() {
		return askQuestionId;
	}
	public void setAskQuestionId(String askQuestionId) {
		this.askQuestionId = askQuestionId;
	}
	public String getAskNickName() {
		return askNickName;
	}
	public void setAskNickName(String askNickName) {
		this.askNickName = askNickName;
	}
	public String getAskTime() {
		return askTime;
	}
	public void setAskTime(String askTime) {
		this.askTime = askTime;
	}
	public String getAskQuestionInfo() {
		return askQuestionInfo;
	}
	public void setAskQuestionInfo(String askQuestionInfo) {
		this.askQuestionInfo = askQuestionInfo;
	}
	public String getAskQuestionState() {
		return askQuestionState;
	}
	public void setAskQuestionState(String askQuestionState) {
		this.askQuestionState = askQuestionState;
	}
	public String getAskFrom() {
		return askFrom;
	}
	public void setAskFrom(String askFrom) {
		this.askFrom = askFrom;
	}
	public String getAskPhotoUrl() {
		return askPhotoUrl;
	}
	public void setAskPhotoUrl(String askPhotoUrl) {
		this.askPhotoUrl = askPhotoUrl;
	}
	public String getAskUid() {
		return askUid;
	}
	public void setAskUid(String askUid) {
		this.askUid = askUid;
	}
	public String getAskHasAdviserAns() {
		return askHasAdviserAns;
	}
	public void setAskHasAdviserAns(String askHasAdviserAns) {
		this.askHasAdviserAns = askHasAdviserAns;
	}
	public String getAskReplyNum() {
		return askReplyNum;
	}
	public void setAskReplyNum(String askReplyNum) {
		this.askReplyNum = askReplyNum;
	}
	public String getAskIsAdviser() {
		return askIsAdviser;
	}
	public void setAskIsAdviser(String askIsAdviser) {
		this.askIsAdviser = askIsAdviser;
	}
	public String getAskHasImg() {
		return askHasImg;
	}
	public void setAskHasImg(String askHasImg) {
		this.askHasImg = askHasImg;
	}
	public String getAskAnsContent() {
		return askAnsContent;
	}
	public void setAskAnsContent(String askAnsContent) {
		this.askAnsContent = askAnsContent;
	}
	public String getAskAnsNickName() {
		return askAnsNickName;
	}
	public void setAskAnsNickName(String askAnsNickName) {
		this.askAnsNickName = askAnsNickName;
	}
	
	public String getAskPhase() {
		return askPhase;
	}
	public void setAskPhase(String askPhase) {
		this.askPhase = askPhase;
	}

}
