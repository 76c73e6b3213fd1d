/*
 * Adds SpidItem and SpidInput to an EITextInputFormItem that drives an EditText together with a
 * counter view and an error text or view.
 */
package com.ei.spidengine.views.form.items;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ei.form.item.EITextInputFormItem;
import com.ei.spidengine.bo.page.item.SpidInput;
import com.ei.spidengine.bo.page.item.SpidItem;
import com.ei.spidengine.views.form.SpidFormItem;

public class SpidTextInputFormItem extends EITextInputFormItem implements SpidFormItem {

    private SpidItem item;
    private SpidInput input;

    /**
     * counterView and errorTextOrView go to the superclass untouched; item and input are kept for
     * the SpidFormItem getters.
     */
    public SpidTextInputFormItem(EditText textInputView, TextView counterView, View errorTextOrView, SpidItem item, SpidInput input) {
        super(textInputView, counterView, errorTextOrView);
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
