/*
 * Gives DateParser a dash-separated year-month-day pattern, so input must be 10 characters.
 */
package com.ei.containers.date.parser;

public class YYYYMMDDSeparatorParser extends DateParser {

    @Override
    protected String getPattern() {
        return "yyyy-MM-dd";
    }
}
