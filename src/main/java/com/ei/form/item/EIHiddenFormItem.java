/*
 * Form item with no layout or title that holds a String; getObject and getValue both return it, so
 * requirements and request parameters see the same text.
 */
package com.ei.form.item;

/**
 * This Class is a Hidden Form Item
 */

public class EIHiddenFormItem extends EIGenericFormItem {

    private String hiddenValue;

    public EIHiddenFormItem(final String hiddenValue) {
        super(null, null);
        this.hiddenValue = hiddenValue;
    }

    //<editor-fold desc="Properties">
    @Override
    public Object getObject() {
        return getHiddenValue();
    }
    //</editor-fold>

    @Override
    public void setValueFrom(final EIGenericFormItem toBeSavedFormItem) {
        // Copies the other item's getValue() as text; String.valueOf turns a null value into
        // "null", not into a null field.
        setHiddenValue(String.valueOf(toBeSavedFormItem.getValue()));
    }

    @Override
    public void saveValue() {
        setRawRestoreValue(getHiddenValue());
    }

    @Override
    public boolean isEmpty() {
        // Text of only whitespace counts as empty, e.g. " " trims to length 0.
        return getHiddenValue().trim().length() == 0;
    }

    @Override
    public void setInError(final boolean inError) {
        super.setInError(inError);
    }

    @Override
    public boolean isInError() {
        return super.isInError();
    }

    @Override
    public Object getValue() {
        return getHiddenValue();
    }

    //<editor-fold desc="Getters & Setters">

    public String getHiddenValue() {
        return this.hiddenValue;
    }

    public void setHiddenValue(final String hiddenValue) {
        this.hiddenValue = hiddenValue;
    }
    //</editor-fold>
}
