/*
 * Plain bean whose fields are filled through setters. status can be set but is read only through
 * toString, which joins every field into one line.
 */
package com.zentavel.model;

/**
 * 闹钟: one alarm built from a RemindInfo by RemindMrg (FinalDb table). id = reminder id + type;
 * type 1 其他提醒, 2 产检/疫苗提醒, 3 反馈提醒 (a day later); status 1 = already fired; time is
 * "yyyy-MM-dd HH:mm:ss".
 */
public class AlarmInfo {

	/**
	 * Built from the reminder id and the type, so one reminder can have one alarm per type.
	 */
	private String id;
	private String rmdID;
	/**
	 * Kept as text, not a timestamp; parse it with the pattern given in the class comment.
	 */
	private String time;
	private String title;
	private String msg;
	private int type;
	private int status;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRmdID() {
		return rmdID;
	}

	public void setRmdID(String rmdID) {
		this.rmdID = rmdID;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	public String toString() {
		return "AlarmInfo[id=" + id + ", rmdID=" + rmdID + ", type=" + type + ", time=" + time + ", status=" + status + "]";
	}
}
