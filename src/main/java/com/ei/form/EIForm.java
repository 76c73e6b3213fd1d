package com.ei.form;

import com.ei.form.error.EIFormError;
import com.ei.form.item.EIGenericFormItem;
import com.ei.utils.Log;

import java.util.ArrayList;

/**
 * This class is meant to contain all EIFormItems for a Form.
 * It is a "helper" in order to display wide form and check if form is valid.
 */

public class EIForm {

    private ArrayList<EIGenericFormItem> items = new ArrayList<>();

    //<editor-fold desc="Properties">
    public ArrayList<EIGenericFormItem> getItems() {
        return items;
    }

    public void setItems(final ArrayList<EIGenericFormItem> items) {
        this.items = items;
    }
    //</editor-fold>

    /**
     * Allows us to use the method easier : we do not have to add to array list and then retrieve
     * the item to modify it for example.
     * Basically we just add the item to the list AND return the item.
     *
     * @param item item to be added
     * @param <T>  the item type
     * @return same item
     */
    public <T extends EIGenericFormItem> T addItem(final T item) {
        this.items.add(item);
        return item;
    }

    /**
     * This method checks if all items of the form have their requirements fulfilled.
     *
     * @param errors An initialized list in which errors are stored.
     * @return true if all requirements are met for all items. False otherwise
     */
    public boolean isValid(final ArrayList<EIFormError> errors) {
        // A null list is only logged; validation still runs and will throw as soon as an item with
        // a failing requirement tries to add its error.
        if (errors == null) {
            Log.e("Validating form with NP on errors. Please use isValid(errors) with an initialized arraylist.");
        }

        boolean valid = true;
        // Every item is checked, with no early exit, so errors are gathered for all invalid items
        // and not just the first. An empty form is valid.
        for (EIGenericFormItem item : items) {
            if (!item.isValid(errors)) {
                valid = false;
            }
        }
        return valid;
    }
}
