/*
 * Wraps Dialog so that dismiss() does nothing while the dismissable flag is false; the flag starts
 * true and is switched with setDismissable.
 */
package com.ei.dialogs.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Dialog that can be prevented from being dismissed through setDismissable(false).
 */
public class EIDialogView extends Dialog {

    /**
     * Starts true, so dismiss() acts as in Dialog until setDismissable(false) is called; a
     * suppressed call is not replayed later.
     */
    private boolean dismissable = true;

    //<editor-fold desc="Constructors">
    public EIDialogView(final Context context) {
        super(context);
    }

    public EIDialogView(final Context context, final int theme) {
        super(context, theme);
    }

    public EIDialogView(final Context context, final boolean cancelable, final DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }
    //</editor-fold>

    @Override
    public void dismiss() {
        if (dismissable) {
            super.dismiss();
        }
    }

    public void setDismissable(final boolean dismissable) {
        this.dismissable = dismissable;
    }
}
