/*
 * Turns text such as "+1 234,56 EUR" into an Amount container. The input is trimmed, haveCurrency
 * decides whether the last three characters are a currency code, getAmountValue parses the rest as
 * a double, and getCurrency cuts out the code. Null or blank input gives null. A number that
 * cannot be parsed is logged and still gives an Amount of 0 with no currency.
 */
package com.ei.containers.amount.parser;

import com.ei.containers.Amount;
import com.ei.containers.common.Container;
import com.ei.containers.common.Parser;
import com.ei.utils.Log;

public class ClassicAmountParser implements Parser {

    protected static final int CURRENCY_LENGTH = 3;


    @Override
    public Container parse(final String s) {

        Amount amount;

        // Remove heading and trailing spaces
        String str = s;
        if (str != null) {
            str = str.trim();
        }

        if (str != null && !"".equals(str)) {

            double amountValue = 0;
            String currency = null;

            boolean currencyExists = haveCurrency(str);

            try {

                amountValue = getAmountValue(str, currencyExists);

                if (currencyExists) {
                    currency = getCurrency(str);
                }


            } catch (NumberFormatException e) {

                // getAmountValue throws before getCurrency runs, so the Amount built below holds 0
                // and a null currency.
                Log.e("Error while parsing amount and currency for value " + str);

            } catch (StringIndexOutOfBoundsException e) {

                // Keep the default value and no currency

            }

            amount = new Amount(amountValue, currency);

        } else {
            amount = null;
        }

        return amount;
    }

    /**
     * True only when the string has at least three characters and the last three are all letters.
     * For example, "12 EUR" gives true, while "12" and "12.5" give false.
     */
    protected static boolean haveCurrency(String s) {

        boolean currencyExists = s.length() >= CURRENCY_LENGTH;

        int currencyIndex = s.length() - CURRENCY_LENGTH;

        while (currencyExists && currencyIndex < s.length()) {

            if (!Character.isLetter(s.charAt(currencyIndex))) {
                currencyExists = false;
            }

            currencyIndex++;
        }

        return currencyExists;
    }

    /**
     * Trace for "+1 234,56 EUR": dropping the code leaves "+1 234,56 ", removing plus signs and
     * spaces gives "1234,56", and the comma becomes a dot, so the result is 1234.56.
     */
    protected static double getAmountValue(String s, boolean currencyExists) throws NumberFormatException {

        String amount;
        if (currencyExists) {
            // Remove currency
            amount = s.substring(0, s.length() - CURRENCY_LENGTH);
        } else {
            amount = s;
        }

        // Remove '+'
        amount = amount.replace("+", "");

        // Remove white spaces
        amount = amount.replaceAll(" ", "");

        // Replace french separator
        amount = amount.replace(",", ".");
        return Double.valueOf(amount);
    }

    protected static String getCurrency(String amountValue) throws NumberFormatException {
        return amountValue.substring(amountValue.length() - CURRENCY_LENGTH);
    }
}
