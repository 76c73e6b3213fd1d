package com.ei.containers;

import com.ei.containers.common.Container;
import com.ei.containers.common.Formatter;
import com.ei.containers.common.Parser;
import com.ei.containers.iban.formatter.ClassicIbanFormatter;
import com.ei.containers.iban.formatter.FullIbanFormatter;
import com.ei.containers.iban.formatter.LiteIbanFormatter;
import com.ei.containers.iban.parser.ClassicIbanParser;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Generic container used to store iban information for any type of accounts. The formatters
 * display the part after the country code and check digits as a rib.
 * The validity of an iban (length per country, checksum) is checked by
 * {@link com.ei.form.requirements.EIIbanRequirement}.
 */
public class Iban extends Container implements Serializable {

    /** List of parsers able to extract an iban from string */
    private static ArrayList<Parser> parsers = new ArrayList<Parser>();

    /** Classic iban parser **/
    private static final Parser classicParser = new ClassicIbanParser();

    //List of formatters
    public static final Formatter CLASSIC_IBAN_FORMATTER;
    public static final Formatter LITE_IBAN_FORMATTER;
    public static final Formatter FULL_IBAN_FORMATTER;

    /**
     * Null when the container was built with null.
     */
    private String iban = null;

    static {
        // The only parser, so parse returns what it gives.
        parsers.add(classicParser);

        CLASSIC_IBAN_FORMATTER = new ClassicIbanFormatter();
        LITE_IBAN_FORMATTER = new LiteIbanFormatter();
        FULL_IBAN_FORMATTER = new FullIbanFormatter();
    }

    /**
     * Construction of an iban
     * @param iban
     * 		string format of the iban, without spaces
     */
    public Iban(String iban) {
        // Stored as given: no check, normalisation or space removal happens here.
        this.iban = iban;
    }

    /**
     * The first parser that returns an Iban wins, and the result is null if none does.
     */
    public static Iban parse(final String unparsedString) {
        for (final Parser parser : parsers) {
            final Container parsed = parser.parse(unparsedString);
            // A parser returning null or another Container type is skipped.
            if (parsed instanceof Iban) {
                return (Iban) parsed;
            }
        }
        return null;
    }

    public String getIban() {
        return iban;
    }
}
