package com.ei.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.ei.dialogs.listener.EIDialogListener;
import com.ei.dialogs.view.EIDialogView;
import com.ei.dialogs.view.EIDummyAttachDialogView;

import java.util.Calendar;

/**
 * Base of the library dialogs: a support DialogFragment whose texts, layout and date are kept
 * across recreation, and whose listener is told when the dialog is dismissed.
 * <p>
 * The dialog window is an {@link EIDialogView} that ignores dismiss requests until the dummy view
 * added by {@link #addDummyView(ViewGroup)} reports that the dialog is attached to its window; a
 * dismissal asked for before that is replayed once it is attached.
 */
public abstract class EIDialog extends DialogFragment implements EIDummyAttachDialogView.EIDialogViewListener {

    private static final String TITLE = "com.ei.dialogs.EIDialog.TITLE";
    private static final String MESSAGE = "com.ei.dialogs.EIDialog.MESSAGE";
    private static final String VALIDATE_TEXT = "com.ei.dialogs.EIDialog.VALIDATE_TEXT";
    private static final String CANCEL_TEXT = "com.ei.dialogs.EIDialog.CANCEL_TEXT";
    private static final String LAYOUT_ID = "com.ei.dialogs.EIDialog.LAYOUT_ID";
    private static final String DATE = "com.ei.dialogs.EIDialog.DATE";
    private static final String DISMISSED_BY_NEXT_DIALOG = "com.ei.dialogs.EIDialog.DISMISSED_BY_NEXT_DIALOG";

    protected CharSequence title;
    protected CharSequence message;
    protected CharSequence validateText;
    protected CharSequence cancelText;
    protected int layoutId;
    protected Calendar date;

    private EIDialogListener dialogListener;
    /**
     * True by default; restoreInstanceState uses the same default when the key is missing.
     */
    private boolean shouldBeDismissedByNextDialog = true;

    private EIDialogView dialogView;
    private boolean dummyViewAdded;
    private boolean attachedToWindow;
    private boolean dismissPending;
    private boolean destroyedForConfigurationChange;

    public CharSequence getTitle() {
        return title;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public CharSequence getMessage() {
        return message;
    }

    /**
     * Sets the message; a dialog already on screen keeps the text it shows.
     */
    public void setMessage(CharSequence message) {
        this.message = message;
    }

    public CharSequence getValidateText() {
        return validateText;
    }

    public void setValidateText(CharSequence validateText) {
        this.validateText = validateText;
    }

    public CharSequence getCancelText() {
        return cancelText;
    }

    public void setCancelText(CharSequence cancelText) {
        this.cancelText = cancelText;
    }

    public int getLayoutId() {
        return layoutId;
    }

    /**
     * @param layoutId the layout inflated as the content of the dialog
     */
    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    /**
     * @return the date or time chosen in a picker dialog
     */
    public Calendar getDate() {
        return date;
    }

    public void setDate(Calendar date) {
        this.date = date;
    }

    public EIDialogListener getDialogListener() {
        return dialogListener;
    }

    /**
     * @param dialogListener receives the dismissal, and the buttons when it is an
     *                       EIValidateDialogListener; it is not kept across recreation
     */
    public void setDialogListener(EIDialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    /**
     * @return true (the default) if showing another dialog closes this one
     */
    public boolean shouldBeDismissedByNextDialog() {
        return shouldBeDismissedByNextDialog;
    }

    /**
     * @param shouldBeDismissedByNextDialog false to keep this dialog open when another one is
     *                                      shown
     */
    public void setShouldBeDismissedByNextDialog(boolean shouldBeDismissedByNextDialog) {
        this.shouldBeDismissedByNextDialog = shouldBeDismissedByNextDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialogView = new EIDialogView(getActivity(), getTheme());
        // The layouts carry their own title view.
        dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // onCreateDialog runs again after every recreation, so the attach state starts over for
        // each new dialog.
        dummyViewAdded = false;
        attachedToWindow = false;
        dismissPending = false;
        // The dialog ignores dismiss requests until onDialogAttachedToWindow makes it dismissable.
        dialogView.setDismissable(false);
        return dialogView;
    }

    /**
     * Adds the view that reports when the dialog is attached to its window. Subclasses call it on
     * the root of their layout in onCreateView.
     *
     * @param root the root of the dialog layout; null makes the dialog dismissable at once
     */
    protected void addDummyView(ViewGroup root) {
        if (root != null) {
            dummyViewAdded = true;
            // The dummy view calls back onDialogAttachedToWindow once it is attached to the dialog
            // window.
            root.addView(new EIDummyAttachDialogView(root.getContext(), this));
        }
    }

    @Override
    public void onDialogAttachedToWindow() {
        attachedToWindow = true;
        if (dialogView != null) {
            dialogView.setDismissable(true);
            // This replays the dismissal that onDestroyView asked for before the dialog was
            // attached.
            if (dismissPending) {
                dismissPending = false;
                dialogView.dismiss();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Without the dummy view nothing would ever make the dialog dismissable.
        if (!dummyViewAdded && dialogView != null) {
            onDialogAttachedToWindow();
        }
    }

    @Override
    public void onDestroyView() {
        // Set before super.onDestroyView, whose dismissal leads to onDismiss, which reads this
        // flag.
        destroyedForConfigurationChange = getActivity() != null && getActivity().isChangingConfigurations();
        // The dismiss done by the superclass is ignored while the dialog is not yet attached; it
        // is replayed by onDialogAttachedToWindow.
        if (!attachedToWindow) {
            dismissPending = true;
        }
        super.onDestroyView();
    }

    /**
     * Closes the dialog. State loss is allowed, since dialogs are often closed from web-service
     * callbacks that can arrive after the activity saved its state.
     */
    @Override
    public void dismiss() {
        // When the fragment is not added there is no manager, and the call does nothing.
        if (getFragmentManager() != null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // A dialog closed only because the activity is recreated is shown again afterwards.
        if (dialogListener != null && !destroyedForConfigurationChange) {
            dialogListener.dialogWasDismissed(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putCharSequence(TITLE, title);
        outState.putCharSequence(MESSAGE, message);
        outState.putCharSequence(VALIDATE_TEXT, validateText);
        outState.putCharSequence(CANCEL_TEXT, cancelText);
        outState.putInt(LAYOUT_ID, layoutId);
        // A null date is saved as null and restored as null.
        outState.putSerializable(DATE, date);
        outState.putBoolean(DISMISSED_BY_NEXT_DIALOG, shouldBeDismissedByNextDialog);
    }

    /**
     * Restores the texts, layout and date saved by onSaveInstanceState.
     *
     * @param savedInstanceState the saved state, may be null
     */
    protected void restoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        title = savedInstanceState.getCharSequence(TITLE);
        message = savedInstanceState.getCharSequence(MESSAGE);
        validateText = savedInstanceState.getCharSequence(VALIDATE_TEXT);
        cancelText = savedInstanceState.getCharSequence(CANCEL_TEXT);
        // A missing key keeps the current layout id rather than falling back to 0.
        layoutId = savedInstanceState.getInt(LAYOUT_ID, layoutId);
        date = (Calendar) savedInstanceState.getSerializable(DATE);
        shouldBeDismissedByNextDialog = savedInstanceState.getBoolean(DISMISSED_BY_NEXT_DIALOG, true);
    }

    /**
     * Shows the text in the view, or hides the view when there is no text.
     *
     * @param textView the view, may be null when the layout has none
     * @param text the text
     */
    protected static void setTextOrHide(TextView textView, CharSequence text) {
        if (textView != null) {
            // Only null hides the view; an empty text still shows it.
            if (text != null) {
                textView.setText(text);
                textView.setVisibility(View.VISIBLE);
            } else {
                textView.setVisibility(View.GONE);
            }
        }
    }
}
