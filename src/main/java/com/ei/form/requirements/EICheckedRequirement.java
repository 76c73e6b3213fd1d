package com.ei.form.requirements;

import android.widget.Checkable;

import com.ei.form.error.EIFormError;

/**
 * Requires a check box to be in the expected state, e.g. terms that must be accepted.
 */
public class EICheckedRequirement extends EIRequirement {

    /**
     * These codes go into errors.getErrorCodes(). Each call adds at most one, because the checks
     * return on the first failure.
     */
    public static final int ERROR_NULL = 1;
    public static final int ERROR_BAD_STATE = 2;

    private final Boolean expected;

    /**
     * @param expected the state required: true for checked
     */
    public EICheckedRequirement(final Boolean expected) {
        this.expected = expected;
    }

    @Override
    public boolean isObjectValid(final Object object, final EIFormError errors) {
        // A check box item gives its widget as object.
        if (!(object instanceof Checkable)) {
            // instanceof is also false for null, so a missing widget and a widget that is not
            // Checkable both give ERROR_NULL.
            errors.setRequirementNotMet(this);
            errors.getErrorCodes().add(ERROR_NULL);
            return false;
        }

        // This is a boxed comparison: Boolean.TRUE requires the box checked and Boolean.FALSE
        // requires it unchecked.
        if (!expected.equals(((Checkable) object).isChecked())) {
            errors.setRequirementNotMet(this);
            errors.getErrorCodes().add(ERROR_BAD_STATE);
            return false;
        }
        return true;
    }
}
