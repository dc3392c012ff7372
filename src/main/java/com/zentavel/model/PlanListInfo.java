/*
 * Bean for one forum entry in a list, holding author display fields, counts, content and time,
 * with getters and setters for every field except imgList.
 */
package com.zentavel.model;

/**
 * 专家答疑中我的提问存放的数据
 */
public class PlanListInfo {
	private String nickname; // 用户昵称
	private String phase; // 期数
	private String photoUrl; // 头像
	private String fortum_id; // 论坛id
	/**
	 * top_num and is_point_this_fortum are Strings, so the count and the liked state arrive as
	 * text and must be parsed by the caller.
	 */
	private String top_num; // 点赞次数
	private String is_point_this_fortum; // 我是否点赞
	private String fortum_content; // 内容
	private String fortum_time; // 回复时间
	/**
	 * is_hot is the only int field here and reads 0 until set.
	 */
	private int is_hot; // 是否热门
	/**
	 * imgList is public and has no accessors, so it is read and written directly, unlike the
	 * private fields.
	 */
	public String imgList; // 图片数据

	public String getFortum_time() {
		return fortum_time;
	}

	public void setFortum_time(String fortum_time) {
		this.fortum_time = fortum_time;
	}

	public String getFortum_content() {
		return fortum_content;
	}

	public void setFortum_content(String fortum_content) {
		this.fortum_content = fortum_content;
	}

	public String getTop_num() {
		return top_num;
	}

	public void setTop_num(String top_num) {
		this.top_num = top_num;
	}

	public String getPhase() {
		return phase;
	}

	public void setPhase(String phase) {
		this.phase = phase;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getFortum_id() {
		return fortum_id;
	}

	public void setFortum_id(String fortum_id) {
		this.fortum_id = fortum_id;
	}

	public String getIs_point_this_fortum() {
		return is_point_this_fortum;
	}

	public void setIs_point_this_fortum(String is_point_this_fortum) {
		this.is_point_this_fortum = is_point_this_fortum;
	}

	public int getIs_hot() {
		return is_hot;
	}

	public void setIs_hot(int is_hot) {
		this.is_hot = is_hot;
	}
}
