package com.ei.spidengine.bo.page.item.input;

import com.ei.spidengine.utils.debug.SpidDebugError;
import com.ei.spidengine.utils.debug.SpidDebugWarning;
import com.ei.spidengine.utils.debug.SpidGrammarChecker;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Represents a SPID input requirement.
 *
 */
public class SpidInputRequirement implements Serializable, SpidGrammarChecker {

    /**
     * The value.
     */
    private String value;

    /**
     * The type.
     */
    private SpidInputRequirementType type;

    /**
     * The error message.
     */
    private String errorMessage;

    /**
     * Returns the value.
     * @return The value.
     */
    public String getValue() {
        return value;
    }

    /**
     * Sets the value.
     * @param value The value to set.
     */
    public void setValue(final String value) {
        this.value = value;
    }

    /**
     * Returns the type.
     * @return The type.
     */
    public SpidInputRequirementType getType() {
        return type;
    }

    /**
     * Sets the type.
     * @param type The type to set.
     */
    public void setType(final SpidInputRequirementType type) {
        this.type = type;
    }

    /**
     * Returns the error message.
     * @return The error message.
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Sets the error message.
     * @param errorMessage The error message to set.
     */
    public void setErrorMessage(final String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return getValue();
    }

    /**
     * The type of input requirement.
     *
     */
    public enum SpidInputRequirementType {
        /**
         * Maximum length.
         */
        MAX_LENGTH,
        /**
         * Checked.
         */
        CHECKED,
        /**
         * Clicked.
         */
        CLICKED,
        /**
         * Minimum length.
         */
        MIN_LENGTH,
        /**
         * Date type.
         */
        DATE
    }

    /*
     * Grammar Checker
     */

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean checkSpidValidity(final ArrayList<SpidDebugError> errors,
            final ArrayList<SpidDebugWarning> warnings,
            final String parentPath) {
        // Both checks always run, so the type and the value can each add their own error in one
        // pass.
        boolean valid = true;
        // Type
        if (getType() == null) {
            errors.add(new SpidDebugError(
                    "Missing or invalid requirement type", this, parentPath));
            valid = false;
        }
        // Value
        if (getValue() == null) {
            errors.add(new SpidDebugError(
                    "Missing requirement value", this, parentPath));
            valid = false;
        } else if (getValue().trim().length() == 0) {
            errors.add(new SpidDebugError(
                    "Empty requirement value", this, parentPath));
            valid = false;
        }
        return valid;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getSpidDescription() {
        // Same as toString, so this is null when no value is set.
        return toString();
    }
}
