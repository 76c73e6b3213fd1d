/*
 * Reuses the compact 14-character pattern but parses it in UTC, not the device timezone.
 */
package com.ei.containers.date.parser;

public class YYYYMMDDHHmmssUTCParser extends YYYYMMDDHHmmssParser {

    @Override
    protected boolean parseInUTC() {
        return true;
    }
}
