package com.ei.utils;

import android.content.Context;

import com.ei.EIApplication;
import com.ei.R;
import com.ei.bo.EISpecialPhoneNumber;
import com.ei.containers.Amount;

/**
 * Texts of the special phone numbers (SVA) according to their pricing.
 */
public class SpecialPhoneNumbersUtils {

    /**
     * Returns the cost label of a special phone number. For a paid service, the cost per minute is
     * shown if known, otherwise the cost per call, otherwise the generic paid service text.
     *
     * @param type the pricing type of the number
     * @param costPerMinute cost of the service per minute, may be null
     * @param costPerCall cost of the service per call, may be null
     * @return the label to display
     */
    public static CharSequence getComputedCostLabel(EISpecialPhoneNumber.PhoneType type,
            Amount costPerMinute, Amount costPerCall) {
        Context context = EIApplication.getResourcesContext();

        // The type must not be null; switching on a null enum throws NullPointerException.
        switch (type) {
            case FREE_SERVICE_FREE_CALL:
                return context.getText(R.string.sva_free_service_free_call);

            case FREE_SERVICE_PAID_CALL:
                return context.getText(R.string.sva_free_service_paid_call);

            case PAID_SERVICE_PAID_CALL:
            // Any other type, including values added to the enum later, is shown as a paid
            // service.
            default:
                // The per-minute cost wins when both costs are given.
                if (costPerMinute != null) {
                    // The resource text may use only the key minuteCost; any other key makes
                    // format throw.
                    return Phrase.from(R.string.sva_paid_service_paid_call_minuteCost)
                            .put("minuteCost", costPerMinute.format(Amount.SYMBOL_AMOUNT_FORMATTER))
                            .format();
                } else if (costPerCall != null) {
                    // The resource text may use only the key callCost; any other key makes format
                    // throw.
                    return Phrase.from(R.string.sva_paid_service_paid_call_callCost)
                            .put("callCost", costPerCall.format(Amount.SYMBOL_AMOUNT_FORMATTER))
                            .format();
                }
                return context.getText(R.string.sva_paid_service_paid_call);
        }
    }
}
