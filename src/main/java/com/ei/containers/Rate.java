/*
 * Holds a percentage rate as a double and turns text into Rate objects through a static, ordered
 * list of parsers that starts with the classic parser alone. parse asks each parser in turn and
 * returns the first Rate produced. addParser, setParser and setParsers change that list, and each
 * first saves a copy that restoreParsers puts back. Three shared formatters render a Rate as
 * locale-formatted text with two decimals.
 */
package com.ei.containers;

import com.ei.EIApplication;
import com.ei.containers.common.Container;
import com.ei.containers.common.Formatter;
import com.ei.containers.common.Parser;
import com.ei.containers.rate.parser.ClassicParser;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * Generic container used to store rate information for any type of accounts.
 * 
 *
 */
public class Rate extends Container implements Serializable 
{ 
	/**
	 * Shared instance with rate 0.0, created on the first getInstance call and reused after that.
	 */
	private static Rate instance = null;

	/** List of parsers able to extract rate from string */
	private static ArrayList<Parser> parsers = new ArrayList<Parser>();
	/**
	 * Copy of the parser list taken by the last save; restoreParsers makes this list itself the
	 * live one.
	 */
	private static ArrayList<Parser> backupParsers = new ArrayList<Parser>();

	/** Classic Rate - e.g. "+ 1.25%" **/
	private static final Parser classicRateParser = new ClassicParser();

	//List of formatters
	public static final Formatter WITH_PLUS_SIGN_FORMATTER;
	public static final Formatter WITHOUT_PLUS_SIGN_FORMATTER;
	public static final Formatter EDITABLE_FORMATTER;

	static{
		// The classic parser is the only entry at start, so parse knows only that format until
		// more are added.
		parsers.add(classicRateParser);

		// A plus sign is added when isPositive holds, which includes zero. With an English locale,
		// 0 shows as +0.00 %, 1234.5 as +1,234.50 % and -0.5 as -0.50 %.
		WITH_PLUS_SIGN_FORMATTER = new Formatter(){
			public String format(Object parsed, String... params) {
				if(!(parsed instanceof Rate)) return null;
				Rate parsedRate = (Rate)parsed;

				String decimalPart = null;
				DecimalFormat format = (DecimalFormat)NumberFormat
						.getNumberInstance(EIApplication.getLocale());

				if(format != null) {
					// Grouping is kept and there are exactly two decimals. Separators come from
					// EIApplication's locale, and extra decimals round half-even, the
					// DecimalFormat default.
					format.applyPattern("##,###,##0.00");
					decimalPart = format.format(parsedRate.rate) + " %";
				}else{
					decimalPart = Double.toString(parsedRate.rate) + " %";
				}

				if(parsedRate.isPositive()) {
					return "+" + decimalPart;
				}else if(parsedRate.isNegative()) {
					// The '-' sign comes from the formatted number itself
					return decimalPart;
				}else return decimalPart;
			}
		};

		// Gives the same text as the plus-sign formatter but adds no sign; negative rates still
		// carry their own minus.
		WITHOUT_PLUS_SIGN_FORMATTER = new Formatter(){
			public String format(Object parsed, String... params) {
				if(!(parsed instanceof Rate)) return null;
				Rate parsedRate = (Rate)parsed;

				String decimalPart = null;
				DecimalFormat format = (DecimalFormat)NumberFormat
						.getNumberInstance(EIApplication.getLocale());

				if(format != null) {
					format.applyPattern("##,###,##0.00");
					decimalPart = format.format(parsedRate.rate) + " %";
				}else{
					decimalPart = Double.toString(parsedRate.rate) + " %";
				}

				return decimalPart;
			}
		};

		// Gives the number alone, with no ' %' suffix, for editable fields; 1.25 gives 1.25 with
		// an English locale.
		EDITABLE_FORMATTER = new Formatter(){
			public String format(Object parsed, String... params) {
				if(!(parsed instanceof Rate)) return null;
				Rate parsedRate = (Rate)parsed;

				String decimalPart = null;
				DecimalFormat format = (DecimalFormat)NumberFormat
						.getNumberInstance(EIApplication.getLocale());

				if(format != null) {
					format.applyPattern("##,###,##0.00");
					decimalPart = format.format(parsedRate.rate);
				}else{
					decimalPart = Double.toString(parsedRate.rate);
				}

				return decimalPart;
			}
		};

	}

	protected static Rate getInstance(){
		if(instance==null){
			instance = new Rate();
		}
		return instance;
	}

	/**
	 * Contructor
	 */
	protected Rate() { }
    
    /**
     * Contructor
     * @param rate
     * 			Rate value
     */
    public Rate(double rate) { 
       this.rate = rate;
    }
    
    /**
     * Zero counts as positive here, and isNegative also counts zero, so both are true for a rate
     * of 0.
     */
    public boolean isPositive()
    {
    	return (rate>=0);
    }
    public boolean isNegative()
    {
    	return (rate<=0);
    }
    
    public boolean isNull()
    {
    	return (rate == 0);
    }
    
    /** Rate value */
   	protected double rate = 0.0;

   	private static void saveParsers() {
		// This stores a copy of the current list, so a later parsers.clear() leaves the backup
		// as it was.
		backupParsers = new ArrayList<Parser>(parsers);
	}

   	public static void restoreParsers() {
   		// The live list is replaced by the backup object itself; the next save takes a fresh copy.
   		parsers = backupParsers;
   	}

   	public static void addParser(Parser parser) {
   		saveParsers();
   		// The new parser is skipped when one of exactly the same class is already listed, though
   		// the backup was still saved. Otherwise it goes to the front and is tried before the older
   		// ones.
   		for(final Parser parserTest : parsers) {
   			if(parserTest.getClass().equals(parser.getClass())) {
   				return;
   			}
   		}
   		parsers.add(0, parser);
   	}

   	public static void addParser(ArrayList<Parser> parser) {
   		saveParsers();
   		// Each single add below saves again, so the backup from before them is put back after.
   		final ArrayList<Parser> backup = backupParsers;
   		if(parser != null) {
   			// Walking backwards while each add inserts at the front keeps the given order: adding
   			// [A, B] to [C] gives [A, B, C].
   			for(int i = parser.size() - 1; i >= 0 ; i--) {
   				addParser(parser.get(i));
   			}
   		}
   		backupParsers = backup;
   	}

   	public static void setParser(Parser parser) {
   		saveParsers();
   		parsers.clear();
   		// Added directly, as addParser would save again and back up the emptied list.
   		parsers.add(parser);
   	}

   	public static void setParsers(ArrayList<Parser> parsers) {
   		saveParsers();
   		if(parsers != null) {
   			// The caller's own list becomes the live list, so later changes to it change what
   			// parse tries. A null argument keeps the current list but still saves a backup.
   			Rate.parsers = parsers;
   		}
   	}

   	public static Rate parse(final String unparsedString) {
		// Parsers are tried in list order and the first Rate returned wins; results of another
		// Container type are passed over. Null comes back when nothing yields a Rate or the list
		// is empty.
		for(final Parser parser : parsers) {
			final Container parsed = parser.parse(unparsedString);
			if(parsed != null && parsed instanceof Rate) {
				return (Rate)parsed;
			}
		}
		return null;
	}
}
