package com.ei.form.item;

import android.view.View;
import android.widget.TextView;

/**
 * A {@link EIWidgetInterface} for managing a {@link TextView} read-only widget with a {@link EIFormItemInterface}
 */
public class EITextViewFormItem extends EIGenericFormItem implements EIWidgetInterface<TextView> {

    protected final TextView textView;

    /**
     * Instantiates a new EITextView
     *  @param textView The TextView to handle with this item
     * @param title    The title associated to this item
     */
    public EITextViewFormItem(TextView title, TextView textView, View linearLayout) {
        super(linearLayout, title);
        this.textView = textView;
    }

    /**
     * Instantiates a new EITextView without title
     *
     * @param textView The TextView to handle with this item
     */
    public EITextViewFormItem(TextView textView, View linearLayout) {
        // Read-only item with no editable state, so restore and save do nothing.
        super(linearLayout, null);
        this.textView = textView;
    }

    /**
     * Retrieves the text associated to this item
     *
     * @return The text associated to {@link #textView}
     */
    public String getText() {
        return textView.getText().toString();
    }

    /**
     * Sets the text associated to this item
     *
     * @param text the text to set
     */
    public void setInputText(String text) {
        textView.setText(text);
    }

    @Override
    public TextView getWidget() {
        return textView;
    }

    @Override
    public Object getObject() {
        // Holds no value, so getObject and getValue are always null and isEmpty is always false.
        return null;
    }

    @Override
    public void setValueFrom(EIGenericFormItem item) {

    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public void saveValue() {

    }

    public Object getValue() {
        return null;
    }
}
