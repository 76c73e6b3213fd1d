/*
 * Wraps an immutable BigDecimal so callers can add, subtract, multiply and divide without passing
 * a MathContext. Each of those four rounds its result to DECIMAL64 (16 significant digits,
 * half-even) and returns a new EIDecimal.
 */
package com.ei.containers.amount;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.MathContext;

/**
 * A decimal that allows arithmetic operation without having to take care about
 * setting a context
 *
 */
public class EIDecimal implements Comparable<EIDecimal>, Serializable {

	public static final EIDecimal HUNDRED = new EIDecimal("100");
	public static final EIDecimal ZERO = new EIDecimal("0");
	public static final EIDecimal ONE = new EIDecimal("1");

	private final BigDecimal bigDecimal;

	public EIDecimal(String str) {
		// Text is parsed and rounded to 16 digits, so a longer literal loses its last digits; text
		// that is not a number throws NumberFormatException.
		this.bigDecimal = new BigDecimal(str, MathContext.DECIMAL64);
	}

	public EIDecimal(BigDecimal bigDecimal) {
		// The given value is stored as it is, without rounding to DECIMAL64.
		this.bigDecimal = bigDecimal;
	}

	public BigDecimal getBigDecimal() {
		return bigDecimal;
	}

	public EIDecimal subtract(EIDecimal subtrahend){
		return new EIDecimal(this.bigDecimal.subtract(subtrahend.getBigDecimal(), MathContext.DECIMAL64));
	}

	public EIDecimal divide(EIDecimal divisor){
		// The context keeps endless results finite: 1 divided by 3 gives 0.3333333333333333. A
		// zero divisor throws ArithmeticException.
		return new EIDecimal(this.bigDecimal.divide(divisor.getBigDecimal(), MathContext.DECIMAL64));
	}

	public EIDecimal add(EIDecimal augend){
		return new EIDecimal(this.bigDecimal.add(augend.getBigDecimal(), MathContext.DECIMAL64));
	}

	public EIDecimal multiply(EIDecimal multiplicand){
		return new EIDecimal(this.bigDecimal.multiply(multiplicand.getBigDecimal(), MathContext.DECIMAL64));
	}

	public EIDecimal min(EIDecimal val){
		return new EIDecimal(bigDecimal.min(val.getBigDecimal()));
	}

	public EIDecimal max(EIDecimal val){
		return new EIDecimal(bigDecimal.max(val.getBigDecimal()));
	}

	public int intValue(){
		return this.bigDecimal.intValue();
	}

	public float floatValue(){
		return this.bigDecimal.floatValue();
	}

	@Override
	public int compareTo(EIDecimal val){
		return this.bigDecimal.compareTo(val.getBigDecimal());
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		EIDecimal that = (EIDecimal) o;

		// BigDecimal equality counts scale, so 1.0 and 1.00 are not equal here even though
		// compareTo returns 0 for them.
		if (bigDecimal != null ? !bigDecimal.equals(that.bigDecimal) : that.bigDecimal != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		return bigDecimal != null ? bigDecimal.hashCode() : 0;
	}
}
