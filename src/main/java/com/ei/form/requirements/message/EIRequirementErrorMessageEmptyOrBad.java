/*
 * Picks between two fixed messages by whether the item of the error reports itself empty.
 */
package com.ei.form.requirements.message;

import com.ei.form.error.EIFormError;

/**
 * One message when the item is empty, another when its value is bad.
 */
public class EIRequirementErrorMessageEmptyOrBad implements EIRequirementErrorMessage {

    private final String emptyMessage;
    private final String badMessage;

    public EIRequirementErrorMessageEmptyOrBad(final String emptyMessage, final String badMessage) {
        this.emptyMessage = emptyMessage;
        this.badMessage = badMessage;
    }

    @Override
    public String getMessage(final EIFormError error) {
        // An error without an item always gets the bad-value message, since its emptiness cannot
        // be checked.
        if (error.getItem() != null && error.getItem().isEmpty()) {
            return emptyMessage;
        }
        return badMessage;
    }
}
