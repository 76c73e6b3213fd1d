/*
 * Wraps an EICheckboxFormItem so form code can reach the SpidItem and SpidInput behind the
 * checkbox through the SpidFormItem interface.
 */
package com.ei.spidengine.views.form.items;

import android.view.View;
import android.widget.CheckBox;

import com.ei.form.item.EICheckboxFormItem;
import com.ei.spidengine.bo.page.item.SpidInput;
import com.ei.spidengine.bo.page.item.SpidItem;
import com.ei.spidengine.views.form.SpidFormItem;

public class SpidCheckboxFormItem extends EICheckboxFormItem implements SpidFormItem {

    /**
     * Protected, unlike the other Spid form items, so subclasses can read or replace the item and
     * input directly.
     */
    protected SpidItem item;
    protected SpidInput input;

    public SpidCheckboxFormItem(CheckBox checkboxView, View errorTextOrView, SpidItem item, SpidInput input) {
        super(checkboxView, errorTextOrView);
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
