package com.ei.containers;

import com.ei.containers.amount.formatter.ClassicAmountFormatter;
import com.ei.containers.amount.formatter.EditableAmountFormatter;
import com.ei.containers.amount.formatter.SignedAmountFormatter;
import com.ei.containers.amount.formatter.SymbolAmountFormatter;
import com.ei.containers.amount.formatter.UnsignedAmountFormatter;
import com.ei.containers.amount.formatter.WebserviceAmountFormatter;
import com.ei.containers.amount.parser.ClassicAmountParser;
import com.ei.containers.common.Container;
import com.ei.containers.common.Formatter;
import com.ei.containers.common.Parser;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Makes use of a container interface, Formatter, purposely engineered to ease the introduction, the reading and the maintaining of the different
 * ways to display an amount. Get an amount to display within an EditText to be edited: use
 * {@link Amount#EDITABLE_AMOUNT_FORMATTER} <br>
 * Get an amount to display within a TextView: user {@link Amount#SIGNED_AMOUNT_FORMATTER} or {@link Amount#SYMBOL_AMOUNT_FORMATTER} or
 * {@link Amount#CLASSIC_AMOUNT_FORMATTER}
 *
 * It's responsible of parsing a string representing an amount. See Formatter for exact pattern an amount represented
 * by a string can take.
 */

public class Amount extends Container implements Serializable, Comparable<Amount> {
	private static ArrayList<Parser> parsers = new ArrayList<>();
	/**
	 * Holds a single backup: after two changes, restoreParsers goes back one step only.
	 */
	private static ArrayList<Parser> backupParsers = new ArrayList<>();

	/** the default parser, that recognize most formats */
	private static final Parser classicParser = new ClassicAmountParser();
	private static String defaultCurrency;

	static {
		parsers.add(classicParser);
	}

	/* Static formatters shared by every amount. */
	public static final Formatter CLASSIC_AMOUNT_FORMATTER = new ClassicAmountFormatter();
	public static final Formatter SYMBOL_AMOUNT_FORMATTER = new SymbolAmountFormatter();
	public static final Formatter SIGNED_AMOUNT_FORMATTER = new SignedAmountFormatter();
	public static final Formatter UNSIGNED_AMOUNT_FORMATTER = new UnsignedAmountFormatter();
	public static final Formatter EDITABLE_AMOUNT_FORMATTER = new EditableAmountFormatter();
	public static final Formatter WEBSERVICE_AMOUNT_FORMATTER = new WebserviceAmountFormatter();

	private final double amount;
	private final String currency;

	/**
	 *
	 * @param amount - what the amount is.
	 *
	 * @param currency - What the currency is. It might be nil if no currency is required. It might be empty if not at hand. It might be a value as prescribed by
	 * 					ISO_4217 currency codes.
	 */
	public Amount(double amount, String currency) {
		this.amount = amount;

		// If we had defined a default currency, and provided now a currency null or empty, use the default one...
		if (currency == null || "".equals(currency) && getDefaultCurrency() != null) {
			this.currency = getDefaultCurrency();
		} else {
			this.currency = currency;
		}
	}
	
	@Override
	public int compareTo(Amount anotherAmount) {
		// Compares only the numbers; the currencies are ignored, so 5 EUR equals 5 USD.
		if (amount < anotherAmount.amount) {
			return -1;
		}
		if (amount > anotherAmount.amount) {
			return 1;
		}
		return 0;
	}

	/**
	 * Set the default currency ISO_4127.
	 *
	 * @param defaultCurrency
	 */
	public static void setDefaultCurrency(final String defaultCurrency) {
		Amount.defaultCurrency = defaultCurrency;
	}

	/**
	 * Return the default currency
	 */
	public static String getDefaultCurrency() {
		return defaultCurrency;
	}

	private static void saveParsers() {
		// A copy, so later in-place edits such as add or clear leave the backup as it was.
		backupParsers = new ArrayList<>(parsers);
	}

	/**
	 * Restore previous parsers
	 */
	public static void restoreParsers() {
		parsers = backupParsers;
	}

	/**
	 * This method adds the parsers at the first position to be used
	 * @param parser
	 */
	public static void addParser(Parser parser) {
		saveParsers();
		for (Parser p : parsers) {
			// Duplicates are detected by class, so a second instance of a class already in the
			// list is silently ignored.
			if (p.getClass().equals(parser.getClass())) {
				return;
			}
		}
		parsers.add(0, parser);
	}

	/**
	 * This method adds the parsers at the first position to be used
	 * @param parser
	 */
	public static void addParser(ArrayList<Parser> parser) {
		saveParsers();
		// Each single add below saves again, so the backup from before them is put back after.
		final ArrayList<Parser> backup = backupParsers;
		if (parser != null) {
			// Each parser goes in at index 0, so walking the list backwards keeps the caller's
			// order: [A,B] gives A,B,old.
			for (int i = parser.size()-1; i >= 0; i--) {
				addParser(parser.get(i));
			}
		}
		backupParsers = backup;
	}

	/**
	 * Overrides the current parsers to set the provided one.
	 * @param parser
	 */
	public static void setParser(Parser parser) {
		// Added directly, as addParser would save again and back up the emptied list.
		saveParsers();
		parsers.clear();
		parsers.add(parser);
	}
	/**
	 * Overrides the current parsers to set the provided ones.
	 * @param parser
	 */
	public static void setParsers(ArrayList<Parser> parser) {
		saveParsers();
		if (parser != null) {
			// Keeps the caller's list itself, so later edits to that list change parsing.
			parsers = parser;
		}
	}

	/**
	 * This method will parse the provided String and get an Amount if recognized from any of the provided parsers. If in the ArrayList there is parsers A, B and
	 * C. The method will first test A if A returns an object, A is used, otherwise B will be tested. Etc.
	 * @param amount
	 * @return the parsed amount, or null if no parser recognized it
	 */
	public static Amount parse(String amount) {
		// First match wins; results that are not Amount are skipped, and if nothing matches the
		// method returns null.
		for (Parser p : parsers) {
			Container parsed = p.parse(amount);
			if (parsed != null && parsed instanceof Amount) {
				return (Amount) parsed;
			}
		}
		return null;
	}

	/**
	 * is the amount positive or zero?
	 * @return true if amount >= 0.0
	 */
	public boolean isPositive() {
		return amount >= 0.;
	}

	/**
	 * is the amount null ?
	 * @return True if the amount is exactly zero
	 */
	public boolean isNull() {
		// Exact comparison of doubles, so a value left over from arithmetic, such as 0.1+0.2-0.3,
		// is not counted as null.
		return amount == 0.;
	}

	/**
	 * is the amount negative or zero?
	 * @return true if amount <= 0.0
	 */
	public boolean isNegative() {
		// Zero counts as both positive and negative.
		return amount <= 0.;
	}

	/**
	 * Replaces the EUR, USD and GBP currency codes with their symbols.
	 */
	public static String replaceCurrencyWithSign(String asStr) {
		// This is a plain substring replace, so "EUR" is replaced wherever it appears, even inside
		// longer text.
		asStr = asStr.replace("EUR", "€");
		asStr = asStr.replace("USD", "$");
		asStr = asStr.replace("GBP", "£");
		return asStr;
	}

	/**
	 * retrieve currency according to the ISO_4217 currency codes
	 * @return the ISO_4127 of the provided amount if any, or an empty string
	 */
	public String getCurrency() {
		if (currency != null) {
			return currency;
		}

		return "";
	}

	public double getAmount() {
		return amount;
	}

	/**
	 * Subtract the amounts and generate a new without altering the actual one!
	 * @param subtracted - the amount to be deducted to the current
	 * @return A new Amount
	 */
	public Amount substract(final Amount subtracted) {
		// A null argument counts as 0; the result keeps this amount's currency and ignores the
		// other one's.
		final double subtractedAmount = (subtracted != null) ? subtracted.getAmount() : 0.;
		return new Amount(getAmount() - subtractedAmount, currency);
	}

	/**
	 * Add the amounts and generate a new without altering the actual one!
	 * @param added - the amount to be added to the current
	 * @return A new Amount
	 */
	public Amount add(final Amount added) {
		// The same rules as substract: null adds 0, and the result keeps this currency, so 10 EUR
		// + 5 USD gives 15 EUR.
		final double addedAmount = (added != null) ? added.getAmount() : 0.;
			return new Amount(getAmount() + addedAmount, currency);
	}

}
