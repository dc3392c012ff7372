package com.zentavel.weibo;

/**
 * 新浪、腾讯微博开放接口的地址
 */
public class WeiboConfig {
	/** 新浪微博接口根地址 */
	public static String baseUrl = "https://api.weibo.com/2/";
	/** 腾讯微博接口根地址 */
	public static String tencentBaseUrl = "https://open.t.qq.com/api/";
	/** 腾讯微博发给本应用的 app key；代码里没有，未申请时为空 */
	public static String consumerKey = "";
}
