package com.ei.dialogs.listener;

import com.ei.dialogs.EIDialog;

/**
 * Receives the validate and cancel buttons of a dialog, then its dismissal.
 */
public interface EIValidateDialogListener extends EIDialogListener {

    /**
     * Called when the validate button is pressed, before the dialog is dismissed.
     *
     * @param dialog the dialog
     */
    void okWasPressed(EIDialog dialog);

    /**
     * Called when the cancel button is pressed, before the dialog is dismissed.
     *
     * @param dialog the dialog
     */
    void cancelWasPressed(EIDialog dialog);
}
