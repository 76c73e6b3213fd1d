package com.ei.form.item;

import android.view.View;
import android.widget.Button;

import com.ei.views.EIStateErrorInterface;

/**
 * This Class wraps a Button widget.
 *
 */

public class EIButtonFormItem extends EIGenericFormItem implements EIWidgetInterface<Button> {

    protected final Button button;

    public EIButtonFormItem(final Button button, final View layout) {
        // A button has no title, so null is passed.
        super(layout, null);
        this.button = button;
    }

    public String getText() {
        return this.button.getText().toString();
    }

    public void setButtonText(final String s) {
        button.setText(s);
    }

    @Override
    public Button getWidget() {
        return button;
    }

    public void setOnClickListener(final View.OnClickListener l) {
        button.setOnClickListener(l);
    }


    /**
     * Sets the item's inError
     *
     * @param inError true is item is in error
     */
    public void setInError(final boolean inError) {
        super.setInError(inError);
        // The flag is kept both in the base class and in the widget when the widget can show an
        // error state. isInError then reads the widget, so the two must stay in step.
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
    public Object getObject() {
        // A button holds no value, so the object, the value and emptiness are fixed. Any
        // requirement attached here is checked against null.
        return null;
    }

    @Override
    public void setValueFrom(final EIGenericFormItem newItem) {
        //Not implemented
    }

    @Override
    public void saveValue() {
        //Not implemented
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public Object getValue() {
        return null;
    }
}
