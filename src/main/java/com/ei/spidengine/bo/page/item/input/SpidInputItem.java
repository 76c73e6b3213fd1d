package com.ei.spidengine.bo.page.item.input;

import com.ei.spidengine.bo.common.SpidOutput;
import com.ei.spidengine.utils.debug.SpidDebugError;
import com.ei.spidengine.utils.debug.SpidDebugWarning;
import com.ei.spidengine.utils.debug.SpidGrammarChecker;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Represents a SPID input item.
 *
 */
public class SpidInputItem implements Serializable, SpidGrammarChecker {

    /**
     * The value.
     */
    private String value;

    /**
     * Whether the item is selected.
     */
    private boolean selected;

    /**
     * The output values.
     */
    private ArrayList<SpidOutput> outputs;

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
     * Returns whether the item is selected.
     * @return {@code true} if item is selected.
     */
    public boolean isSelected() {
        return selected;
    }

    /**
     * Sets whether the item is selected.
     * @param selected The selected status to set.
     */
    public void setSelected(final boolean selected) {
        this.selected = selected;
    }

    /**
     * Returns the output values.
     * @return The output values.
     */
    public ArrayList<SpidOutput> getOutputs() {
        return outputs;
    }

    /**
     * Sets the output values.
     * @param outputs The output values to set.
     */
    public void setOutputs(final ArrayList<SpidOutput> outputs) {
        this.outputs = outputs;
    }

    @Override
    public String toString() {
        // Returns null when no value is set.
        return getValue();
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
        boolean valid = true;
        // A null value is an error, while a value that is blank after trimming only raises a
        // warning and stays valid.
        if (getValue() == null) {
            errors.add(new SpidDebugError(
                    "Missing input value", this, parentPath));
            valid = false;
        } else if (getValue().trim().length() == 0) {
            warnings.add(new SpidDebugWarning(
                    "Empty input value", this, parentPath));
        }
        return valid;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getSpidDescription() {
        // The outputs are not part of this description, only the value and the selected flag.
        return "Item: inputItem; Value: " + getValue() + "; Selected " + selected;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        SpidInputItem item = (SpidInputItem)o;

        if (selected != item.selected)
            return false;
        // Values are compared null-safely, so two items with null values can still be equal.
        if (value != null ? !value.equals(item.value) : item.value != null)
            return false;

        // The outputs take part in equality, so two items with the same value but different
        // outputs are not equal.
        if (outputs != null ? !outputs.equals(item.outputs) : item.outputs != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals so that equal items hash alike. For example, value
        // null, selected true and outputs null give (0*31+1)*31+0 = 31.
        int result = value != null ? value.hashCode() : 0;
        result = 31 * result + (selected ? 1 : 0);
        result = 31 * result + (outputs != null ? outputs.hashCode() : 0);
        return result;
    }
}
