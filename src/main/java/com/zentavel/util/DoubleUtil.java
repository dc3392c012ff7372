/*
 * Does arithmetic on doubles in BigDecimal and converts the result back, which avoids binary
 * rounding artifacts.
 */
package com.zentavel.util;

import java.math.BigDecimal;

/**
 * 精确的浮点数运算
 */
public class DoubleUtil {

	public static double add(double v1, double v2) {
		// Double.toString gives the shortest decimal form, so 0.1 becomes exactly 0.1 and add(0.1,
		// 0.2) returns 0.3 instead of 0.30000000000000004.
		return new BigDecimal(Double.toString(v1)).add(new BigDecimal(Double.toString(v2))).doubleValue();
	}

	public static double sub(double v1, double v2) {
		return new BigDecimal(Double.toString(v1)).subtract(new BigDecimal(Double.toString(v2))).doubleValue();
	}

	public static double mul(double v1, double v2) {
		return new BigDecimal(Double.toString(v1)).multiply(new BigDecimal(Double.toString(v2))).doubleValue();
	}

	public static double mul4(double v1, double v2, double v3, double v4) {
		return new BigDecimal(Double.toString(v1)).multiply(new BigDecimal(Double.toString(v2)))
				.multiply(new BigDecimal(Double.toString(v3))).multiply(new BigDecimal(Double.toString(v4)))
				.doubleValue();
	}

	/** 除法，保留scale位小数(四舍五入) */
	public static double div(double v1, double v2, int scale) {
		// div(10, 3, 2) gives 3.33, and a zero divisor throws ArithmeticException.
		return new BigDecimal(Double.toString(v1)).divide(new BigDecimal(Double.toString(v2)), scale,
				BigDecimal.ROUND_HALF_UP).doubleValue();
	}
}
