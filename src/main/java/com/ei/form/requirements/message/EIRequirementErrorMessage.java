package com.ei.form.requirements.message;

import com.ei.form.error.EIFormError;

/**
 * Gives the message shown for a requirement that is not met.
 */
public interface EIRequirementErrorMessage {

    /**
     * @param error the error of the item
     * @return the message to show
     */
    String getMessage(EIFormError error);
}
