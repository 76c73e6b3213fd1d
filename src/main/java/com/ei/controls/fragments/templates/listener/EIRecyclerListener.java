package com.ei.controls.fragments.templates.listener;

import com.ei.adapters.items.RecyclerItem;

import java.util.ArrayList;

/**
 * Pagination callbacks of a recycler adapter.
 */
public interface EIRecyclerListener {

    /**
     * Tells whether more items can be loaded after the given ones; a loading cell is then shown at
     * the end of the list.
     *
     * @param items the items currently displayed
     * @return true if another page can be loaded
     */
    boolean hasMoreItemsToDisplay(ArrayList<RecyclerItem> items);

    /**
     * Called when the end of the list becomes visible; load the next page here.
     */
    void hasReachedEndOfList();
}
