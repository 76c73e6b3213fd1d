/*
 * Wraps a SeekBar as a form item whose value is an integer in a min..max range, snapped down to a
 * step multiple and echoed in a companion TextView. The bar itself runs from 0 to max - min, so
 * its progress is an offset from min. The change listener turns each progress into a value, snaps
 * it, updates the text and notifies getListeners(). saveValue and setValueFrom move the raw bar
 * progress, not the snapped value, through the restore slot.
 */
package com.ei.form.item;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ei.views.EIStateErrorInterface;

/**
 * A {@link EIStateErrorInterface} implemented {@link EIWidgetInterface} for managing a {@link SeekBar} input with a {@link EIFormItemInterface}
 */
public class EISeekBarFormItem extends EIGenericFormItem implements EIWidgetInterface<SeekBar>, EIFormItemEditableInterface {

    private final SeekBar seekBar;
    private final TextView valueTV;
    /**
     * When true, changes with fromUser false still update the value and text but do not reach form
     * listeners.
     */
    boolean ignoreNoneUserUpdate = false;
    private int maxSeekbarValue;
    private int minSeekbarValue;
    private int stepSeekbarValue;
    private int currentSeekbarValue;

    /**
     * Instantiates a new EISeekBarFormItem
     *  @param seekBar The seek bar to handle with this item
     * @param title   The title associated to this item
     */
    public EISeekBarFormItem(SeekBar seekBar, TextView title, TextView valueTV, final View linearLayout, int max, int min, int step) {
        super(linearLayout, title);
        this.seekBar = seekBar;
        // Must follow the seekBar assignment, because resetMinMaxStep calls setMax on the bar.
        this.resetMinMaxStep(min, max, step);
        this.valueTV = valueTV;
        // The text starts at min whatever the bar's current progress is, until the first progress
        // change.
        this.valueTV.setText(String.valueOf(getMinSeekbarValue()));
        this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The raw value must be stored first, because getSeekbarSteppedProgress reads it
                // back. Example: min 10, step 5, progress 7 gives 17, then (17 - 10) / 5 * 5 = 5,
                // so the value becomes 15.
                setCurrentSeekbarValue(progress + getMinSeekbarValue());
                setCurrentSeekbarValue(getSeekbarSteppedProgress() + getMinSeekbarValue());
                EISeekBarFormItem.this.valueTV.setText(String.valueOf(getCurrentSeekbarValue()));
                // Listeners fire for every user drag, and for programmatic changes only while
                // ignoreNoneUserUpdate is false.
                if (fromUser || !ignoreNoneUserUpdate) {
                    for (EIFormItemListener formItemListener : getListeners()) {
                        formItemListener.onItemValueChanged(getCurrentSeekbarValue());
                    }
                }
            }
        });

    }

    public void setIgnoreNoneUserUpdate(boolean ignoreNoneUserUpdate) {
        this.ignoreNoneUserUpdate = ignoreNoneUserUpdate;
    }

    /**
     * Stores step, min and max, and resets the current value to min only if it falls outside [min,
     * max]. The bar range becomes 0..max - min; for example, min 10 and max 50 give 0..40.
     */
    public void resetMinMaxStep(int min, int max, int step) {
        setStepSeekbarValue(step);
        setMinSeekbarValue(min);
        setMaxSeekbarValue(max);
        if (getCurrentSeekbarValue() < min || getCurrentSeekbarValue() > max) {
            setCurrentSeekbarValue(min);
        }
        this.seekBar.setMax(max - min);
    }

    public SeekBar getWidget() {
        return seekBar;
    }

    public Object getObject() {
        return seekBar;
    }

    /**
     * Raw bar offset from min, not the snapped value.
     */
    public int getProgress() {
        return seekBar.getProgress();
    }

    public void setProgress(int progress) {
        seekBar.setProgress(progress);
    }

    /**
     * Returns an offset from min rather than an absolute value, truncated by integer division to a
     * step multiple. A step of 0 throws ArithmeticException.
     */
    public int getSeekbarSteppedProgress() {
        int currentValue = getCurrentSeekbarValue();
        int minValue = getMinSeekbarValue();
        int stepsValue = getStepSeekbarValue();

        return ((currentValue - minValue) / stepsValue) * stepsValue;
    }

    public int getCurrentSeekbarValue() {
        return currentSeekbarValue;
    }

    public void setCurrentSeekbarValue(int currentSeekbarValue) {
        this.currentSeekbarValue = currentSeekbarValue;
    }

    public int getStepSeekbarValue() {
        return stepSeekbarValue;
    }

    public void setStepSeekbarValue(int stepSeekbarValue) {
        this.stepSeekbarValue = stepSeekbarValue;
    }

    public int getMinSeekbarValue() {
        return minSeekbarValue;
    }

    public void setMinSeekbarValue(int minSeekbarValue) {
        this.minSeekbarValue = minSeekbarValue;
    }

    public int getMaxSeekbarValue() {
        return maxSeekbarValue;
    }

    public void setMaxSeekbarValue(int maxSeekbarValue) {
        this.maxSeekbarValue = maxSeekbarValue;
    }


    @Override
    public boolean isEmpty() {
        // This item never counts as empty.
        return false;
    }

    public void setValueFrom(EIGenericFormItem item) {
        // Expects the Integer progress stored by saveValue. Setting it fires onProgressChanged
        // with fromUser false, so the value and text are recomputed.
        setProgress((Integer) item.getRawRestoreValue());
    }

    public void saveValue() {
        setRawRestoreValue(getWidget().getProgress());
    }

    /**
     * The widget's own error state wins when it implements EIStateErrorInterface.
     */
    public boolean isInError() {
        if (getWidget() instanceof EIStateErrorInterface) {
            return ((EIStateErrorInterface) getWidget()).isInError();
        } else {
            return super.isInError();
        }
    }

    public void setInError(boolean inError) {
        super.setInError(inError);
        if (getWidget() instanceof EIStateErrorInterface) {
            ((EIStateErrorInterface) getWidget()).setInError(inError);
        }
    }

    public Object getValue() {
        // Boxed snapped value, unlike getProgress, which returns the raw offset.
        return currentSeekbarValue;
    }
}
