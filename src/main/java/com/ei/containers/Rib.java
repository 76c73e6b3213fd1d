package com.ei.containers;

import com.ei.containers.common.Container;
import com.ei.containers.common.Formatter;
import com.ei.containers.common.Parser;
import com.ei.containers.rib.formatter.ClassicRibFormatter;
import com.ei.containers.rib.formatter.FullRibFormatter;
import com.ei.containers.rib.formatter.LiteRibFormatter;
import com.ei.containers.rib.parser.ClassicRibParser;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Generic container used to store rib information for any type of accounts.
 *
 */
public class Rib extends Container implements Serializable { 

	/** List of parsers able to extract a rib from string */
	private static ArrayList<Parser> parsers = new ArrayList<Parser>();
	private static ArrayList<Parser> backupParsers = new ArrayList<Parser>();

	/** Classic rib parser **/
	private static final Parser classicParser = new ClassicRibParser();

	//List of formatter
	public static final Formatter CLASSIC_RIB_FORMATTER;
	public static final Formatter LITE_RIB_FORMATTER;
	public static final Formatter FULL_RIB_FORMATTER;

	private String rib = null;


	static{
		parsers.add(classicParser);

		CLASSIC_RIB_FORMATTER = new ClassicRibFormatter();
		LITE_RIB_FORMATTER = new LiteRibFormatter();
		FULL_RIB_FORMATTER = new FullRibFormatter();
	}

	/**
	 * Construction of a rib
	 * @param rib
	 * 		string format of the rib
	 */
	public Rib(String rib) {
		this.rib = rib;
	}

	private static void saveParsers() {
		// Like Rate, this keeps a copy, so clearing the list in setParser leaves what
		// restoreParsers brings back.
		backupParsers = new ArrayList<Parser>(parsers);
	}

	public static void restoreParsers() {
		parsers = backupParsers;
	}

	/**
	 * Parsers are keyed by class: one whose class is already present is dropped. A new one goes to
	 * the front and takes priority.
	 */
	public static void addParser(Parser parser) {
		saveParsers();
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
			// Iterating backwards while each addParser prepends keeps the argument's order at the
			// head of the list.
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

	/**
	 * A null argument keeps the current list. Otherwise the caller's list is shared, not copied.
	 */
	public static void setParsers(ArrayList<Parser> parsers) {
		saveParsers();
		if(parsers != null) {
			Rib.parsers = parsers;
		}
	}

	/**
	 * The first parser that returns a Rib wins, and the result is null if none does.
	 */
	public static Rib parse(final String unparsedString) {
		for(final Parser parser : parsers) {
			final Container parsed = parser.parse(unparsedString);
			if(parsed != null && parsed instanceof Rib) {
				return (Rib)parsed;
			}
		}
		return null;
	}

	public String getRib() {
		return rib;
	}
}
