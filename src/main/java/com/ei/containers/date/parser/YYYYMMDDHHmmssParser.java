/*
 * Gives DateParser a compact 14-character year-to-second pattern for device-timezone parsing.
 */
package com.ei.containers.date.parser;

public class YYYYMMDDHHmmssParser extends DateParser {

    @Override
    protected String getPattern() {
        return "yyyyMMddHHmmss";
    }
}
