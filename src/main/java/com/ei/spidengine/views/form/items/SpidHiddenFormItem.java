/*
 * Carries a fixed value with no view, plus the SpidItem and SpidInput it belongs to, so it can sit
 * among the visible SpidFormItem fields.
 */
package com.ei.spidengine.views.form.items;

import com.ei.form.item.EIHiddenFormItem;
import com.ei.spidengine.bo.page.item.SpidInput;
import com.ei.spidengine.bo.page.item.SpidItem;
import com.ei.spidengine.views.form.SpidFormItem;

public class SpidHiddenFormItem extends EIHiddenFormItem implements SpidFormItem {

    private SpidItem item;
    private SpidInput input;

    /**
     * The only Spid form item built without views; hiddenValue goes straight to EIHiddenFormItem.
     */
    public SpidHiddenFormItem(String hiddenValue, SpidItem item, SpidInput input) {
        super(hiddenValue);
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
