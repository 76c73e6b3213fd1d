package com.ei.containers.rate.parser;

import com.ei.containers.Rate;
import com.ei.containers.common.Container;
import com.ei.containers.common.Parser;
import com.ei.utils.Log;

/**
 * Parses a classic rate text such as "+ 1.25%", "1,25 %" or "-1.25" into a Rate.
 */
public class ClassicParser implements Parser {

    @Override
    public Container parse(String raw) {
        if (raw == null) {
            return null;
        }

        String rate = raw.trim();
        if ("".equals(rate)) {
            return null;
        }

        // Remove the percent sign, the '+' sign and the white spaces, then the french separator
        rate = rate.replace("%", "");
        rate = rate.replace("+", "");
        rate = rate.replaceAll(" ", "");
        rate = rate.replace(",", ".");

        try {
            return new Rate(Double.valueOf(rate));
        } catch (NumberFormatException e) {
            Log.e("Error while parsing rate for value " + raw);
            return null;
        }
    }
}
