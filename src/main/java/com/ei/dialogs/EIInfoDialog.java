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
 * Message dialog with a single button that closes it. The listener is told of the dismissal, and
 * an EIValidateDialogListener also gets okWasPressed when the button is pressed.
 * <p>
 * The layout holds R.id.validate (Button), and optionally R.id.title, R.id.message and
 * R.id.dialog_root.
 */
public class EIInfoDialog extends EIDialog implements View.OnClickListener {

    private Button validateButton;
    private TextView messageTextView;

    /**
     * Builds a new info dialog.
     *
     * @param title the title, or null for none
     * @param message the message
     * @param buttonText the text of the button
     * @param layoutId the layout of the dialog
     * @return the dialog, to show through EICommonInterface.showCustomDialog
     */
    public static EIInfoDialog newInstance(String title, String message, String buttonText, int layoutId) {
        EIInfoDialog dialog = new EIInfoDialog();
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setValidateText(buttonText);
        dialog.setLayoutId(layoutId);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs before layoutId, title and the texts are read below, so any values it restores are
        // the ones used.
        restoreInstanceState(savedInstanceState);
        View root = inflater.inflate(layoutId, container, false);

        setTextOrHide((TextView) root.findViewById(R.id.title), title);
        messageTextView = (TextView) root.findViewById(R.id.message);
        setTextOrHide(messageTextView, message);

        // The layout must hold R.id.validate; without it the setOnClickListener call below throws.
        validateButton = (Button) root.findViewById(R.id.validate);
        // A null text keeps the button's text from the layout.
        if (validateText != null) {
            validateButton.setText(validateText);
        }
        validateButton.setOnClickListener(this);

        addDummyView((ViewGroup) root.findViewById(R.id.dialog_root));
        return root;
    }

    @Override
    public void onClick(View v) {
        // A null listener, or one that is not an EIValidateDialogListener, gets no button
        // callback; the button still closes the dialog.
        if (getDialogListener() instanceof EIValidateDialogListener) {
            ((EIValidateDialogListener) getDialogListener()).okWasPressed(this);
        }
        // Dismissed after okWasPressed, so the listener sees the button before the dismissal.
        dismiss();
    }

    /**
     * @return the button, null until the view is created
     */
    public Button getValidateButton() {
        return validateButton;
    }

    /**
     * @return the view showing the message, null until the view is created
     */
    public TextView getMessageTextView() {
        return messageTextView;
    }
}
