package com.ei.containers.iban.parser;

import com.ei.containers.Iban;
import com.ei.containers.common.Container;
import com.ei.containers.common.Parser;

/**
 * IBAN parser that expects classic IBAN (No modules, no special characters)
 */
public class ClassicIbanParser implements Parser {

    @Override
    public Container parse(final String s) {

        // Null or empty input gives null. A string of only spaces still produces an Iban with an
        // empty value.
        if (s == null || "".equals(s)) {
            return null;
        }

        // Only plain spaces are removed. Tabs and other characters stay.
        final String newIban = s.replaceAll(" ", "");

        return new Iban(newIban);

    }
}
