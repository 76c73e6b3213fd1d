/*
 * Formats an Amount for webservice calls as its signed value, with three decimals, no grouping and
 * the currency code appended directly.
 */
package com.ei.containers.amount.formatter;

import com.ei.EIApplication;
import com.ei.containers.Amount;
import com.ei.containers.common.Formatter;

import java.text.DecimalFormat;
import java.util.Locale;

/**
 * Used to format amounts to use with webservice 
 *
 */
public class WebserviceAmountFormatter implements Formatter {

	/**
	 * Three fixed decimals and no grouping; the decimal separator still follows the locale, so it
	 * may be a comma.
	 */
	protected static final String DECIMAL_FORMAT_PATTERN = "#######0.000";

	@Override
	public String format(Object parsed, String... params) {
		if(!(parsed instanceof Amount)) {
			return null;
		}
		final Amount parsedAmount = (Amount)parsed;

		String formattedAmount = null;
		Locale locale = EIApplication.getLocale();
		DecimalFormat format;
		if(locale != null) {
			format = (DecimalFormat)DecimalFormat.getNumberInstance(locale);
		}else{
			format = (DecimalFormat)DecimalFormat.getNumberInstance();
		}
		format.applyPattern(DECIMAL_FORMAT_PATTERN);
		formattedAmount = format.format(parsedAmount.getAmount());
		
		// No space goes before the code: -12.5 EUR prints as -12.500EUR with an English locale.
		if(parsedAmount.getCurrency()!=null && parsedAmount.getCurrency().length()!=0)
			formattedAmount += parsedAmount.getCurrency();

		return formattedAmount;
	}
}
