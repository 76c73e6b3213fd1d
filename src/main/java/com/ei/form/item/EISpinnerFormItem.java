package com.ei.form.item;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ei.views.EIStateErrorInterface;

/**
 * A {@link EIStateErrorInterface} implemented {@link EIWidgetInterface} for managing a {@link Spinner} input with a {@link EIFormItemInterface}
 */
public class EISpinnerFormItem<T> extends EIGenericFormItem implements EIWidgetInterface<Spinner>, EIFormItemEditableInterface {

    protected final Spinner spinner;
    /**
     * When true, the next selection callback is consumed without notifying anyone, then the flag
     * clears itself.
     */
    boolean ignoreNextInput = false;

    /**
     * Instantiates a new EISpinner
     *
     * @param spinner The spinner to handle with this item
     * @param title   The title associated to this item
     */
    public EISpinnerFormItem(Spinner spinner, TextView title, View linearLayout) {
        super(linearLayout, title);
        this.spinner = spinner;

    }

    /**
     * Instantiates a new EISpinner without title
     *
     * @param spinner The spinner to handle with this item
     */
    public EISpinnerFormItem(Spinner spinner, View linearLayout) {
        this(spinner, null, linearLayout);
    }

    public void setIgnoreNextInput(boolean ignoreNextInput) {
        this.ignoreNextInput = ignoreNextInput;
    }

    /**
     * @return {@link #spinner}
     */
    public Spinner getWidget() {
        return spinner;
    }

    /**
     * Retrieves the currently selected item from {@link #spinner}
     *
     * @return The currently selected item
     */
    public T getObject() {
        return (T) spinner.getSelectedItem();
    }

    /**
     * Sets a callback {@link OnItemSelectedListener} when an item from {@link #spinner} is selected
     *
     * @param listener The listener to call
     */
    public void setOnItemSelectedListener(final OnItemSelectedListener<T> listener) {
        setOnItemSelectedListener(listener, false);
    }

    /**
     * Replaces any earlier selection listener on the spinner; passing true skips the next
     * selection, such as the one Android fires when the listener is first attached.
     */
    public void setOnItemSelectedListener(final OnItemSelectedListener<T> listener, boolean ignoreNextInput) {
        this.ignoreNextInput = ignoreNextInput;
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if (EISpinnerFormItem.this.ignoreNextInput) {
                    EISpinnerFormItem.this.ignoreNextInput = false;
                } else {
                    // Form listeners are notified only after the item-specific listener has run.
                    T item = (T) adapterView.getItemAtPosition(position);
                    listener.onItemSelected(item);
                    for (EIFormItemListener formItemListener : getListeners()) {
                        formItemListener.onItemValueChanged(getValue());
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    public void setValueFrom(EIGenericFormItem item) {
        // Restores by position, so the adapter must hold the same items in the same order as when
        // saved; the value must be an Integer.
        getWidget().setSelection((Integer) item.getRawRestoreValue());
    }

    public void saveValue() {
        setRawRestoreValue(getWidget().getSelectedItemPosition());
    }

    @Override
    public boolean isEmpty() {
        // A spinner with no selection or an empty adapter counts as empty.
        return (getObject() == null);
    }

    /**
     * Internal listener for callbacks on items in a {@link Spinner}'s {@link android.widget.SpinnerAdapter}
     *
     * @param <T1> The type of the underlying widget in the {@link android.widget.SpinnerAdapter}
     */
    public interface OnItemSelectedListener<T1> {
        void onItemSelected(T1 selectedItem);
    }

    @Override
    public boolean isInError() {
        if (getWidget() instanceof EIStateErrorInterface) {
            return ((EIStateErrorInterface) getWidget()).isInError();
        } else {
            return super.isInError();
        }
    }

    @Override
    public void setInError(boolean inError) {
        super.setInError(inError);
        if (getWidget() instanceof EIStateErrorInterface) {
            ((EIStateErrorInterface) getWidget()).setInError(inError);
        }
        if (getTitle() instanceof EIStateErrorInterface) {
            ((EIStateErrorInterface) getTitle()).setInError(inError);
        }
    }

    public Object getValue() {
        // Throws NullPointerException when nothing is selected; check isEmpty first.
        return getObject().toString();
    }
}
