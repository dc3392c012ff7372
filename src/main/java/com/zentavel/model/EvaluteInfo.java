/*
 * Serializable bean holding one evaluation's measurements for baby and mother, all as Strings,
 * with getters and setters that perform no checks.
 */
package com.zentavel.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so changing the set of fields alters the derived one and breaks
 * reading previously serialized instances.
 */
public class EvaluteInfo implements Serializable
{
	private String babyHeight;   	// 宝宝身长
	private String babyWeight;	 	// 宝宝体重
	private String mamiHeight;	 	// 孕妈咪身高
	private String mamiWeight;	 	// 孕妈咪体重
	
	/**
	 * preHeight and preWeight are separate fields from mamiHeight and mamiWeight, and nothing here
	 * derives one pair from the other.
	 */
	private String preHeight;		// 孕前身高
	private String preWeight;		// 孕前体重
	private String sjd;				// 坐骨
	private String fwzc;			// 腹围周长
	private String ggc;				// 股骨
	/**
	 * todayFlag is text rather than a boolean, so callers compare its string value, and it is null
	 * until set.
	 */
	private String todayFlag;		// 今天是否有评估
	
	
	public String getBabyHeight() {
		return babyHeight;
	}
	public void setBabyHeight(String babyHeight) {
		this.babyHeight = babyHeight;
	}
	public String getBabyWeight() {
		return babyWeight;
	}
	public void setBabyWeight(String babyWeight) {
		this.babyWeight = babyWeight;
	}
	public String getMamiHeight() {
		return mamiHeight;
	}
	public void setMamiHeight(String mamiHeight) {
		this.mamiHeight = mamiHeight;
	}
	public String getMamiWeight() {
		return mamiWeight;
	}
	public void setMamiWeight(String mamiWeight) {
		this.mamiWeight = mamiWeight;
	}
	public String getPreHeight() {
		return preHeight;
	}
	public void setPreHeight(String preHeight) {
		this.preHeight = preHeight;
	}
	public String getPreWeight() {
		return preWeight;
	}
	public void setPreWeight(String preWeight) {
		this.preWeight = preWeight;
	}
	public String getSjd() {
		return sjd;
	}
	public void setSjd(String sjd) {
		this.sjd = sjd;
	}
	public String getFwzc() {
		return fwzc;
	}
	public void setFwzc(String fwzc) {
		this.fwzc = fwzc;
	}
	public String getGgc() {
		return ggc;
	}
	public void setGgc(String ggc) {
		this.ggc = ggc;
	}
	public String getTodayFlag() {
		return todayFlag;
	}
	public void setTodayFlag(String todayFlag) {
		this.todayFlag = todayFlag;
	}
	
}
