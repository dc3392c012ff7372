// Stand-in for the developer's util jar (org.chenai.util), written for this project.
package org.chenai.util;

import java.util.regex.Pattern;

public class StringUtil {
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");

	/** "" for null, else str. */
	public static String nullToString(String str) {
		return str == null ? "" : str;
	}

	public static Boolean isEMail(String str) {
		return str != null && EMAIL.matcher(str).matches();
	}

	/** An 11-digit mobile number starting with 1. */
	public static Boolean isPhoneNum(String str) {
		return str != null && PHONE.matcher(str).matches();
	}
}
