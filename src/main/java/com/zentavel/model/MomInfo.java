/*
 * Serializable bean for one post, so it can be carried in Intent or Bundle extras. Most fields
 * have a getter and a setter, while attachmentNum, hotNum and uid can only be set.
 */
package com.zentavel.model;

import java.io.Serializable;

/**
 * 妈妈圈帖子
 */
public class MomInfo implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized posts readable after fields change, as long as the
	 * changes stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	/** 图片地址，逗号分隔 */
	public String imgs;

	private String content;
	private String time;
	private String head;
	/**
	 * The counts are ints that default to 0 when never set.
	 */
	private int attachmentNum;
	private int hotNum;
	private String phase;
	private int praiseNum;
	private int shareNum;
	private String name;
	private String shareId;
	private String uid;
	private String webUrl;
	private int type;
	/**
	 * Stored as an int flag rather than a boolean.
	 */
	private int isPraiseShare;
	private String askNichen;
	private String askContent;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public void setAttachmentNum(int attachmentNum) {
		this.attachmentNum = attachmentNum;
	}

	public void setHotNum(int hotNum) {
		this.hotNum = hotNum;
	}

	public String getPhase() {
		return phase;
	}

	public void setPhase(String phase) {
		this.phase = phase;
	}

	public int getPraiseNum() {
		return praiseNum;
	}

	public void setPraiseNum(int praiseNum) {
		this.praiseNum = praiseNum;
	}

	public int getShareNum() {
		return shareNum;
	}

	public void setShareNum(int shareNum) {
		this.shareNum = shareNum;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getShareId() {
		return shareId;
	}

	public void setShareId(String shareId) {
		this.shareId = shareId;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getWebUrl() {
		return webUrl;
	}

	public void setWebUrl(String webUrl) {
		this.webUrl = webUrl;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getIsPraiseShare() {
		return isPraiseShare;
	}

	public void setIsPraiseShare(int isPraiseShare) {
		this.isPraiseShare = isPraiseShare;
	}

	public String getAskNichen() {
		return askNichen;
	}

	public void setAskNichen(String askNichen) {
		this.askNichen = askNichen;
	}

	public String getAskContent() {
		return askContent;
	}

	public void setAskContent(String askContent) {
		this.askContent = askContent;
	}
}
