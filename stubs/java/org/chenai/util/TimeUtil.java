// Stand-in for the developer's util jar (org.chenai.util), written for this project.
package org.chenai.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {

	/** millis (local time) in the SimpleDateFormat pattern. */
	public static String fomateTime(long millis, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(millis));
	}

	/** Milliseconds since 1970 of time read with the pattern (local time). */
	public static long getUTC(String time, String pattern) throws ParseException {
		return new SimpleDateFormat(pattern).parse(time).getTime();
	}
}
