package com.ei.form.item;

import android.view.ViewGroup;

/**
 * A header of a form (title and subtitles). It holds no value: it is never in error, never empty
 * and sends nothing.
 */
public class EIFormHeader extends EIGenericFormItem {

    public EIFormHeader(final ViewGroup headerView) {
        super(headerView);
    }

    @Override
    public Object getObject() {
        return null;
    }

    @Override
    public Object getValue() {
        return null;
    }

    @Override
    public void saveValue() {
        // Nothing to save
    }

    @Override
    public void setValueFrom(final EIGenericFormItem newItem) {
        // Nothing to restore
    }

    @Override
    public boolean isEmpty() {
        // A header is never reported as empty, so an emptiness check never counts it as missing.
        return false;
    }

    @Override
    public boolean isUserEditable() {
        // Not editable, since it holds no value.
        return false;
    }
}
