package com.ei.dialogs.listener;

import com.ei.dialogs.EIDialog;

/**
 * Receives the dismissal of an EIDialog.
 */
public interface EIDialogListener {

    /**
     * Called once the dialog has been dismissed, by a button, by the back key or by the code.
     *
     * @param dialog the dismissed dialog
     */
    void dialogWasDismissed(EIDialog dialog);
}
