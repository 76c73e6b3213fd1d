package com.ei.controls.fragments.templates.listener;

import com.ei.adapters.items.EIListItem;

import java.util.ArrayList;

/**
 * Pagination callbacks of a list adapter.
 */
public interface EIListListener {

    /**
     * Tells whether more items can be loaded after the given ones; a loading cell is then shown at
     * the end of the list.
     *
     * @param newItems the items currently displayed
     * @return true if another page can be loaded
     */
    boolean hasMoreItemsToDisplay(ArrayList<EIListItem> newItems);

    /**
     * Called when the end of the list becomes visible; load the next page here.
     */
    void hasReachedEndOfList();
}
