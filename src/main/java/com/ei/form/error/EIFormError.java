package com.ei.form.error;

import com.ei.form.item.EIGenericFormItem;
import com.ei.form.requirements.EIRequirement;
import com.ei.form.requirements.message.EIRequirementErrorMessage;

import java.util.ArrayList;

/**
 * This errors holds the information related to the reason an EIFormItem is invalid.
 *
 *
 * This should be extended if requiring errors with extra info.
 * At least, this holds the reason for validation failure.
 */

public class EIFormError {

    protected EIGenericFormItem item;
    protected EIRequirement requirementNotMet;
    protected ArrayList<Integer> errorCodes = new ArrayList<>();
    protected EIRequirementErrorMessage requirementErrorMessage;

    //<editor-fold desc="Constructors">
    public EIFormError(final EIGenericFormItem item) {
        super();
        this.item = item;
    }

    /**
     * The given list is stored as is, not copied, and it may be null, unlike the default empty
     * list.
     */
    public EIFormError(final EIGenericFormItem item, final EIRequirement requirementNotMet, final ArrayList<Integer> errorCodes) {
        this.item = item;
        this.requirementNotMet = requirementNotMet;
        this.errorCodes = errorCodes;
    }
    //</editor-fold>


    //<editor-fold desc="Properties">
    public EIGenericFormItem getItem() {
        return item;
    }

    public void setItem(final EIGenericFormItem item) {
        this.item = item;
    }

    public EIRequirement getRequirementNotMet() {
        return requirementNotMet;
    }

    public void setRequirementNotMet(final EIRequirement requirementNotMet) {
        this.requirementNotMet = requirementNotMet;
    }

    public ArrayList<Integer> getErrorCodes() {
        return errorCodes;
    }

    /**
     * Please consider that error codes are defined by you, inside your project.
     * By default, EI does not set them.
     * @param errorCodes
     */
    public void setErrorString(final ArrayList<Integer> errorCodes) {
        // Despite the name, this replaces the error code list; it does not set any string.
        this.errorCodes = errorCodes;
    }

    public EIRequirementErrorMessage getRequirementErrorMessage() {
        return requirementErrorMessage;
    }

    public void setRequirementErrorMessage(final EIRequirementErrorMessage requirementErrorMessage) {
        this.requirementErrorMessage = requirementErrorMessage;
    }
    //</editor-fold>

    public String getErrorMessage() {
        // Returns null when no message strategy was attached, for example for a requirement added
        // without a message. Otherwise the strategy builds the text from this error.
        return requirementErrorMessage != null ? requirementErrorMessage.getMessage(this) : null;
    }
}
