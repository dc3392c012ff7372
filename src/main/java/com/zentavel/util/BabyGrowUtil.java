/*
 * Date arithmetic on yyyy-MM-dd strings for pregnancy and child-age displays. Each call parses
 * with a fresh SimpleDateFormat, and parse errors are absorbed: the method returns the input or 0
 * instead of throwing.
 */
package com.zentavel.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 宝宝成长/孕期的日期计算，日期格式 yyyy-MM-dd
 */
public class BabyGrowUtil {

	private static final String DATE_FORMAT = "yyyy-MM-dd";
	private static final long ONE_DAY = 24L * 60 * 60 * 1000;
	/** 孕期天数 */
	private static final int PREG_DAYS = 280;

	private static Date parse(String date) throws ParseException {
		return new SimpleDateFormat(DATE_FORMAT).parse(date);
	}

	private static String format(Date date) {
		return new SimpleDateFormat(DATE_FORMAT).format(date);
	}

	private static String addField(String date, int field, int amount) {
		try {
			Calendar cal = Calendar.getInstance();
			cal.setTime(parse(date));
			cal.add(field, amount);
			return format(cal.getTime());
		} catch (Exception e) {
			e.printStackTrace();
			// An unparseable date comes back unchanged, so callers always get a string.
			return date;
		}
	}

	/** 今天 yyyy-MM-dd */
	public static String getCurrentDate() {
		return format(new Date());
	}

	/** 两个日期相差的天数：date1 - date2 */
	public static int dateCompareGetDay(String date1, String date2) {
		try {
			// Rounding to whole days absorbs the one-hour shift across a daylight-saving change,
			// which truncation would turn into one day short. A parse error returns 0, the same as
			// for equal dates.
			return (int) Math.round((parse(date1).getTime() - parse(date2).getTime()) / (double) ONE_DAY);
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	/** 从今天到date的天数(date在将来为正数) */
	public static int getThWeekNum(String date) {
		return dateCompareGetDay(date, getCurrentDate());
	}

	/** 由预产期得到孕周 */
	public static int getPregnantWeekNum(String expectDate) {
		// Days already pregnant, rounded up to a week. With 140 days to go, 140 days have passed,
		// which is week 20. With 141 days to go, 139 days have passed, which is also week 20.
		int day = PREG_DAYS - getThWeekNum(expectDate);
		if (day % 7 == 0)
			return day / 7;
		return day / 7 + 1;
	}

	/** 由孕期天数得到孕周(带小数) */
	public static double getDateWeekDay(int day) {
		return day / 7.0;
	}

	/** 预产期 -> 末次月经 */
	public static String subtractionDate(String expectDate) {
		return addField(expectDate, Calendar.DAY_OF_YEAR, -PREG_DAYS);
	}

	/** 末次月经 -> 预产期 */
	public static String addPregDate(String lastPeriod) {
		return addField(lastPeriod, Calendar.DAY_OF_YEAR, PREG_DAYS);
	}

	public static String addYear(String date, int year) {
		return addField(date, Calendar.YEAR, year);
	}

	/** 补零成 yyyy-MM-dd，如 2014-3-5 -> 2014-03-05 */
	public static String getFormatDate(String date) {
		try {
			return format(parse(date));
		} catch (Exception e) {
			e.printStackTrace();
			return date;
		}
	}

	/** 录音时长，如 5" 或 1'05" */
	public static String getVoiceTime(int second) {
		if (second < 60)
			return second + "\"";
		return String.format("%d'%02d\"", second / 60, second % 60);
	}

	/**
	 * 问大夫的分类 "1"备孕 "2"怀孕 "3"0-1岁 "4"1-3岁 "5"3-6岁
	 */
	public static String getAskType(int nStatus, String strBirthday) {
		int tab = 0;
		if (nStatus == 0) {
			// Age in whole years from the days since birth: a birthday 400 days ago gives 400/365
			// = 1, so tab is 3 and the result is "4".
			int year = -getThWeekNum(strBirthday) / 365;
			if (year < 1)
				tab = 2;
			else if (year < 3)
				tab = 3;
			else
				tab = 4;
		} else if (nStatus == 1) {
			// Status 1 treats the date as the expect date. Any status other than 0 or 1 keeps tab
			// at 0, so the result is "1".
			if (getPregnantWeekNum(strBirthday) <= 1)
				tab = 0;
			else
				tab = 1;
		}
		return String.valueOf(tab + 1);
	}
}
