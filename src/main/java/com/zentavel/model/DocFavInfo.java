package com.zentavel.model;

/**
 * 收藏管理信息对应的bean
 *
 */
public class DocFavInfo
{
	/**
	 * Plain public fields with no accessors, and every id is kept as a String.
	 */
	public String areaName;			//医生所属地区
	public String departmentID;		//科室唯一id
	public String departmentName;		//科室名称
	public String docPhoto;			//医生头像
	public String docPosition;		//医生描述位置
	public String doctorID;			//医生唯一id
	public String doctorName;		//医生名称
	public String hospitalID;		//医院id
	public String hospitalName;		//医院名称
	public String localId;			//收藏id
	public String collectDocType;   // 收藏的规划，问诊，一对一 类型
}
