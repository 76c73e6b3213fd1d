/*
 * Builds signed amount text from the unsigned superclass, adding a minus when isPositive is false,
 * then swaps a listed currency code for its symbol.
 */
package com.ei.containers.amount.formatter;

import com.ei.containers.Amount;

import java.util.HashMap;
import java.util.Map;

/**
 * Used to format amounts to a classic string format but replacing some currencies by their symbol - e.g. "2 500,00 \u20AC"
 * 
 *
 */
public class SymbolAmountFormatter extends UnsignedAmountFormatter {
	
	/**
	 * Table of currency codes to symbols; it is public and mutable, so entries added elsewhere
	 * also take effect.
	 */
	public static final Map<String, String> currencySymbol = new HashMap<String, String>();
	
	static{
		currencySymbol.put("EUR", "\u20AC");
		currencySymbol.put("CAD", "$");
	}
	
	@Override
	public String format(Object parsed, String... params) {
		if(!(parsed instanceof Amount)) {
			return null;
		}
		final Amount parsedAmount = (Amount)parsed;
		
		String formattedAmount = super.format(parsed, params);
		
		if(!parsedAmount.isPositive()) {
			formattedAmount = "-"+formattedAmount;
		}
		
		if(currencySymbol.containsKey(parsedAmount.getCurrency())){
			// Every occurrence of the code is replaced, so 2,500.00 EUR under an English locale
			// becomes 2,500.00 €. An unlisted code stays as it is.
			formattedAmount = formattedAmount.replace(
					parsedAmount.getCurrency(), currencySymbol.get(parsedAmount.getCurrency()));
		}
		
		return formattedAmount;
	}
}
