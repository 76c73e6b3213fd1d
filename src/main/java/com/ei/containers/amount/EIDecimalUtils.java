/*
 * Static helpers that compare EIDecimal values, with each other or with zero, through compareTo.
 */
package com.ei.containers.amount;

public class EIDecimalUtils {

	public static boolean isEqualToZero(EIDecimal eiDecimal) {
		return EIDecimal.ZERO.compareTo(eiDecimal) == 0;
	}

	public static boolean isSuperiorToZero(EIDecimal eiDecimal) {
		return isSuperior(eiDecimal, EIDecimal.ZERO);
	}

	public static boolean isStrictlySuperiorToZero(EIDecimal eiDecimal) {
		return isStrictlySuperior(eiDecimal, EIDecimal.ZERO);
	}

	public static boolean isInferiorToZero(EIDecimal eiDecimal) {
		return isInferior(eiDecimal, EIDecimal.ZERO);
	}

	public static boolean isStrictlyInferiorToZero(EIDecimal eiDecimal) {
		return isStrictlyInferior(eiDecimal, EIDecimal.ZERO);
	}

	/**
	 * Superior and Inferior include equality: isSuperior(1, 1) is true while isStrictlySuperior(1,
	 * 1) is false.
	 */
	public static boolean isSuperior(EIDecimal eiDecimalA, EIDecimal eiDecimalB) {
		return  eiDecimalA.compareTo(eiDecimalB) >= 0;
	}

	public static boolean isStrictlySuperior(EIDecimal eiDecimalA, EIDecimal eiDecimalB) {
		// Tests for exactly 1 and -1, the values BigDecimal.compareTo returns for greater and for
		// smaller.
		return  eiDecimalA.compareTo(eiDecimalB) == 1;
	}

	public static boolean isStrictlyInferior(EIDecimal eiDecimalA, EIDecimal eiDecimalB) {
		return  eiDecimalA.compareTo(eiDecimalB) == -1;
	}

	public static boolean isInferior(EIDecimal eiDecimal1, EIDecimal eiDecimal2) {
		return  eiDecimal1.compareTo(eiDecimal2) <= 0;
	}

	public static boolean isEqualTo(EIDecimal eiDecimal1, EIDecimal eiDecimal2) {
		return  eiDecimal1.compareTo(eiDecimal2) == 0;
	}
}
