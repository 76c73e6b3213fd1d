/*
 * Form item wrapping an AutoCompleteTextView, passing it to the text-input base and keeping its
 * own typed reference so the text getter, setter and emptiness check read and write the view
 * directly; clicking an optional title moves focus to the field.
 */
package com.ei.form.item;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

/**
 * This class wraps an AutoCompleteTextView widget and an optional title field.
 * Clicking the title gives the focus to the AutoCompleteTextView.
 */

public class EIAutoCompleteTextInputFormItem extends EITextInputFormItem {

    // Designed to always be a sub-class of TextView
    protected final AutoCompleteTextView autoCompleteTextView;

    public EIAutoCompleteTextInputFormItem(final AutoCompleteTextView autoCompleteTextView, final TextView title, final View layout) {
        super(autoCompleteTextView, title, layout);
        this.autoCompleteTextView = autoCompleteTextView;
        if (title != null) {
            title.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    EIAutoCompleteTextInputFormItem.this.autoCompleteTextView.requestFocus();
                }
            });
        }
    }

    @Override
    public String getInputText() {
        return autoCompleteTextView.getText().toString();
    }

    @Override
    public void setInputText(final String value) {
        autoCompleteTextView.setText(value);
    }

    @Override
    public Object getObject() {
        // Returns the same string as getInputText, the current text of the view.
        return autoCompleteTextView.getText().toString();
    }

    @Override
    public AutoCompleteTextView getWidget() {
        return autoCompleteTextView;
    }

    @Override
    public boolean isEmpty() {
        // Trims before measuring, so text of only spaces counts as empty; e.g. "  " trims to
        // length 0 and returns true.
        return autoCompleteTextView.getText().toString().trim().length() == 0;
    }

}
