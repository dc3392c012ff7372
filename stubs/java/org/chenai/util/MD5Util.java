// Stand-in for the developer's util jar (org.chenai.util), written for this project.
package org.chenai.util;

import java.security.MessageDigest;

public class MD5Util {

	/** MD5 of the UTF-8 bytes of str as 32 lower-case hex digits. */
	public static String getMD5String(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(32);
			for (byte b : digest)
				sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
