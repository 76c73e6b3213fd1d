/*
 * Holds a double value, a currency code and, when built from text, the raw input string. The text
 * constructor reads the last three characters as the currency and the rest as the number; any
 * parse failure leaves 0 and a null currency, which isParsed reports as false. The formatting
 * methods share one static DecimalFormat and remembered Locale, rebuilt whenever a different
 * Locale object is passed. The sign helpers then post-process that output by swapping currency
 * codes for symbols.
 */
package com.ei.containers.old;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Define a Amount (gerer montant).
 *
 * For the parsing, the amount is expected in the form : AMOUNT CURRENCY (where currency is represented by the last 3 chars)
 * If the value cannot be parsed, then amount is set to 0 and currency is set to null
 */
@Deprecated
public class Amount implements Serializable {

    public String currency = null;
    private double amount;
    private String rawAmount;


    /**
     * Orders by numeric value only; the currencies are not compared.
     */
    public int compareTo(Amount another) {

        if (this.amount < another.amount) {
            return -1;
        } else if (this.amount > another.amount) {
            return 1;
        } else {
            return 0;
        }
    }

    public boolean isLongAmount() {
        return false;
    }

    /**
     * Leaves rawAmount null, so getStringValue returns null for such an instance when its currency
     * is also null.
     */
    public Amount(double amount, String currency) {
        this.amount = amount;
        this.currency = currency;
    }

    /**
     * "12.50EUR" gives 12.5 and "EUR", while "12,50 EUR" fails on the comma and gives 0 and null.
     * Input shorter than three characters throws StringIndexOutOfBoundsException and also gives 0
     * and null. rawAmount is kept in every case.
     */
    public Amount(String formatedValue) {
        try {
            rawAmount = formatedValue;
            amount = getAmountValue(formatedValue);
            currency = getCurrency(formatedValue);
        } catch (NumberFormatException e) {
            amount = 0;
            currency = null;
        } catch (StringIndexOutOfBoundsException e) {
            amount = 0;
            currency = null;
        }


    }

    /**
     * Zero counts as positive, so isPositive and isNull are both true for 0.
     */
    public boolean isPositive() {
        return amount >= 0;
    }

    public boolean isNull() {
        return (amount == 0);
    }

    public boolean isNegative() {
        return amount < 0;
    }

    public boolean isParsed() {
        return (currency != null);
    }

    private static DecimalFormat decimalFormat;
    private static Locale actualLocale; //If you share this class between several threads, make this of type ThreadLocal

    /**
     * With Locale.US, 1234.5 EUR gives "+1,234.50 EUR" and -3 EUR gives "-3.00 EUR". The sign is
     * added by hand after formatting the absolute value, so zero is shown with a plus.
     */
    public String toString(Locale currentLocale) {

        // The cache is checked by reference, so an equal Locale held in a different object still
        // rebuilds the format.
        if (actualLocale == null || (currentLocale != actualLocale)) {
            actualLocale = currentLocale;

            NumberFormat numberFormat;
            // A null Locale makes getNumberInstance throw NullPointerException, so the default
            // locale is tried next. If that also fails, the raw text is returned unformatted.
            try {
                numberFormat = NumberFormat.getNumberInstance(currentLocale);
            } catch (NullPointerException exception) {
                try {
                    numberFormat = NumberFormat.getNumberInstance();
                } catch (NullPointerException exception2) {
                    return this.rawAmount;
                }
            }
            decimalFormat = (DecimalFormat) numberFormat;
            // The pattern keeps the locale's separators but forces grouping and exactly two
            // decimals.
            decimalFormat.applyPattern("##,###,##0.00");

        }

        String amountToString;

        if (amount < 0) {
            amountToString = decimalFormat.format(-amount);
        } else {
            amountToString = decimalFormat.format(amount);
        }


        if (amount >= 0) {
            amountToString = "+" + amountToString;
        } else {
            amountToString = "-" + amountToString;
        }

        //ajout de la devise :
        if (currency != null && currency.length() > 0) {
            amountToString = amountToString + " " + currency;
        }

        return amountToString;
    }

    // Format a string amount with its currency, without "+" or "-" for positive and negative operations
    public String toSimpleStringWithCurrency(Locale currentLocale) {

        if (actualLocale == null || (currentLocale != actualLocale)) {
            actualLocale = currentLocale;

            NumberFormat numberFormat;
            try {
                numberFormat = NumberFormat.getNumberInstance(currentLocale);
            } catch (NullPointerException exception) {
                try {
                    numberFormat = NumberFormat.getNumberInstance();
                } catch (NullPointerException exception2) {
                    return this.rawAmount;
                }
            }
            decimalFormat = (DecimalFormat) numberFormat;
            decimalFormat.applyPattern("##,###,##0.00");

        }

        // Negative values keep the minus sign that DecimalFormat writes, so -3 EUR with Locale.US
        // gives "-3.00 EUR"; positive values get no plus.
        String amountToString;
        if (amount < 0) {
            amountToString = decimalFormat.format(amount);
        } else {
            amountToString = decimalFormat.format(amount);
        }

        //ajout de la devise :
        if (currency != null && currency.length() != 0) {
            amountToString = amountToString + " " + currency;
        }

        return amountToString;
    }

    /**
     * Uses and replaces the same static cache as the instance methods, so alternating locales
     * rebuild it on each call. It falls back to String.valueOf when no number format can be
     * obtained.
     */
    public static String formatDouble(double number, Locale currentLocale) {
        if (actualLocale == null || (currentLocale != actualLocale)) {
            actualLocale = currentLocale;

            NumberFormat numberFormat;
            try {
                numberFormat = NumberFormat.getNumberInstance(currentLocale);
            } catch (NullPointerException exception) {
                try {
                    numberFormat = NumberFormat.getNumberInstance();
                } catch (NullPointerException exception2) {
                    return String.valueOf(number);
                }
            }
            decimalFormat = (DecimalFormat) numberFormat;
            decimalFormat.applyPattern("##,###,##0.00");

        }

        return decimalFormat.format(number);
    }

    public String getWithEuroSign(Locale locale) {
        // Only "EUR" is swapped for the euro sign; other codes stay as text.
        return toSimpleStringWithCurrency(locale).replace("EUR", "€");
    }

    public String getWithSign(Locale locale) {
        return toSimpleStringWithCurrency(locale).replace("EUR", "€").replace("USD", "$").replace("GBP", "£");
    }

    /**
     * Adds a plus for zero and positive values; negatives already carry the minus from
     * toSimpleStringWithCurrency.
     */
    public String getWithSignDefaultLocale() {
        if (isPositive()) {
            String formatted = toSimpleStringWithCurrency(Locale.getDefault()).replace("EUR", "€").replace("USD", "$").replace("GBP", "£");
            return "+" + formatted;
        }
        return toSimpleStringWithCurrency(Locale.getDefault()).replace("EUR", "€").replace("USD", "$").replace("GBP", "£");
    }

    public String getCurrencyWithSign() {
        if (currency != null) {
            return currency.replace("EUR", "€").replace("USD", "$").replace("GBP", "£");
        } else {
            return "";
        }
    }

    public String getCurrency() {
        if (currency != null) {
            return currency;
        } else {
            return "";
        }
    }


    /**
     * Parsed amounts come back through Double.toString, so 12.5 gives "12.5"; otherwise the stored
     * raw text is returned.
     */
    public String getStringValue() {
        String value;
        if (this.isParsed()) {
            value = Double.valueOf(amount).toString();
        } else {
            value = this.rawAmount;
        }
        return value;
    }


    private double getAmountValue(String formatedValue) throws NumberFormatException {
        String amountValue;
        amountValue = formatedValue;
        // The result is not kept: Double.valueOf accepts a leading '+'
        amountValue.replace("+", "");

        // Drops the last three characters, taken as the currency code, before parsing.
        amountValue = amountValue.substring(0, amountValue.length() - 3);

        return Double.valueOf(amountValue);
    }

    protected String getCurrency(String amountValue) throws NumberFormatException {
        return amountValue.substring(amountValue.length() - 3);
    }


    public double getAmount() {
        return amount;
    }

    /**
     * The cast truncates toward zero, so 12.9 gives 12 and -12.9 gives -12; values beyond int
     * range clamp to its limits.
     */
    public int getInt() {
        return (int) amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }


    /**
     * The result keeps this amount's currency and ignores the other's. It is built from a double,
     * so its rawAmount is null.
     */
    public Amount substract(Amount amountToSubstract) {
        double newValue;
        newValue = this.getAmount() - amountToSubstract.getAmount();

        return new Amount(newValue, this.currency);
    }


}
