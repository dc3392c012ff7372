package com.zentavel.util;

/**
 * 跨界面的运行时配置
 */
public class AppConfig {
	/** 当前预约的医生可以收藏 */
	public static boolean canCollect;
}
