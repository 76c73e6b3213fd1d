/*
 * Checks a BIC string. After spaces are removed and it is uppercased, it must have 8 or 11
 * characters, and its fifth and sixth characters must be a key in the IBAN requirement's prefix
 * table. If an IBAN field was given, those two characters must also equal the first two characters
 * of that field's text. The first check that fails marks this requirement on the error object,
 * adds one error code and returns false.
 */
package com.ei.form.requirements;

import com.ei.form.error.EIFormError;
import com.ei.form.item.EITextInputFormItem;

import java.util.Locale;

public class EIBicRequirement extends EIRequirement {
    public static final int ERROR_NULL = 1;
    public static final int ERROR_BAD_LENGTH = 2;
    public static final int ERROR_BAD_STATE = 3;
    public static final int ERROR_DONT_MATCH = 4;

    /**
     * Null when built with the no-argument constructor, in which case the match check is skipped.
     */
    private final EITextInputFormItem ibanField;

    public EIBicRequirement() {
        ibanField = null;
    }

    public EIBicRequirement(EITextInputFormItem ibanFormItem) {
        ibanField = ibanFormItem;
    }

    @Override
    public boolean isObjectValid(Object object, EIFormError errors) {
        if (object == null) {
            errors.setRequirementNotMet(this);
            errors.getErrorCodes().add(ERROR_NULL);
            return false;
        }

        String bic = object.toString().replace(" ", "").toUpperCase(Locale.ROOT);

        if (!checkLength(bic)) {
            errors.setRequirementNotMet(this);
            errors.getErrorCodes().add(ERROR_BAD_LENGTH);
            return false;
        }

        if (!checkState(bic)) {
            errors.setRequirementNotMet(this);
            errors.getErrorCodes().add(ERROR_BAD_STATE);
            return false;
        }

        if (null != ibanField && !checkMatch(bic)) {
            errors.setRequirementNotMet(this);
            errors.getErrorCodes().add(ERROR_DONT_MATCH);
            return false;
        }

        return true;
    }

    private boolean checkLength(String bic) {
        return (bic.length() == 8 || bic.length() ==11);
    }

    private boolean checkState(String bic) {
        return (EIIbanRequirement.getStateCode().containsKey(bic.substring(4, 6)));
    }

    /**
     * A null IBAN text passes. Text shorter than two characters fails here, before substring could
     * throw.
     */
    private boolean checkMatch(String bic) {
        if (null == ibanField.getInputText()) {
            return true;
        }

        if (ibanField.getInputText().length() < 2) {
            return false;
        }

        return (bic.substring(4, 6).equals(ibanField.getInputText().substring(0, 2)));
    }
}
