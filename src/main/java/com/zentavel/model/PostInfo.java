package com.zentavel.model;

/**
 * 发起答疑所需的参数
 *
 */
public class PostInfo
{
	/**
	 * Public String fields only, and all of them are null until assigned.
	 */
	public String photoUrl;			//头像url
	public String askContent;		//用户提问
	public String askNichen;		//用户名称
	public String phase;			//期数
	public String desc;					//描述
	public String nichen;			//名称
}
