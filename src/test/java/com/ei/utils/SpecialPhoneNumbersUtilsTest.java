/*
 * Checks the French cost labels of special phone numbers by building a number for each pricing
 * type, with optional per-call and per-minute amounts, and reading the label from the inflated
 * detail view. It also checks that Phrase throws when a text is formatted with a placeholder left
 * without a value.
 */
package com.ei.utils;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ei.AppTestCase;
import com.ei.R;
import com.ei.bo.EISpecialPhoneNumber;
import com.ei.bo.EISpecialPhoneNumber.PhoneType;
import com.ei.containers.Amount;
import com.ei.views.EISpecialPhoneNumberDetailElement;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/**
 * The French locale selects the French strings and the comma decimal format that the expected
 * labels use.
 */
@Config(qualifiers = "fr-rFR")
public class SpecialPhoneNumbersUtilsTest extends AppTestCase {

    /** The cost label of a special number, filled in by Phrase from its amounts. */
    @Test
    public void costLabelShownForEachPricing() {
        // With both amounts given, the per-minute price is shown and the 1,50 per-call amount is
        // left out.
        assertEquals("Service 0,80 €/min + prix d'un appel",
                label(PhoneType.PAID_SERVICE_PAID_CALL, Amount.parse("1,50 EUR"), Amount.parse("0,80 EUR")));
        assertEquals("Service 1,50 €/appel + prix d'un appel",
                label(PhoneType.PAID_SERVICE_PAID_CALL, Amount.parse("1,50 EUR"), null));
        // Without any amount, a paid service falls back to a generic label that states no price.
        assertEquals("Service payant + prix d'un appel", label(PhoneType.PAID_SERVICE_PAID_CALL, null, null));
        assertEquals("Service gratuit + prix d'un appel", label(PhoneType.FREE_SERVICE_PAID_CALL, null, null));
        assertEquals("Service et appel gratuits", label(PhoneType.FREE_SERVICE_FREE_CALL, null, null));
    }

    /** Phrase refuses a text whose key was given no value. */
    @Test(expected = IllegalArgumentException.class)
    public void phraseRefusesMissingKey() {
        // Only minuteCost is supplied for this string, so the expected IllegalArgumentException
        // comes from put or toString refusing the incomplete text.
        Phrase.from(R.string.sva_paid_service_paid_call_callCost).put("minuteCost", "1 €").toString();
    }

    private static String label(PhoneType type, Amount perCall, Amount perMinute) {
        Application application = RuntimeEnvironment.getApplication();
        EISpecialPhoneNumber number = EISpecialPhoneNumber.newInstance(type, "0899000000", null, perCall, perMinute);
        View view = EISpecialPhoneNumberDetailElement.newSpecialPhoneNumberDetailElement(application, number)
                .inflateAndFillView(LayoutInflater.from(application), null);
        // Checking the number as well shows the view was filled from this number and not left with
        // its layout defaults.
        assertEquals("0899000000", ((TextView) view.findViewById(R.id.telephone_number)).getText().toString());
        return ((TextView) view.findViewById(R.id.cost_label)).getText().toString();
    }
}
