/*
 * Adds SpidItem and SpidInput to an EIPasswordFormItem, whose constructor takes the password
 * field, a visibility view and an error text or view.
 */
package com.ei.spidengine.views.form.items;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ei.form.item.EIPasswordFormItem;
import com.ei.spidengine.bo.page.item.SpidInput;
import com.ei.spidengine.bo.page.item.SpidItem;
import com.ei.spidengine.views.form.SpidFormItem;

public class SpidPasswordFormItem extends EIPasswordFormItem implements SpidFormItem {

    private SpidItem item;
    private SpidInput input;

    /**
     * The three views go to EIPasswordFormItem in the order it expects; only the last two
     * arguments are kept here.
     */
    public SpidPasswordFormItem(EditText passwordInputView, TextView visibilityView, View errorTextOrView, SpidItem item, SpidInput input) {
        super(passwordInputView, visibilityView, errorTextOrView);
        this.item = item;
        this.input = input;
    }

    public SpidInput getSpidInput() {
        return input;
    }

    public SpidItem getSpidItem() {
        return item;
    }

}
