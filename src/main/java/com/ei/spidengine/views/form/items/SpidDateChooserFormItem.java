/*
 * Adds SpidItem and SpidInput to an EIDateChooserFormItem, so code that handles any SpidFormItem
 * can map the chosen date back to its page item.
 */
package com.ei.spidengine.views.form.items;

import android.view.View;
import android.widget.TextView;

import com.ei.form.item.EIDateChooserFormItem;
import com.ei.spidengine.bo.page.item.SpidInput;
import com.ei.spidengine.bo.page.item.SpidItem;
import com.ei.spidengine.views.form.SpidFormItem;

public class SpidDateChooserFormItem extends EIDateChooserFormItem implements SpidFormItem {

    private SpidItem item;
    private SpidInput input;

    /**
     * Stores both references as given, with no null check; the getters return them unchanged.
     */
    public SpidDateChooserFormItem(TextView dateView, View errorTextOrView, SpidItem item, SpidInput input) {
        super(dateView, errorTextOrView);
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
