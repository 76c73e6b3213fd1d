package com.ei.form.requirements;

import com.ei.form.error.EIFormError;

/**
 * Checks the length of the field's text
 */
public class EILengthRequirement extends EIRequirement {
    /**
     * Used as a minimum length of 1 so that null or empty text fails; its value equals
     * ERROR_TOO_SHORT, but the two are used differently.
     */
    public static final int NOT_NULL = 1;

    public static final int ERROR_TOO_SHORT = 1;
    public static final int ERROR_TOO_LONG = 2;
    public static final int ERROR_NULL = 3;

    /**
     * -1 means no limit for that bound.
     */
    private int minLength = -1;
    private int maxLength = -1;
    private boolean ignoreSpaces = false;

    /**
     * Field must be longer or equal to minLength and shorter or equal to maxLength
     * @param minLength Min length of input text
     * @param maxLength Max length of input text
     */
    public EILengthRequirement(int minLength, int maxLength) {
        this.minLength = minLength;
        this.maxLength = maxLength;
    }

    /**
     * Same as classic constructor but can ignore spaces in content
     * @param minLength Min length of input text
     * @param maxLength Max length of input text
     * @param ignoreSpaces If true, spaces are not counted
     */
    public EILengthRequirement(int minLength, int maxLength, boolean ignoreSpaces) {
        this.minLength = minLength;
        this.maxLength = maxLength;
        this.ignoreSpaces = ignoreSpaces;
    }

    @Override
    public boolean isObjectValid(Object object, EIFormError errors) {
        boolean requirementOK = true;

        if (object == null) {
            // Null passes only when there is no minimum; with a minimum it gives ERROR_NULL, not
            // ERROR_TOO_SHORT.
            if (minLength == -1) {
                return true;
            } else {
                errors.setRequirementNotMet(this);
                errors.getErrorCodes().add(ERROR_NULL);
                return false;
            }
        }

        int currLength;
        String str = object.toString();

        // Only plain spaces are removed before counting.
        if (ignoreSpaces) {
            str = str.replace(" ", "");
        }

        currLength = str.length();

        // Both bounds are checked, so a bad configuration with min above max can report both codes
        // at once.
        if (minLength != -1 && currLength < minLength) {
            errors.setRequirementNotMet(this);
            errors.getErrorCodes().add(ERROR_TOO_SHORT);
            requirementOK = false;
        }

        if (maxLength != -1 && currLength > maxLength) {
            errors.setRequirementNotMet(this);
            errors.getErrorCodes().add(ERROR_TOO_LONG);
            requirementOK = false;
        }

        return requirementOK;
    }
}
