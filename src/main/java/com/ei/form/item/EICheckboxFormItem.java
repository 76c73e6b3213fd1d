/*
 * Form item wrapping a CheckBox: each check change is forwarded to every registered item listener
 * as a Boolean, saveValue stores the checked state as the restore value, and setValueFrom reads
 * that state back from another item. Error state is kept on the CheckBox itself when it implements
 * EIStateErrorInterface, otherwise on the base flag.
 */
package com.ei.form.item;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.ei.views.EIStateErrorInterface;

public class EICheckboxFormItem extends EIGenericFormItem implements EIWidgetInterface<CheckBox>, EIFormItemEditableInterface {

    private final CheckBox checkbox;

    public EICheckboxFormItem(final CheckBox checkbox, final View layout) {
        super(layout, null);
        this.checkbox = checkbox;
        // Registered once here, but the listener list is read at each change, so listeners added
        // later are still notified.
        this.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                for (EIFormItemListener listener : getListeners()) {
                    listener.onItemValueChanged(isChecked);
                }
            }
        });
    }

    @Override
    public Object getObject() {
        return checkbox;
    }

    public Boolean isChecked() {
        return this.checkbox.isChecked();
    }

    @Override
    public CheckBox getWidget() {
        return this.checkbox;
    }

    @Override
    public void setValueFrom(final EIGenericFormItem newItem) {
        // Expects the other item's restore value to be the Boolean stored by saveValue; null
        // cannot unbox into setChecked.
        getWidget().setChecked((Boolean) newItem.getRawRestoreValue());
    }

    @Override
    public void saveValue() {
        setRawRestoreValue(isChecked());
    }

    @Override
    public void setInError(final boolean inError) {
        super.setInError(inError);
        if (getWidget() instanceof EIStateErrorInterface) {
            // We propagate the state to the field
            ((EIStateErrorInterface) getWidget()).setInError(inError);
        }
    }

    @Override
    public boolean isInError() {
        if (getWidget() instanceof EIStateErrorInterface) {
            // We return the state of the field
            return ((EIStateErrorInterface) getWidget()).isInError();
        } else {
            return super.isInError();
        }
    }

    @Override
    public Object getValue() {
        return this.getWidget().isChecked();
    }

    @Override
    public boolean isEmpty() {
        // Always false, so an unchecked box still counts as a value.
        return false;
    }
}
