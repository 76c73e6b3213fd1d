/*
 * Passes when the value equals the other field's current object under that object's equals method.
 * If the other field or its object is null, it passes only when the value is also null.
 */
package com.ei.form.requirements;

import com.ei.form.error.EIFormError;
import com.ei.form.item.EIGenericFormItem;

public class EISameFieldRequirement extends EIRequirement {

    private final EIGenericFormItem otherField;

    public EISameFieldRequirement(EIGenericFormItem formItem) {
        otherField = formItem;
    }

    @Override
    public boolean isObjectValid(Object object, EIFormError errors) {
        errors.setRequirementNotMet(this);

        if (null == otherField || null == otherField.getObject()) {
            return (null == object);
        }

        return otherField.getObject().equals(object);
    }

}
