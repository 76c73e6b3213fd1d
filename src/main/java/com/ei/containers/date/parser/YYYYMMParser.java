/*
 * Gives DateParser a year-month pattern, so only 6-character input is parsed.
 */
package com.ei.containers.date.parser;

public class YYYYMMParser extends DateParser {

    @Override
    protected String getPattern() {
        return "yyyyMM";
    }
}
