package com.ei.dialogs.view;

import android.content.Context;
import android.view.View;

/**
 * Invisible view that notifies its EIDialogViewListener when it gets attached to a window.
 * Instances of this class should be added to the Dialog view root View.
 */
public class EIDummyAttachDialogView extends View {

    private final EIDialogViewListener listener;

    public EIDummyAttachDialogView(final Context context, final EIDialogViewListener listener) {
        super(context);
        this.listener = listener;
        // GONE keeps the view from taking space or drawing, but it still gets attached to the
        // window, which is all this class needs.
        setVisibility(View.GONE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Called after the superclass attach, so the view is already part of the window when the
        // listener runs. The listener must not be null.
        listener.onDialogAttachedToWindow();
    }

    /**
     * A Listener for onAttachedToWindow events.
     */
    public interface EIDialogViewListener {

        void onDialogAttachedToWindow();
    }
}
