package com.ei.dialogs.listener;

import com.ei.adapters.items.RecyclerItem;
import com.ei.dialogs.EIListDialog;

/**
 * Receives the item chosen in an EIListDialog, then its dismissal.
 */
public interface EIListDialogListener extends EIDialogListener {

    /**
     * Called when an item of the list is clicked, before the dialog is dismissed.
     *
     * @param dialog the dialog
     * @param item the clicked item
     */
    void itemWasSelected(EIListDialog dialog, RecyclerItem item);
}
