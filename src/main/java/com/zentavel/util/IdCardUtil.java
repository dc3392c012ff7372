/*
 * Validates an identity-card number by its format, checksum and birth date. Surrounding spaces and
 * a lower-case x are accepted.
 */
package com.zentavel.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 身份证号码校验：15位全数字，或18位(前17位数字 + 校验码)，出生日期要合法
 */
public class IdCardUtil {

	private static final int[] WEIGHT = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final char[] CHECK = { '1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2' };

	public static Boolean isValid(String idCard) {
		if (idCard == null)
			return false;
		String id = idCard.trim().toUpperCase();
		String birthday;
		if (id.matches("\\d{15}")) {
			// A 15-digit number stores a six-digit birth date, which gets "19" prepended to become
			// yyyyMMdd.
			birthday = "19" + id.substring(6, 12);
		} else if (id.matches("\\d{17}[0-9X]")) {
			birthday = id.substring(6, 14);
			int sum = 0;
			for (int i = 0; i < 17; i++) {
				sum += (id.charAt(i) - '0') * WEIGHT[i];
			}
			// The weighted sum of the first 17 digits, mod 11, picks the expected last character
			// from CHECK.
			if (CHECK[sum % 11] != id.charAt(17))
				return false;
		} else {
			return false;
		}
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
		// Strict parsing rejects impossible dates such as a 30th of February, and birth dates in
		// the future also fail.
		df.setLenient(false);
		try {
			return df.parse(birthday).getTime() <= System.currentTimeMillis();
		} catch (ParseException e) {
			return false;
		}
	}
}
