/*
 * Returns the one message given at construction for every error, without reading the error passed
 * in.
 */
package com.ei.form.requirements.message;

import com.ei.form.error.EIFormError;

/**
 * The same message whatever the error.
 */
public class EIRequirementErrorMessageSimple implements EIRequirementErrorMessage {

    private final String message;

    public EIRequirementErrorMessageSimple(final String message) {
        this.message = message;
    }

    @Override
    public String getMessage(final EIFormError error) {
        return message;
    }
}
