/*
 * The quoted T is stripped in DateParser's length check, so input must be 19 characters.
 */
package com.ei.containers.date.parser;

public class YYYYMMDDTHHmmssParser extends DateParser {

    @Override
    protected String getPattern() {
        return "yyyy-MM-dd'T'HH:mm:ss";
    }
}
