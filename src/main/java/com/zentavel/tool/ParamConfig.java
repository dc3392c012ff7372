/*
 * Holds app-wide constants and mutable static fields shared across screens. These cover cache
 * durations in milliseconds, image bounds, the database name, intent and broadcast keys, and many
 * strings for registration, baby and mother data, share texts and URLs. The mutable fields are
 * plain public statics, so any class can read or overwrite them, and they last only as long as the
 * process. Persisted values are kept separately in SettingMrg and SettingLocMrg.
 */
package com.zentavel.tool;

import android.os.Environment;

public class ParamConfig {
	//参数配置
	public final static long CHACHE_TIME_SHORT = 1000*60*10;	// 10分钟
	/**
	 * Each product is computed in int and then widened. The largest is 1000*60*60*24 = 86,400,000,
	 * well below Integer.MAX_VALUE, so none overflows. The middle one is 7,200,000 ms.
	 */
	public final static long CHACHE_TIME_MIDDLE = 1000*60*60*2;	// 2小时
	public final static long CHACHE_TIME_LONG = 1000*60*60*24;	// 1天
	public static final int IMG_WIDHT = 800;
	public static final int IMG_HEIGHT = 800;
	public static final int VOICE = 0X457;

	public static final String API_KEY = "YOUR_BAIDU_PUSH_API_KEY";
	
	/**声明数据库名*/
	public static final String DB_NAME="myly.db";
	  
	
	/**
	 * These flags live only in memory. The stored login flag is the separate login key in
	 * SettingMrg.
	 */
	public static  boolean IS_REGISTER_USER = false;
	
	public static  boolean IS_HAS_LOGIN = false;
	
	/**是最新公告 */
	public static  boolean IS_ANNOCEMENT = true;
	
	/**
	 * Built once at class load from the external storage root plus "/.myly/pic/". The trailing
	 * slash lets callers append a file name directly.
	 */
	public static  String strImgPath = Environment.getExternalStorageDirectory() + "/.myly/pic/";
	
	public static int isRegisterIndex = 1;
	
	/**注册临时输入 */
	public static String strTempBabyName = "";
	/**宝宝生日 */
	public static String strBabyBirthday = "";
	
	/**1时没打开，0打开 */
	public static int isLuanch = 1;
	
	/**用户昵称*/
	public static String usernichen = "";
	
	/******用户EMAIL **********/
	public static String userEmail = "";
	public static String strBabyUrl;
	//0是男孩，1是女孩
	public static String strBabySex;
	public static String strycrzpk;
	
	
	public static int nHasLocation = 0;	
	/**定位城市*/
	public static String strLocCity = "";	
	/**切换城市*/
	public static String strChoiceCity = "";	
	/**妈妈身高*/
	public static String strMamiHeigh = "";	
	/**妈妈体重*/
	public static String strMamiWeigh = "";	
	/**双顶径*/
	public static String strDoubleDiaTop = "";	
	public static String strFuwei = "";
	/**股骨长*/
	public static String strGugu = "";	
	public static String strBmi = "";	
	/**宝宝体重*/
	public static String strBabyWeight = "";
	/**宝宝身高*/
	public static String strBabyHeight = "";
	/**新预产期*/
	public static String strExpectDate = "";	
	/**新宝宝体重*/
	public static String strReBabyWeight = "";
	
	
	/**宝宝名称*/
	public static String strBabyName = "";
	/**宝宝模式*/
	public static String strBabMode = "";
	//宝宝体温
	public static String strBabyBbt = "";
	/**备注*/
	public static String strNote = "";	
	/**录音的ycid*/
	public static String strYcid = "";	
	/**录音的类型 0是添加 1时修改*/
	public static int addorchangeYy = 0;

	
	/**评分用的：1胎动，2宫腔充盈度检测，3体重，4体温。5发育监测,6胎心、胎率，7胎盘位置,8胎位检查,9 电子秤*/	
	public static String strStandDataType = "";		
	/**
	 * The message, URL and invite strings start empty and hold whatever a caller last assigned.
	 */
	public static String strWeiXinMsg = "";
	public static String strWeiboMsg = "";
	public static String strSmsMsg = "";
	public static String strFriendMsg = "";	
	public static String strDefUrl = "";
	public static String strLogUrl = "";
	public static String strWeiboUrl = "";
	public static String strInviteCode = "";
	
	public static boolean SHOW_CURVE_DIALOG = false;
	/**
	 * Values follow declaration order, so inserting a constant in the middle shifts ordinal() for
	 * every later value.
	 */
	public enum ServerCode{
		TC_SERVER1,TC_SERVER2,TC_SERVER3,TC_SERVER4,TC_SERVER5,TC_SERVER6,TC_SERVER7,TC_SERVER8,TC_SERVER9,TC_SERVER10,TC_SERVER11,
		ONE_SERVER1,ONE_SERVER2,ONE_SERVER3,ONE_SERVER4
	}
	/**
	 * ordinal() here also depends on declaration order.
	 */
	public enum PackageCode{
		 ONEPHONEASK, ONEPICASK,TC199YEAR
	}
	
	// Intent传参的key
    public static final String EXTRA_MESSAGE = "message";
    /**
     * Intent extra keys, which sender and receiver must spell the same.
     */
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
	
	/**
	 * Keys for the method, content and error code of a response.
	 */
	public static final String RESPONSE_METHOD = "method";
	public static final String RESPONSE_CONTENT = "content";
	public static final String RESPONSE_ERRCODE = "errcode";

	/**
	 * Broadcast action strings. An IntentFilter matches only on the exact same text.
	 */
	public static final String ACTION_RESPONSE = "bccsclient.action.RESPONSE";
	public static final String ACTION_SHOW_MESSAGE = "bccsclient.action.SHOW_MESSAGE";
	public static final String ACTION_MESSAGE = "com.baiud.pushdemo.action.MESSAGE";
	public static final String ACTION_LOGIN = "com.baidu.pushdemo.action.LOGIN";
	public static final int TEXT_SIZE_WHEEL = 18;	

}
