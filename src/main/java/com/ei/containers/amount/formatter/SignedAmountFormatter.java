/*
 * Prefixes the unsigned text from the superclass with + when the Amount's isPositive holds and
 * with - otherwise.
 */
package com.ei.containers.amount.formatter;

import com.ei.containers.Amount;

/**
 * Used to format signed amounts to a string - e.g. "+2 500,00 EUR"
 * 
 *
 */
public class SignedAmountFormatter extends UnsignedAmountFormatter {
	
	@Override
	public String format(Object parsed, String... params) {
		if(!(parsed instanceof Amount)) {
			return null;
		}
		final Amount parsedAmount = (Amount)parsed;
		
		final String formattedAmount = super.format(parsed, params);

		// The superclass prints only the magnitude, so this prefix is the only sign in the result.
		if(parsedAmount.isPositive()) {
			return "+"+formattedAmount;
		}

		return "-"+formattedAmount;
	}
}
