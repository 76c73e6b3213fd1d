/*
 * Binds an EISeekBarFormItem slider to its SpidItem and SpidInput and turns on
 * setIgnoreNoneUserUpdate for every instance.
 */
package com.ei.spidengine.views.form.items;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ei.form.item.EISeekBarFormItem;
import com.ei.spidengine.bo.page.item.SpidInput;
import com.ei.spidengine.bo.page.item.SpidItem;
import com.ei.spidengine.views.form.SpidFormItem;

public class SpidSeekBarFormItem extends EISeekBarFormItem implements SpidFormItem {

    private SpidItem item;
    private SpidInput input;

    /**
     * The bounds and step pass to the superclass as maxValue, minValue, stepValue, so max comes
     * before min in this signature.
     */
    public SpidSeekBarFormItem(SeekBar seekBarView, TextView titleView, TextView currentValueTextView, View errorTextOrView, int maxValue, int minValue, int stepValue, SpidItem item, SpidInput input) {
        super(seekBarView, titleView, currentValueTextView, errorTextOrView, maxValue, minValue, stepValue);
        this.item = item;
        this.input = input;

        // Runs once the superclass constructor has returned, so the flag applies to the slider it
        // has already configured.
        setIgnoreNoneUserUpdate(true);
    }

    public SpidInput getSpidInput() {
        return input;
    }

    public SpidItem getSpidItem() {
        return item;
    }

}
