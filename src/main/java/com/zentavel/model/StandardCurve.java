/*
 * One point of a standard growth line, with both axis values kept as strings. Only the x value
 * (data_value) and the y value (standardvalue) can be read back; code, type, units and order are
 * write-only here.
 */
package com.zentavel.model;

/**
 * 成长曲线的标准线上的一个点，存在本地库 myly.db
 */
public class StandardCurve {

	/**
	 * id has no setter or getter in this class, so objects filled through the setters keep it at
	 * 0.
	 */
	private int id;// 本地库主键
	private String code;// BBTZ 体重 BBSG 身高 BBTW 头围 BBBMI
	private int type;// 1~5 五条标准线
	private String data_value;// 月龄(横坐标)
	private String data_unit;
	private String standardvalue;// 标准值(纵坐标)
	private String standardunit;
	private int num;// 排序

	public void setCode(String code) {
		this.code = code;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getData_value() {
		return data_value;
	}

	public void setData_value(String data_value) {
		this.data_value = data_value;
	}

	public void setData_unit(String data_unit) {
		this.data_unit = data_unit;
	}

	public String getStandardvalue() {
		return standardvalue;
	}

	public void setStandardvalue(String standardvalue) {
		this.standardvalue = standardvalue;
	}

	public void setStandardunit(String standardunit) {
		this.standardunit = standardunit;
	}

	public void setNum(int num) {
		this.num = num;
	}
}
