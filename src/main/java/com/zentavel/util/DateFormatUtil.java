/*
 * Converts between millisecond timestamps and strings in a caller-given pattern, using the
 * device's default time zone and locale. Parse failures throw ParseException.
 */
package com.zentavel.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatUtil {

	public static String formatTime(long time, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(time));
	}

	public static long parseTime(String time, String pattern) throws ParseException {
		return new SimpleDateFormat(pattern).parse(time).getTime();
	}
}
