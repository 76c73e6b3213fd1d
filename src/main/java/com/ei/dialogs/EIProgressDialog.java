package com.ei.dialogs;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Progress dialog of the library, shown while a file is downloaded. Unlike the other EI dialogs it
 * is a plain window, not a fragment.
 */
public class EIProgressDialog extends ProgressDialog {

    /**
     * Both constructors only forward to ProgressDialog; theme is a style resource.
     */
    public EIProgressDialog(Context context) {
        super(context);
    }

    public EIProgressDialog(Context context, int theme) {
        super(context, theme);
    }
}
