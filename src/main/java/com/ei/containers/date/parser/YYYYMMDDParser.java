/*
 * Gives DateParser a compact year-month-day pattern, so only 8-character input is parsed.
 */
package com.ei.containers.date.parser;

public class YYYYMMDDParser extends DateParser {

    @Override
    protected String getPattern() {
        return "yyyyMMdd";
    }
}
