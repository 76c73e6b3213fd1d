package com.ei.containers.date.parser;

import com.ei.EIApplication;
import com.ei.containers.Date;
import com.ei.containers.common.Container;
import com.ei.containers.common.Parser;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * Base class for fixed-pattern date parsers. A subclass supplies the pattern and may choose to
 * parse in UTC.
 */
public abstract class DateParser implements Parser {

    @Override
    public Container parse(String s) {

        Date date = null;

        // The input length must equal the pattern length with its quotes removed, e.g.
        // "yyyy-MM-dd'T'HH:mm:ss" counts as 19. Any other length gives null.
        if (s != null && (s.length() == getPattern().replace("'", "").length())) {

            SimpleDateFormat sdf = new SimpleDateFormat(getPattern(), EIApplication.getLocale());

            if (parseInUTC()) {
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            }

            // Parse errors come back as null here rather than being thrown, so bad input gives a
            // null Date.
            java.util.Date parsedDate = sdf.parse(s, new ParsePosition(0));

            if (parsedDate != null)
                date = new Date(parsedDate);
        }

        return date;
    }

    /**
     * Enable the parser to parse the date in UTC timezone instead of the device default one.
     * @return True for the Date to be parsed in the UTC timezone.
     */
    protected boolean parseInUTC() {
        return false;
    }

    protected abstract String getPattern();

}
