/*
 * Plain bean for an expert's profile, with getters and setters and no logic.
 */
package com.zentavel.model;

public class ExpertInfo {
	private String perName;
	private String perId;
	/**
	 * perSpecial and perSpec are distinct fields, each with its own accessors.
	 */
	private String perSpecial;
	private String perPhoto;
	private String perPosition;
	/**
	 * perDuty and perDictCode are ints and start at 0.
	 */
	private int perDuty;
	private String perHospital;
	private String perSpec;
	private String perBriefIntro;
	private int perDictCode;
	
	public String getPerId() {
		return perId;
	}
	public void setPerId(String perId) {
		this.perId = perId;
	}
	public String getPerName() {
		return perName;
	}
	public void setPerName(String perName) {
		this.perName = perName;
	}
	public String getPerSpecial() {
		return perSpecial;
	}
	/**
	 * The setter for perSpecial is named setPerSpecil. Tools that pair getters and setters by name
	 * therefore see perSpecial as read-only and a separate write-only property perSpecil.
	 */
	public void setPerSpecil(String perSpecil) {
		this.perSpecial = perSpecil;
	}
	public String getPerPhoto() {
		return perPhoto;
	}
	public void setPerPhoto(String perPhoto) {
		this.perPhoto = perPhoto;
	}
	public String getPerPosition() {
		return perPosition;
	}
	public void setPerPosition(String perPosition) {
		this.perPosition = perPosition;
	}
	public int getPerDuty() {
		return perDuty;
	}
	public void setPerDuty(int perDuty) {
		this.perDuty = perDuty;
	}
	public String getPerHospital() {
		return perHospital;
	}
	public void setPerHospital(String perHospital) {
		this.perHospital = perHospital;
	}
	public String getPerSpec() {
		return perSpec;
	}
	public void setPerSpec(String perSpec) {
		this.perSpec = perSpec;
	}
	public String getPerBriefIntro() {
		return perBriefIntro;
	}
	public void setPerBriefIntro(String perBriefIntro) {
		this.perBriefIntro = perBriefIntro;
	}
	public int getPerDictCode() {
		return perDictCode;
	}
	public void setPerDictCode(int perDictCode) {
		this.perDictCode = perDictCode;
	}
	
}
