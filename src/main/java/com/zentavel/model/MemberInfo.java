package com.zentavel.model;

/**
 * 用户信息bean(用户表)
 */
public class MemberInfo
{
	/**
	 * Public fields only, and the two int flags read as 0 when never assigned.
	 */
	public String mBabyName;		// 宝宝名称
	public String mBabyPhoto;		// 宝宝头像
	public String mBabyId;			// 宝宝ID
	public String mBabyBirthDay;	// 宝宝生日
	public String mBabySex;			// 宝宝性别
	public int mBabyOverdue;		// 宝宝是否过期
	public int mBabyStatus;			// 宝宝是否孕期
}
