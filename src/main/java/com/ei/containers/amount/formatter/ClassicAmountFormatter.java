package com.ei.containers.amount.formatter;

import com.ei.containers.Amount;

/**
 * Used to format amounts to a classic string format - e.g. "-2 500,00 EUR"
 *
 */
public class ClassicAmountFormatter extends UnsignedAmountFormatter {

	@Override
	public String format(Object parsed, String... params) {
		if(!(parsed instanceof Amount)) {
			return null;
		}
		final Amount parsedAmount = (Amount)parsed;

		final String formattedAmount = super.format(parsed, params);

		// A zero amount counts as positive and gets no sign. Negative amounts get "-" in front of
		// the unsigned text, for example "-2 500,00 EUR".
		if(!parsedAmount.isPositive()) {
			return "-" + formattedAmount;
		}

		return formattedAmount;
	}
}
