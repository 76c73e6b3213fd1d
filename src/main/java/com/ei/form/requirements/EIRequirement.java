package com.ei.form.requirements;

import com.ei.form.error.EIFormError;

/**
 * A rule that the value of a form item must meet.
 */
public abstract class EIRequirement {

    /**
     * @param object the item's value, as returned by EIGenericFormItem.getObject()
     * @param errors the error to fill (requirement not met, error codes) when the value is invalid
     * @return true if the value meets the rule
     */
    public abstract boolean isObjectValid(Object object, EIFormError errors);
}
