package com.ei.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ei.R;
import com.ei.dialogs.listener.EIValidateDialogListener;

/**
 * Question dialog with a validate and a cancel button. Either button tells the
 * EIValidateDialogListener, then closes the dialog, which tells the listener of the dismissal.
 * <p>
 * The layout holds R.id.validate and R.id.cancel (Buttons), and optionally R.id.title,
 * R.id.message and R.id.dialog_root.
 */
public class EIValidateDialog extends EIDialog implements View.OnClickListener {

    private Button validateButton;
    private Button cancelButton;
    private TextView messageTextView;

    /**
     * Builds a new validate dialog.
     *
     * @param title the title, or null for none
     * @param message the question
     * @param validateText the text of the validate button
     * @param cancelText the text of the cancel button
     * @param layoutId the layout of the dialog
     * @param dialogListener receives the buttons and the dismissal, may be null
     * @return the dialog, to show through EICommonInterface.showCustomDialog
     */
    public static EIValidateDialog newInstance(String title, String message, String validateText, String cancelText, int layoutId,
            EIValidateDialogListener dialogListener) {
        EIValidateDialog dialog = new EIValidateDialog();
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setValidateText(validateText);
        dialog.setCancelText(cancelText);
        dialog.setLayoutId(layoutId);
        dialog.setDialogListener(dialogListener);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs before layoutId, title and the texts are read below.
        restoreInstanceState(savedInstanceState);
        View root = inflater.inflate(layoutId, container, false);

        setTextOrHide((TextView) root.findViewById(R.id.title), title);
        messageTextView = (TextView) root.findViewById(R.id.message);
        setTextOrHide(messageTextView, message);

        // The layout must hold R.id.validate; without it setOnClickListener throws.
        validateButton = (Button) root.findViewById(R.id.validate);
        // A null text keeps the button's text from the layout.
        if (validateText != null) {
            validateButton.setText(validateText);
        }
        validateButton.setOnClickListener(this);

        // R.id.cancel is required as well; without it setOnClickListener throws.
        cancelButton = (Button) root.findViewById(R.id.cancel);
        if (cancelText != null) {
            cancelButton.setText(cancelText);
        }
        cancelButton.setOnClickListener(this);

        addDummyView((ViewGroup) root.findViewById(R.id.dialog_root));
        return root;
    }

    @Override
    public void onClick(View v) {
        // With a null listener, or one that is not an EIValidateDialogListener, a button only
        // closes the dialog.
        if (getDialogListener() instanceof EIValidateDialogListener) {
            EIValidateDialogListener listener = (EIValidateDialogListener) getDialogListener();
            // Any view other than the validate button is handled as cancel.
            if (v.equals(validateButton)) {
                listener.okWasPressed(this);
            } else {
                listener.cancelWasPressed(this);
            }
        }
        // After the button callback, so the listener sees the button before the dismissal.
        dismiss();
    }

    /**
     * @return the validate button, null until the view is created
     */
    public Button getValidateButton() {
        return validateButton;
    }

    /**
     * @return the cancel button, null until the view is created
     */
    public Button getCancelButton() {
        return cancelButton;
    }

    /**
     * @return the view showing the message, null until the view is created
     */
    public TextView getMessageTextView() {
        return messageTextView;
    }
}
