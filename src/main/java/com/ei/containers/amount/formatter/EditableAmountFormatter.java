/*
 * Formats an Amount for an editable field as its magnitude with two decimals, no grouping and no
 * currency.
 */
package com.ei.containers.amount.formatter;

import com.ei.EIApplication;
import com.ei.containers.Amount;

import java.text.DecimalFormat;
import java.util.Locale;

/**
 * Used to format amounts to a simple string format to use in an editable field 
 * 
 *
 */
public class EditableAmountFormatter extends UnsignedAmountFormatter {
	
	/**
	 * There is at least one integer digit and exactly two decimals; 2500 prints as 2500.00 with an
	 * English locale, and 0.5 as 0.50.
	 */
	protected static final String EDIT_DECIMAL_FORMAT_PATTERN = "#0.00"; 
	
	@Override
	public String format(Object parsed, String... params) {
		if(!(parsed instanceof Amount)) {
			return null;
		}
		final Amount parsedAmount = (Amount)parsed;

		String decimalPart = null;
		Locale locale = EIApplication.getLocale();
		DecimalFormat format;
		if(locale != null) {
			format = (DecimalFormat)DecimalFormat.getNumberInstance(locale);
		}else{
			format = (DecimalFormat)DecimalFormat.getNumberInstance();
		}
		format.applyPattern(EDIT_DECIMAL_FORMAT_PATTERN);
		if(parsedAmount.isPositive()) {
			decimalPart = format.format(parsedAmount.getAmount());
		}else{
			// When isPositive is false the amount is negated, so the field text carries no minus
			// sign.
			decimalPart = format.format(-parsedAmount.getAmount());
		}
		
		return decimalPart;
	}
}
