/*
 * Static fields shared between screens: the pending share's type, text and picture, plus the
 * timeline mode and its menstrual-cycle segment widths.
 */
package com.zentavel.util;

/**
 * 跨界面的运行时配置
 */
public class AppConfig {
	/** 微博分享：1 新浪，其它 腾讯 */
	public static int shareType;
	/** 微博分享的默认文字 */
	public static String shareText;
	/** 微博分享的图片文件 */
	public static String sharePicPath;

	/** 时间轴：0 年龄，1 孕期，2 月经周期 */
	public static int mode;
	/** 月经周期的分段：1 月经期+安全期，2 月经期+排卵期+安全期，3 月经期+安全期+排卵期+安全期 */
	public static int phaseLayout;
	public static int menstrualWidth;
	public static int safeWidth;
	public static int ovulationWidth;
	public static int secondSafeWidth;
}
