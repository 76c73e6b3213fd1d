/*
 * Exercises the value containers for server data: Amount, Rate, Date, Iban and Rib each turn text
 * into an object through a static parse and show it back through named formatters. The parsers are
 * static and replaceable: setParser swaps them and restoreParsers brings back the earlier ones, so
 * a test that sets one restores it before it ends. The French locale set on the class decides the
 * decimal commas and the euro symbol in the expected strings.
 */
package com.ei.containers;

import com.ei.AppTestCase;
import com.ei.containers.common.Parser;
import com.ei.form.error.EIFormError;
import com.ei.form.requirements.EIIbanRequirement;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The fr-FR qualifier puts the formatters in the French locale, which is why every expected amount
 * and rate uses a comma as the decimal separator.
 */
@Config(qualifiers = "fr-rFR")
public class ContainersTest extends AppTestCase {

    /** A server amount is parsed, then shown by each formatter. */
    @Test
    public void amountParsedThenFormatted() {
        // The surrounding spaces are ignored and the comma is read as the decimal point, giving
        // -12.5 with currency EUR.
        Amount amount = Amount.parse(" -12,5 EUR ");
        assertEquals(-12.5, amount.getAmount(), 0);
        assertEquals("EUR", amount.getCurrency());
        assertEquals("-12,50 €", amount.format(Amount.SYMBOL_AMOUNT_FORMATTER));
        assertEquals("-12,50 EUR", amount.format(Amount.CLASSIC_AMOUNT_FORMATTER));
        assertEquals("-12,50 EUR", amount.format(Amount.SIGNED_AMOUNT_FORMATTER));
        // The unsigned formatter drops the minus sign, and the editable one also drops the
        // currency, leaving only the number as a user would type it.
        assertEquals("12,50 EUR", amount.format(Amount.UNSIGNED_AMOUNT_FORMATTER));
        assertEquals("12,50", amount.format(Amount.EDITABLE_AMOUNT_FORMATTER));
        // The web-service form keeps three decimals and puts the currency straight after the
        // number with no space.
        assertEquals("-12,500EUR", amount.format(Amount.WEBSERVICE_AMOUNT_FORMATTER));
        // Zero still gets an explicit plus sign under the signed formatter.
        assertEquals("+0,00 USD", Amount.parse("0 USD").format(Amount.SIGNED_AMOUNT_FORMATTER));
    }

    /** Rules: grouping spaces and '+', no currency, unreadable or empty text, comparison. */
    @Test
    public void amountParsingRules() {
        // Both the leading '+' and the grouping space are accepted: "+1 234,56" reads as 1234.56.
        Amount grouped = Amount.parse("+1 234,56 EUR");
        assertEquals(1234.56, grouped.getAmount(), 1e-9);
        // A dot decimal is also accepted, and with no currency part the currency is an empty
        // string rather than null.
        Amount bare = Amount.parse("7.5");
        assertEquals(7.5, bare.getAmount(), 0);
        assertEquals("", bare.getCurrency());
        // Unreadable digits give an Amount of 0 with an empty currency, not null. Only blank or
        // null text gives null, as the next two lines show.
        Amount unreadable = Amount.parse("abc EUR");
        assertEquals(0, unreadable.getAmount(), 0);
        assertEquals("", unreadable.getCurrency());
        assertNull(Amount.parse("   "));
        assertNull(Amount.parse(null));
        assertTrue(grouped.compareTo(bare) > 0);
        // substract returns a new Amount: 1234.56 - 7.5 = 1227.06.
        assertEquals(1227.06, grouped.substract(bare).getAmount(), 1e-9);
    }

    /** A rate is parsed, then shown with and without its sign. */
    @Test
    public void rateParsedThenFormatted() {
        // The space between the sign and the digits and the missing space before '%' are both
        // accepted.
        Rate rate = Rate.parse("+ 1.25%");
        assertEquals("+1,25 %", rate.format(Rate.WITH_PLUS_SIGN_FORMATTER));
        assertEquals("1,25 %", rate.format(Rate.WITHOUT_PLUS_SIGN_FORMATTER));
        assertEquals("1,25", rate.format(Rate.EDITABLE_FORMATTER));
        // The comma form is read as well, and -0.5 is padded to two decimals: "-0,50 %".
        assertEquals("-0,50 %", Rate.parse("-0,5 %").format(Rate.WITH_PLUS_SIGN_FORMATTER));
        assertNull(Rate.parse("n/a"));
        assertNull(Rate.parse(" "));
    }

    /** A parser set in place of the others is undone by restoring the earlier ones. */
    @Test
    public void parsersRestoredAfterSet() {
        // A parser that always returns null makes each parse call return null, which shows that
        // the replacement is the one in use.
        Parser none = raw -> null;
        Amount.setParser(none);
        assertNull(Amount.parse("7.5"));
        // After restoreParsers the same text parses again, so the replacement did not stay in
        // place.
        Amount.restoreParsers();
        assertEquals(7.5, Amount.parse("7.5").getAmount(), 0);

        Rate.setParser(none);
        assertNull(Rate.parse("+ 1.25%"));
        Rate.restoreParsers();
        assertEquals("1,25", Rate.parse("+ 1.25%").format(Rate.EDITABLE_FORMATTER));

        Rib.setParser(none);
        assertNull(Rib.parse("30006 00001 12345678901 89"));
        Rib.restoreParsers();
        // The restored Rib parser strips the spaces, giving the 23 digits back as one string.
        assertEquals("30006000011234567890189", Rib.parse("30006 00001 12345678901 89").getRib());
    }

    /** Each accepted date format is read, a text of another form is refused. */
    @Test
    public void dateParsedInEachAcceptedFormat() {
        // Each pair is an accepted input and its expected yyyyMMddHHmmss output. Date-only forms
        // fall at midnight, and time-only forms fall on 1 January 1970, with seconds set to zero
        // when they are absent.
        String[][] accepted = {
                {"20240305140709", "20240305140709"},
                {"2024-03-05T14:07:09", "20240305140709"},
                {"05/03/2024 14:07:09", "20240305140709"},
                {"20240305", "20240305000000"},
                {"2024-03-05", "20240305000000"},
                {"05/03/2024", "20240305000000"},
                {"140709", "19700101140709"},
                {"1407", "19700101140700"},
        };
        for (String[] pair : accepted) {
            // The input is the assert message, so a failure names the format that broke.
            assertEquals(pair[0], pair[1], Date.parse(pair[0]).format(Date.CLASSIC_WS_DATE_FORMATTER));
        }
        // Dots as separators and a month written as a word are refused with null, not with an
        // exception.
        assertNull(Date.parse("2024.03.05"));
        assertNull(Date.parse("5 mars"));
        assertNull(Date.parse(null));

        Date date = Date.parse("20240305140709");
        assertEquals("14:07", date.format(Date.NUMERICAL_HOUR_MINUTE_TIME_FORMATTER));
        assertEquals("05/03/2024", date.format(Date.NUMERICAL_SEPARATED_DAY_MONTH_YEAR_FORMATTER));
        assertEquals("05/03", date.format(Date.NUMERICAL_SEPARATED_DAY_MONTH_FORMATTER));
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date.getDate());
        // Calendar months count from zero, so March is checked through the constant rather than
        // the number 3.
        assertEquals(Calendar.MARCH, calendar.get(Calendar.MONTH));
    }

    /** An IBAN is read and shown as a RIB; a wrong check digit is refused. */
    @Test
    public void ibanParsedFormattedAndChecked() {
        // The spaces are removed on parse, leaving the 27-character IBAN.
        Iban iban = Iban.parse("FR76 3000 6000 0112 3456 7890 189");
        assertEquals("FR7630006000011234567890189", iban.getIban());
        // The classic formatter shows the RIB part without its two-digit key; the full formatter
        // adds the key as a fourth group.
        assertEquals("30006 00001 12345678901", iban.format(Iban.CLASSIC_IBAN_FORMATTER));
        assertEquals("30006 00001 12345678901 89", iban.format(Iban.FULL_IBAN_FORMATTER));
        assertEquals("00001 456789 01", iban.format(Iban.LITE_IBAN_FORMATTER));
        assertEquals("30006 00001 12345678901 89",
                Rib.parse("30006 00001 12345678901 89").format(Rib.FULL_RIB_FORMATTER));
        // A Rib built directly from 21 digits, with no key, is given back by the full formatter
        // without any spacing.
        assertEquals("300060000112345678901", new Rib("300060000112345678901").format(Rib.FULL_RIB_FORMATTER));
        // Empty text gives null rather than an Iban.
        assertNull(Iban.parse(""));

        EIIbanRequirement requirement = new EIIbanRequirement();
        assertTrue(requirement.isObjectValid(iban.getIban(), new EIFormError(null)));
        EIFormError error = new EIFormError(null);
        // Changing the last digit from 9 to 8 breaks the check digits. The failure is recorded in
        // the error object passed in, and its first code is ERROR_BAD_REMAINDER.
        assertFalse(requirement.isObjectValid("FR7630006000011234567890188", error));
        assertEquals(EIIbanRequirement.ERROR_BAD_REMAINDER, (int) error.getErrorCodes().get(0));
    }
}
