/*
 * Plain bean for one carousel item. type is kept as a string, so compare it with string values
 * such as "3", not with ints.
 */
package com.zentavel.model;

/**
 * 首页广告轮播项
 */
public class AnnoceMent
{
	private String type;		// 类型 1,2网页 3妈妈圈帖子
	private String targetId;		// 跳转地址或帖子ID
	private String imgUrl;		// 图片地址
	private String title;		// 标题

	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getTargetId() {
		return targetId;
	}
	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
}
