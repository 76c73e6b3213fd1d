/*
 * Form item wrapping an EIRadioGroup and an optional title. Selection is read from the group:
 * getObject returns the selected item, getValue its toString() text, and saveValue and
 * setValueFrom move the selected position between items. A selection listener, once set, receives
 * the item cast to T, and then every item listener is notified with the text value. Error state is
 * pushed to the group and title when they implement EIStateErrorInterface.
 */
package com.ei.form.item;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ei.views.EIRadioGroup;
import com.ei.views.EIStateErrorInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * This class wraps an EIRadioGroup widget and an optional title field.
 */

public class EIRadioGroupFormItem<T> extends EIGenericFormItem implements EIWidgetInterface<RadioGroup>, EIFormItemEditableInterface {

    protected final EIRadioGroup eiRadioGroup;
    protected final List<RadioButton> radioButtonsList = new ArrayList<>();

    public EIRadioGroupFormItem(final EIRadioGroup eiRadioGroup, final TextView title, final View layout) {
        super(layout, title);
        this.eiRadioGroup = eiRadioGroup;
    }

    public interface OnItemSelectedListener<T> {
        void onItemSelected(final T selectedValue);
    }

    @Override
    public EIRadioGroup getWidget() {
        return eiRadioGroup;
    }

    @Override
    public Object getObject() {
        return this.eiRadioGroup.getSelectedItem();
    }

    public void setOnItemSelectedListener(final OnItemSelectedListener<T> l) {
        // A null listener registers nothing, so item listeners then get no selection notifications
        // through this method.
        if (l != null) {
            eiRadioGroup.addOnItemSelectedListener(new EIRadioGroup.OnItemSelectedListener() {
                @Override
                public void onItemSelected(final Object selected) {
                    // Unchecked cast: the group hands over an Object, so an item of a type other
                    // than T only fails where the listener uses it.
                    l.onItemSelected((T) selected);
                    for (EIFormItemListener listener : getListeners()) {
                        listener.onItemValueChanged(getValue());
                    }
                }
            });
        }
    }

    @Override
    public void setValueFrom(final EIGenericFormItem newItem) {
        // Expects the other item's restore value to be the Integer position stored by saveValue.
        this.getWidget().setSelection((Integer) newItem.getRawRestoreValue());
    }

    @Override
    public void saveValue() {
        setRawRestoreValue(getWidget().getSelectedItemPosition());
    }

    @Override
    public boolean isEmpty() {
        return getObject() == null;
    }

    @Override
    public void setInError(final boolean inError) {
        super.setInError(inError);
        if (getWidget() instanceof EIStateErrorInterface) {
            // We propagate the state to the field
            ((EIStateErrorInterface) getWidget()).setInError(inError);
        }
        if (getTitle() instanceof EIStateErrorInterface) {
            // We propagate the state to the title
            ((EIStateErrorInterface) getTitle()).setInError(inError);
        }
    }

    @Override
    public boolean isInError() {
        // When the group implements EIStateErrorInterface its state wins over the base flag, which
        // setInError still keeps in step.
        if (getWidget() instanceof EIStateErrorInterface) {
            // We return the state of the field
            return ((EIStateErrorInterface) getWidget()).isInError();
        } else {
            return super.isInError();
        }
    }

    @Override
    public Object getValue() {
        final Object selectedItem = this.getWidget().getSelectedItem();
        return selectedItem != null ? selectedItem.toString() : null;
    }
}
