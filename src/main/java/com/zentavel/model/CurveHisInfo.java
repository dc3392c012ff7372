/*
 * Holds growth-curve history data as a plain mutable bean: paired standard values, current
 * measurements for mother and baby, a url, and one day's entry with mood and notes. Every field is
 * private and reached through a getter and setter that neither validates, converts nor copies. All
 * values except status are Strings, so any comparison or plotting must parse them first and must
 * handle null for fields that were never set.
 */
package com.zentavel.model;

public class CurveHisInfo {

	/**
	 * The Standards fields come in numbered pairs per measure (Bmi, Height, Touwei, Weight), and
	 * their names begin with a capital letter, which is why their setters further down assign
	 * without this.
	 */
	private String BmiStandards2;
	private String BmiStandards1;
	private String HeightStandards2;
	private String HeightStandards1;
	private String TouweiStandards2;
	private String TouweiStandards1;
	private String WeightStandards2;
	private String WeightStandards1;
	
	private String url;
	
	/**
	 * The _float and _up fields pair up per measure (MmFwzc, MmGgc, MmSjd, Weight and Bmi); the
	 * Bmi pair uses the prefix standaerd, and its accessors carry that same prefix, so callers
	 * must use exactly that spelling.
	 */
	private String standardMmFwzc_float;
	private String standardMmFwzc_up;
	private String standardMmGgc_float;
	private String standardMmGgc_up;
	private String standardMmSjd_float;
	private String standardMmSjd_up;
	private String standardWeight_float;
	private String standardWeight_up;
	private String standaerdBmi_float;
	private String standaerdBmi_up;

	/**
	 * Current measurements are kept as text exactly as supplied, so an empty or non-numeric value
	 * passes through unchanged.
	 */
	private String mamiBoneLength;
	private String mamiAbdomenCirum;
	private String mamiDoubleNeck;
	private String mamiWeight;//孕妈咪体重
	private String ycWeight;
	private String ycHeight;
	
	public String getStandardMmFwzc_float() {
		return standardMmFwzc_float;
	}
	public void setStandardMmFwzc_float(String standardMmFwzc_float) {
		this.standardMmFwzc_float = standardMmFwzc_float;
	}
	public String getStandaerdBmi_up() {
		return standaerdBmi_up;
	}
	public void setStandaerdBmi_up(String standaerdBmi_up) {
		this.standaerdBmi_up = standaerdBmi_up;
	}
	public String getStandardMmSjd_float() {
		return standardMmSjd_float;
	}
	public void setStandardMmSjd_float(String standardMmSjd_float) {
		this.standardMmSjd_float = standardMmSjd_float;
	}
	public String getMamiBoneLength() {
		return mamiBoneLength;
	}
	public void setMamiBoneLength(String mamiBoneLength) {
		this.mamiBoneLength = mamiBoneLength;
	}
	public String getStandardWeight_float() {
		return standardWeight_float;
	}
	public void setStandardWeight_float(String standardWeight_float) {
		this.standardWeight_float = standardWeight_float;
	}
	public String getMamiDoubleNeck() {
		return mamiDoubleNeck;
	}
	public void setMamiDoubleNeck(String mamiDoubleNeck) {
		this.mamiDoubleNeck = mamiDoubleNeck;
	}
	/**
	 * pregnancyIngId and bmi are declared between accessors. Field placement has no effect on
	 * behaviour, because a method can read a field declared anywhere in the class.
	 */
	private String pregnancyIngId;
	public String getPregnancyIngId() {
		return pregnancyIngId;
	}
	public void setPregnancyIngId(String pregnancyIngId) {
		this.pregnancyIngId = pregnancyIngId;
	}
	public String getYcWeight() {
		return ycWeight;
	}
	public void setYcWeight(String ycWeight) {
		this.ycWeight = ycWeight;
	}
	public String getMamiWeight() {
		return mamiWeight;
	}
	public void setMamiWeight(String mamiWeight) {
		this.mamiWeight = mamiWeight;
	}
	public String getYcHeight() {
		return ycHeight;
	}
	public void setYcHeight(String ycHeight) {
		this.ycHeight = ycHeight;
	}
	public String getMamiAbdomenCirum() {
		return mamiAbdomenCirum;
	}
	public void setMamiAbdomenCirum(String mamiAbdomenCirum) {
		this.mamiAbdomenCirum = mamiAbdomenCirum;
	}
	private String bmi;
	public String getStandaerdBmi_float() {
		return standaerdBmi_float;
	}
	public void setStandaerdBmi_float(String standaerdBmi_float) {
		this.standaerdBmi_float = standaerdBmi_float;
	}
	public String getStandardMmFwzc_up() {
		return standardMmFwzc_up;
	}
	public void setStandardMmFwzc_up(String standardMmFwzc_up) {
		this.standardMmFwzc_up = standardMmFwzc_up;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getStandardMmGgc_up() {
		return standardMmGgc_up;
	}
	public void setStandardMmGgc_up(String standardMmGgc_up) {
		this.standardMmGgc_up = standardMmGgc_up;
	}
	public String getStandardWeight_up() {
		return standardWeight_up;
	}
	public void setStandardWeight_up(String standardWeight_up) {
		this.standardWeight_up = standardWeight_up;
	}
	public String getStandardMmSjd_up() {
		return standardMmSjd_up;
	}
	public void setStandardMmSjd_up(String standardMmSjd_up) {
		this.standardMmSjd_up = standardMmSjd_up;
	}
	public String getStandardMmGgc_float() {
		return standardMmGgc_float;
	}
	public void setStandardMmGgc_float(String standardMmGgc_float) {
		this.standardMmGgc_float = standardMmGgc_float;
	}
	/**
	 * Bean introspection lowercases the first letter of the getter name, so getter-based tools see
	 * the property heightStandards1, while the field itself is HeightStandards1.
	 */
	public String getHeightStandards1() {
		return HeightStandards1;
	}
	/**
	 * The parameter differs from the field only in the case of its first letter, and that
	 * difference lets the bare assignment reach the field. If the parameter were renamed to
	 * HeightStandards1, the statement would assign the parameter to itself.
	 */
	public void setHeightStandards1(String heightStandards1) {
		HeightStandards1 = heightStandards1;
	}
	public String getHeightStandards2() {
		return HeightStandards2;
	}
	public void setHeightStandards2(String heightStandards2) {
		HeightStandards2 = heightStandards2;
	}
	public String getBmiStandards1() {
		return BmiStandards1;
	}
	public void setBmiStandards1(String bmiStandards1) {
		BmiStandards1 = bmiStandards1;
	}
	public String getBmiStandards2() {
		return BmiStandards2;
	}
	public void setBmiStandards2(String bmiStandards2) {
		BmiStandards2 = bmiStandards2;
	}
	public String getTouweiStandards1() {
		return TouweiStandards1;
	}
	public void setTouweiStandards1(String touweiStandards1) {
		TouweiStandards1 = touweiStandards1;
	}
	public String getTouweiStandards2() {
		return TouweiStandards2;
	}
	public void setTouweiStandards2(String touweiStandards2) {
		TouweiStandards2 = touweiStandards2;
	}
	public String getWeightStandards1() {
		return WeightStandards1;
	}
	public void setWeightStandards1(String weightStandards1) {
		WeightStandards1 = weightStandards1;
	}
	public String getWeightStandards2() {
		return WeightStandards2;
	}
	public void setWeightStandards2(String weightStandards2) {
		WeightStandards2 = weightStandards2;
	}
	

	/**
	 * These accessors use fields declared at the end of the class, which Java allows inside method
	 * bodies.
	 */
	public String getBabyId() {
		return babyId;
	}
	public void setBabyId(String babyId) {
		this.babyId = babyId;
	}
	public String getYear() {
		return year;
	}
	public void setYear(String year) {
		this.year = year;
	}
	public String getMood() {
		return mood;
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
	public String getBabyWeight() {
		return babyWeight;
	}
	public void setBabyWeight(String babyWeight) {
		this.babyWeight = babyWeight;
	}
	public String getBabyTouwei() {
		return babyTouwei;
	}
	public void setBabyTouwei(String babyTouwei) {
		this.babyTouwei = babyTouwei;
	}
	public String getBabyHeight() {
		return babyHeight;
	}
	public void setBabyHeight(String babyHeight) {
		this.babyHeight = babyHeight;
	}
	public String getNotepad() {
		return notepad;
	}
	public void setNotepad(String notepad) {
		this.notepad = notepad;
	}
	public String getAgedes() {
		return agedes;
	}
	public void setAgedes(String agedes) {
		this.agedes = agedes;
	}
	public String getBmi() {
		return bmi;
	}
	public void setBmi(String bmi) {
		this.bmi = bmi;
	}
	public String getBirthStr() {
		return birthStr;
	}
	public void setBirthStr(String birthStr) {
		this.birthStr = birthStr;
	}
	/**
	 * status is an int, so it starts at 0 on a new instance, while the String fields start as
	 * null; a status that was never set cannot be told apart from one set to 0.
	 */
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	/**
	 * Day-record fields. insertDate is a String, so ordering or matching entries by day depends on
	 * its text format.
	 */
	private String babyId;//宝宝id
	private String year;//某年
	private String mood;//心情
	private String insertDate;// 判断是哪一天
	private String babyWeight;// 宝宝体重
	private String babyTouwei;// 宝宝头围
	private String babyHeight;// 宝宝身高
	private String notepad;// 便签
	
	private String agedes;
	private String birthStr;
	
	private int status;

	
}
