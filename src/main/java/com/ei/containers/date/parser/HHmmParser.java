/*
 * Gives DateParser a four-digit hour-minute pattern, so only 4-character input is parsed.
 */
package com.ei.containers.date.parser;

public class HHmmParser extends DateParser {

    @Override
    protected String getPattern() {
        return "HHmm";
    }
}
