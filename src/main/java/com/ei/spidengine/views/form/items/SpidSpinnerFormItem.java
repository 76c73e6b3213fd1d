/*
 * Generic spinner field typed by T, the value type of EISpinnerFormItem, that also exposes its
 * SpidItem and SpidInput.
 */
package com.ei.spidengine.views.form.items;

import android.view.View;
import android.widget.Spinner;

import com.ei.form.item.EISpinnerFormItem;
import com.ei.spidengine.bo.page.item.SpidInput;
import com.ei.spidengine.bo.page.item.SpidItem;
import com.ei.spidengine.views.form.SpidFormItem;

public class SpidSpinnerFormItem<T> extends EISpinnerFormItem<T> implements SpidFormItem {

    private SpidItem item;
    private SpidInput input;

    /**
     * No options are passed here; the constructor takes only the spinner, the error view and the
     * two Spid references.
     */
    public SpidSpinnerFormItem(Spinner spinnerView, View errorTextOrView, SpidItem item, SpidInput input) {
        super(spinnerView, errorTextOrView);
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
