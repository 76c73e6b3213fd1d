/*
 * Gives DateParser an hour-minute-second pattern, so only 6-character input is parsed.
 */
package com.ei.containers.date.parser;

public class HHmmssParser extends DateParser {

    public HHmmssParser() {
        super();
    }

    @Override
    protected String getPattern() {
        return "HHmmss";
    }
}
