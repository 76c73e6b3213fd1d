package com.ei.containers;

import com.ei.EIApplication;
import com.ei.containers.common.Container;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Generic container used to store a phone number, written in national form ("06 12 34 56 78") or
 * in international form ("+33 6 12 34 56 78", "0033 6 12 34 56 78").
 * The numbering rules are known for France; for the other countries only the length of the
 * number is checked.
 */
public class PhoneNumber extends Container implements Serializable {

    /** Shortest and longest numbers accepted when the numbering rules of the country are unknown */
    private static final int MIN_GENERIC_LENGTH = 6;
    private static final int MAX_GENERIC_LENGTH = 15;

    /** Numbering rules by ISO 3166 country code */
    private static final Map<String, NumberingRules> RULES = new HashMap<String, NumberingRules>();

    static {
        // France: 0 + 9 digits, the first one from 1 to 9; mobiles start with 6 or 7
        RULES.put("FR", new NumberingRules("33", "0", 9, "123456789", new String[]{"6", "7"}));
    }

    /** true if the number was written with an international prefix (+ or 00) */
    private final boolean international;

    /** the digits after the international prefix, or all the digits of a national number */
    private final String digits;

    private PhoneNumber(boolean international, String digits) {
        this.international = international;
        this.digits = digits;
    }

    /**
     * Parse a phone number. Spaces, dots, dashes, slashes and parentheses are ignored.
     * @param raw the text to parse
     * @return the phone number, or null if the text is not made of digits with an optional leading
     * international prefix
     */
    public static PhoneNumber parse(String raw) {
        if (raw == null) {
            return null;
        }

        String number = raw.replaceAll("[\\s.\\-/()]", "");

        boolean international = false;
        if (number.startsWith("+")) {
            international = true;
            number = number.substring(1);
        } else if (number.startsWith("00")) {
            international = true;
            number = number.substring(2);
        }

        if (number.length() == 0 || !number.matches("[0-9]+")) {
            return null;
        }

        return new PhoneNumber(international, number);
    }

    /**
     * Assess if this number is a phone number from its length and its first digits. A number of the
     * current locale follows the rules of its country, when they are known.
     * @return true if the number is valid
     */
    public boolean isValid() {
        NumberingRules rules = getCurrentRules();

        if (rules != null && belongsToCurrentLocale()) {
            String national = getNationalSignificantNumber(rules);
            return national != null
                    && national.length() == rules.significantLength
                    && rules.firstDigits.indexOf(national.charAt(0)) >= 0;
        }

        // An international number does not start with 0 (no country code does)
        if (international && digits.startsWith("0")) {
            return false;
        }
        return digits.length() >= MIN_GENERIC_LENGTH && digits.length() <= MAX_GENERIC_LENGTH;
    }

    /**
     * @return true if the number belongs to the country of the application locale: a number in
     * national form does, a number in international form must start with the country code of the
     * locale (and is rejected when the country code is unknown)
     */
    public boolean belongsToCurrentLocale() {
        if (!international) {
            return true;
        }

        NumberingRules rules = getCurrentRules();
        return rules != null && digits.startsWith(rules.countryCode);
    }

    /**
     * @return true if the number is a valid mobile number of the country of the application locale.
     * Always false when the numbering rules of that country are unknown.
     */
    public boolean isMobile() {
        NumberingRules rules = getCurrentRules();
        if (rules == null || !belongsToCurrentLocale() || !isValid()) {
            return false;
        }

        String national = getNationalSignificantNumber(rules);
        for (String prefix : rules.mobilePrefixes) {
            if (national.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the number without country code nor trunk prefix, or null if a national number lacks
     * the trunk prefix
     */
    private String getNationalSignificantNumber(NumberingRules rules) {
        if (international) {
            return digits.substring(rules.countryCode.length());
        }
        if (digits.startsWith(rules.trunkPrefix)) {
            return digits.substring(rules.trunkPrefix.length());
        }
        return null;
    }

    private static NumberingRules getCurrentRules() {
        return RULES.get(EIApplication.getLocale().getCountry());
    }

    /**
     * Numbering plan of a country.
     */
    private static class NumberingRules {
        final String countryCode;
        final String trunkPrefix;
        final int significantLength;
        final String firstDigits;
        final String[] mobilePrefixes;

        NumberingRules(String countryCode, String trunkPrefix, int significantLength,
                String firstDigits, String[] mobilePrefixes) {
            this.countryCode = countryCode;
            this.trunkPrefix = trunkPrefix;
            this.significantLength = significantLength;
            this.firstDigits = firstDigits;
            this.mobilePrefixes = mobilePrefixes;
        }
    }
}
