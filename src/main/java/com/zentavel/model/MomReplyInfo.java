package com.zentavel.model;

/**
 * 宝贝信息跟答案对应的bean
 *
 */
public class MomReplyInfo
{
	/**
	 * All fields are public Strings, and imgs holds the shared images in one String rather than a
	 * list.
	 */
	public String replyId;				// Id
	public String shareId;				// 分享ID
	public String replyUserId;			// 用户ID
	public String replyInfo;			// 回复内容
	public String ansTime;				// 回复时间
	public String answerUserName;		// 用户名称
	public String area;					// 地域
	public String phase;				// 宝宝年龄
	public String photoUrl;				// 头像的url
	public String atWho;				// @谁
	public String atWhoId;				// @谁ID
	public String atWhoInfo;			// @谁的内容
	public String origin;				// 是否原创标记
	public String imgs;         		// 分享的图片
}
