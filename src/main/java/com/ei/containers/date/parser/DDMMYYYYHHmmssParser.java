/*
 * Gives DateParser a pattern that only 19-character day-first date-time strings match.
 */
package com.ei.containers.date.parser;

public class DDMMYYYYHHmmssParser extends DateParser {

    @Override
    protected String getPattern() {
        return "dd/MM/yyyy HH:mm:ss";
    }
}
