/*
 * Does double arithmetic through BigDecimal built from Double.toString, so each operand is used in
 * its shortest decimal form. For example, mul(0.1, 3) gives 0.3 where 0.1 * 3 gives
 * 0.30000000000000004. div and round reject a negative scale and round half up.
 */
package com.youku.paike.utils;

import java.math.BigDecimal;

/**
 * 精确的浮点运算：double直接运算会有误差，这里用BigDecimal计算.
 */
public class Arith {

	/** 两数相乘 */
	public static double mul(double v1, double v2) {
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		return b1.multiply(b2).doubleValue();
	}

	/** 两数相除，保留scale位小数（四舍五入） */
	public static double div(double v1, double v2, int scale) {
		if (scale < 0) {
			throw new IllegalArgumentException("scale must not be negative");
		}
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		// Example: div(2, 3, 2) gives 0.67. A zero v2 makes BigDecimal.divide throw
		// ArithmeticException.
		return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/** 四舍五入，保留scale位小数 */
	public static double round(double v, int scale) {
		if (scale < 0) {
			throw new IllegalArgumentException("scale must not be negative");
		}
		BigDecimal b = new BigDecimal(Double.toString(v));
		// round(2.345, 2) reads "2.345" and gives 2.35; building from the raw double (2.34499…)
		// would give 2.34.
		return b.setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
}
