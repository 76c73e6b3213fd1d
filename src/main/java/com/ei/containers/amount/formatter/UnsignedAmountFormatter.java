/*
 * Formats an Amount's magnitude with locale separators, two decimals and the currency code after a
 * space. Several formatters here extend it and add a sign or change the currency text.
 */
package com.ei.containers.amount.formatter;

import com.ei.EIApplication;
import com.ei.containers.Amount;
import com.ei.containers.common.Formatter;

import java.text.DecimalFormat;
import java.util.Locale;

/**
 * Used to format unsigned amounts to a simple string format - e.g. "2 500,00 EUR"
 *
 */
public class UnsignedAmountFormatter implements Formatter {

	/**
	 * Groups digits by threes and keeps exactly two decimals.
	 */
	protected static final String DECIMAL_FORMAT_PATTERN = "##,###,##0.00";

	@Override
	public String format(Object parsed, String... params) {
		if(!(parsed instanceof Amount)) {
			return null;
		}
		final Amount parsedAmount = (Amount)parsed;

		String formattedAmount = null;
		// A null application locale falls back to the JVM default locale.
		Locale locale = EIApplication.getLocale();
		DecimalFormat format;
		if(locale != null) {
			format = (DecimalFormat)DecimalFormat.getNumberInstance(locale);
		}else{
			format = (DecimalFormat)DecimalFormat.getNumberInstance();
		}
		format.applyPattern(DECIMAL_FORMAT_PATTERN);
		if(parsedAmount.isPositive()) {
			formattedAmount = format.format(parsedAmount.getAmount());
		}else{
			// When isPositive is false the amount is negated, so only the magnitude shows: -2500.5
			// in USD prints as 2,500.50 USD under an English locale. A null or empty currency adds
			// nothing.
			formattedAmount = format.format(-parsedAmount.getAmount());
		}

		if(parsedAmount.getCurrency()!=null && parsedAmount.getCurrency().length()!=0)
			formattedAmount += " " + parsedAmount.getCurrency();

		return formattedAmount;
	}
}
