/*
 * A validate dialog with an extra checkbox whose state is passed along with the button that was
 * pressed. newInstance fills title, message, button texts, layout, listener, checkbox label and
 * initial state; onCreateView takes the view built by the parent dialog, shows the checkbox and
 * applies the label and state; onClick reports the checkbox's current state to the listener and
 * then dismisses.
 */
package com.ei.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.ei.R;

public class EICheckableValidateDialog extends EIValidateDialog {

	private EICheckableValidateDialogListener listener;
	private String checkboxTitle;
	private boolean checked;
	private CheckBox checkbox;
	
	/**
	 * Both callbacks get the checkbox state read at click time, not the value given to setChecked.
	 */
	public static interface EICheckableValidateDialogListener {
		void okWasPressed(EIDialog dialog, boolean isChecked);
		void cancelWasPressed(EIDialog dialog, boolean isChecked);
	}

    public static EICheckableValidateDialog newInstance(String title, String message, String validateText, String cancelText, String checkboxTitle, boolean checked, int layoutId, EICheckableValidateDialogListener dialogListener) {
    	EICheckableValidateDialog dialog = new EICheckableValidateDialog();
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setValidateText(validateText);
        dialog.setCancelText(cancelText);
        dialog.setLayoutId(layoutId);
        dialog.setListener(dialogListener);
        dialog.setCheckboxTitle(checkboxTitle);
        dialog.setChecked(checked);
        return dialog;
    }
    
    public EICheckableValidateDialogListener getListener() {
		return listener;
	}

	public void setListener(EICheckableValidateDialogListener listener) {
		this.listener = listener;
	}
	
	public String getCheckboxTitle() {
		return checkboxTitle;
	}

	public void setCheckboxTitle(String checkboxText) {
		this.checkboxTitle = checkboxText;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	
	protected int getCheckboxId() {
		return R.id.checkbox;
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View view = super.onCreateView(inflater, container, savedInstanceState);
    	// The layout produced by the parent must contain a CheckBox with the id from
    	// getCheckboxId, which subclasses may change.
    	checkbox = (CheckBox) view.findViewById(getCheckboxId());
    	checkbox.setVisibility(View.VISIBLE);
    	checkbox.setText(getCheckboxTitle());
    	checkbox.setChecked(isChecked());
    	return view;
    }
    
    @Override
    public void onClick(View v) {
    	EICheckableValidateDialogListener dialogListener = getListener();
		if (dialogListener != null) {
			// Only the validate button counts as OK; any other view routed here is reported as a
			// cancel.
			if (v.equals(getValidateButton()))
				dialogListener.okWasPressed(this, checkbox.isChecked());
			else{
				dialogListener.cancelWasPressed(this, checkbox.isChecked());
			}
		}
		// Dismisses on every click, including when no listener is set.
		dismiss();
    }

}
