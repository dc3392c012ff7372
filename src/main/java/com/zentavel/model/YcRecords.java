/*
 * One growth measurement: weight, height and head circumference are stored as doubles, and each
 * measure's lower and upper reference bounds are stored as strings. Each bound pair (weight,
 * height, head, BMI) is read and written separately. Nothing here checks that the lower bound is
 * below the upper or that a value falls between them. Stage, notes, sid, status, mood, baby ID and
 * year are write-only here, while the measurements, bounds, insert date and result URL can be
 * read.
 */
package com.zentavel.model;

/**
 * 宝宝的测评记录（成长曲线上的点），存在本地库 myly.db
 */
public class YcRecords {

	/**
	 * No accessor exists for id, so records built through these setters keep it at 0.
	 */
	private int id;// 本地库主键
	private String agedes;// 阶段
	private String notepad;
	private String sid;
	/**
	 * BMI is a string while the other measurements are doubles. An unset bmi reads as null,
	 * whereas an unset weight, height or head circumference reads as 0.0.
	 */
	private String bmi;
	private int status;// 0 宝宝 1 孕期
	private String heightStandards1;// 身高标准下限
	private String heightStandards2;// 身高标准上限
	private String mood;
	private String insertDate;// 记录时间
	private String babyId;
	/**
	 * An unset measurement reads as 0.0, which cannot be told apart from a real zero reading.
	 */
	private double babyTouwei;// 头围
	private String url;// 测评结果页
	private String bmiStandards1;
	private String bmiStandards2;
	private String touweiStandards1;
	private String touweiStandards2;
	private double babyWeight;// 体重
	private String year;
	private String weightStandards1;
	private String weightStandards2;
	private double babyHeight;// 身高

	public void setAgedes(String agedes) {
		this.agedes = agedes;
	}

	public void setNotepad(String notepad) {
		this.notepad = notepad;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getBmi() {
		return bmi;
	}

	public void setBmi(String bmi) {
		this.bmi = bmi;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getHeightStandards1() {
		return heightStandards1;
	}

	public void setHeightStandards1(String heightStandards1) {
		this.heightStandards1 = heightStandards1;
	}

	public String getHeightStandards2() {
		return heightStandards2;
	}

	public void setHeightStandards2(String heightStandards2) {
		this.heightStandards2 = heightStandards2;
	}

	public void setMood(String mood) {
		this.mood = mood;
	}

	public String getInsertDate() {
		return insertDate;
	}

	public void setInsertDate(String insertDate) {
		this.insertDate = insertDate;
	}

	public void setBabyId(String babyId) {
		this.babyId = babyId;
	}

	public double getBabyTouwei() {
		return babyTouwei;
	}

	public void setBabyTouwei(double babyTouwei) {
		this.babyTouwei = babyTouwei;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getBmiStandards1() {
		return bmiStandards1;
	}

	public void setBmiStandards1(String bmiStandards1) {
		this.bmiStandards1 = bmiStandards1;
	}

	public String getBmiStandards2() {
		return bmiStandards2;
	}

	public void setBmiStandards2(String bmiStandards2) {
		this.bmiStandards2 = bmiStandards2;
	}

	public String getTouweiStandards1() {
		return touweiStandards1;
	}

	public void setTouweiStandards1(String touweiStandards1) {
		this.touweiStandards1 = touweiStandards1;
	}

	public String getTouweiStandards2() {
		return touweiStandards2;
	}

	public void setTouweiStandards2(String touweiStandards2) {
		this.touweiStandards2 = touweiStandards2;
	}

	public double getBabyWeight() {
		return babyWeight;
	}

	public void setBabyWeight(double babyWeight) {
		this.babyWeight = babyWeight;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getWeightStandards1() {
		return weightStandards1;
	}

	public void setWeightStandards1(String weightStandards1) {
		this.weightStandards1 = weightStandards1;
	}

	public String getWeightStandards2() {
		return weightStandards2;
	}

	public void setWeightStandards2(String weightStandards2) {
		this.weightStandards2 = weightStandards2;
	}

	public double getBabyHeight() {
		return babyHeight;
	}

	public void setBabyHeight(double babyHeight) {
		this.babyHeight = babyHeight;
	}
}
