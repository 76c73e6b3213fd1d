package com.ei.containers;

import com.ei.EIApplication;
import com.ei.containers.common.Container;
import com.ei.containers.common.Formatter;
import com.ei.containers.common.Parser;
import com.ei.containers.date.formatter.ClassicWSDateFormatter;
import com.ei.containers.date.formatter.NumericalHourMinuteTimeFormatter;
import com.ei.containers.date.formatter.NumericalSeparatedDayMonthDateFormatter;
import com.ei.containers.date.formatter.NumericalSeparatedDayMonthYearDateFormatter;
import com.ei.containers.date.parser.DDMMYYYYHHmmssParser;
import com.ei.containers.date.parser.HHmmParser;
import com.ei.containers.date.parser.HHmmssParser;
import com.ei.containers.date.parser.YYYYMMDDHHmmssParser;
import com.ei.containers.date.parser.YYYYMMDDParser;
import com.ei.containers.date.parser.YYYYMMDDSeparatorParser;
import com.ei.containers.date.parser.YYYYMMDDSeparatorSlashParser;
import com.ei.containers.date.parser.YYYYMMDDTHHmmssParser;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Generic container used to store a date (and time) and display it with a Formatter.
 * Dates sent to webservices use {@link Date#CLASSIC_WS_DATE_FORMATTER} ("yyyyMMddHHmmss"), which
 * {@link Date#parse(String)} reads back.
 */
public class Date extends Container implements Serializable {

    /** List of parsers able to extract a date from string */
    private static ArrayList<Parser> parsers = new ArrayList<Parser>();

    //List of formatters
    public static final Formatter CLASSIC_WS_DATE_FORMATTER;
    public static final Formatter NUMERICAL_HOUR_MINUTE_TIME_FORMATTER;
    public static final Formatter NUMERICAL_SEPARATED_DAY_MONTH_FORMATTER;
    public static final Formatter NUMERICAL_SEPARATED_DAY_MONTH_YEAR_FORMATTER;

    static {
        // The parsers only check the length of the string and parse leniently, so among patterns
        // of the same length the first one wins: the webservice format comes first, and six digits
        // are read as a time (HHmmss). YYYYMMParser (six digits too) and YYYYMMDDHHmmssUTCParser
        // (same pattern as the webservice format) would never be reached, so they are left out.
        parsers.add(new YYYYMMDDHHmmssParser());
        parsers.add(new YYYYMMDDTHHmmssParser());
        parsers.add(new DDMMYYYYHHmmssParser());
        parsers.add(new YYYYMMDDParser());
        parsers.add(new YYYYMMDDSeparatorParser());
        parsers.add(new YYYYMMDDSeparatorSlashParser());
        parsers.add(new HHmmssParser());
        parsers.add(new HHmmParser());

        CLASSIC_WS_DATE_FORMATTER = new ClassicWSDateFormatter();
        NUMERICAL_HOUR_MINUTE_TIME_FORMATTER = new NumericalHourMinuteTimeFormatter();
        NUMERICAL_SEPARATED_DAY_MONTH_FORMATTER = new NumericalSeparatedDayMonthDateFormatter();
        NUMERICAL_SEPARATED_DAY_MONTH_YEAR_FORMATTER = new NumericalSeparatedDayMonthYearDateFormatter();
    }

    private final java.util.Date date;

    /**
     * Construction of a date
     * @param date the date to hold
     */
    public Date(java.util.Date date) {
        // The reference is kept, not copied: changing the java.util.Date passed in changes this
        // container.
        this.date = date;
    }

    /**
     * Construction of a date
     * @param millis milliseconds since January 1, 1970 00:00:00 UTC
     */
    public Date(long millis) {
        // For example, 0 is 1970-01-01 00:00:00 UTC.
        this(new java.util.Date(millis));
    }

    /**
     * Construction of a date
     * @param calendar calendar holding the date
     */
    public Date(Calendar calendar) {
        // Takes the calendar's time at this call. Later changes to the calendar are not seen.
        this(calendar.getTime());
    }

    /**
     * @return the held date
     */
    public java.util.Date getDate() {
        return date;
    }

    /**
     * @return the date in the full format of the application locale, e.g. "mardi 5 mars 2024"
     */
    public String getFullDate() {
        // The locale is read on every call, so a change of application locale applies at once.
        return DateFormat.getDateInstance(DateFormat.FULL, EIApplication.getLocale()).format(date);
    }

    /**
     * Format this date with a SimpleDateFormat pattern in the application locale
     * @param pattern SimpleDateFormat pattern, e.g. "dd/MM/yyyy"
     * @return Formatted string
     */
    public String format(String pattern) {
        // A new SimpleDateFormat per call, since instances are not thread-safe. An invalid pattern
        // throws IllegalArgumentException.
        return new SimpleDateFormat(pattern, EIApplication.getLocale()).format(date);
    }

    /**
     * @return the separator of the numerical dates of the application locale ("/" for France), read
     * from its short date pattern
     */
    public static String getDateSeparator() {
        DateFormat format = DateFormat.getDateInstance(DateFormat.SHORT, EIApplication.getLocale());
        if (format instanceof SimpleDateFormat) {
            String pattern = ((SimpleDateFormat) format).toPattern();
            for (int i = 0; i < pattern.length(); i++) {
                char c = pattern.charAt(i);
                // The first character that is neither a letter nor a quote: "dd/MM/yyyy" gives
                // "/", "dd.MM.yy" gives ".".
                if (!Character.isLetter(c) && c != '\'') {
                    return String.valueOf(c);
                }
            }
        }
        // Used when the format is not a SimpleDateFormat or its pattern holds only letters and
        // quotes.
        return "/";
    }

    /**
     * Parsers are tried in list order and the first Date result is returned.
     * @param unparsedString the string to parse
     * @return the parsed date, or null if no parser recognized it
     */
    public static Date parse(final String unparsedString) {
        for (final Parser parser : parsers) {
            final Container parsed = parser.parse(unparsedString);
            // A parser returning null or another Container type is skipped.
            if (parsed instanceof Date) {
                return (Date) parsed;
            }
        }
        return null;
    }
}
