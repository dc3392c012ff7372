/*
 * String and time conversions with SimpleDateFormat in the default time zone. Parse failures reach
 * the caller as ParseException.
 */
package com.zentavel.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {

	/** 把时间字符串从一种格式转成另一种格式 */
	public static String fomateTime(String fromPattern, String toPattern, String time) throws ParseException {
		// Parsing and formatting with different patterns can, for example, reduce a full timestamp
		// to only its month and day.
		Date date = new SimpleDateFormat(fromPattern).parse(time);
		return new SimpleDateFormat(toPattern).format(date);
	}

	/** 当前时间，用于显示最后刷新时间 */
	public static String getCurrentTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	/** 时间字符串转毫秒 */
	public static long getUTC(String time, String pattern) throws ParseException {
		return new SimpleDateFormat(pattern).parse(time).getTime();
	}
}
