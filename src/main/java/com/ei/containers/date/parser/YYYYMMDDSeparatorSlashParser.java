/*
 * Gives DateParser a slash-separated day-first pattern, so input must be 10 characters.
 */
package com.ei.containers.date.parser;

public class YYYYMMDDSeparatorSlashParser extends DateParser {

    @Override
    protected String getPattern() {
        return "dd/MM/yyyy";
    }
}
