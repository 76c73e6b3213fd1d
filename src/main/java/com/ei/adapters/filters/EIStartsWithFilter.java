/*
 * Keeps a list item only when the text of its represented object begins with the query, ignoring
 * case; EIFilter supplies the walk over items and sections and the empty placeholder.
 */
package com.ei.adapters.filters;

import com.ei.adapters.EIListAdapter;
import com.ei.adapters.items.EIListItem;

import java.util.ArrayList;

/**
 * Filters ListItems that start with the given filter
 *
 */
public class EIStartsWithFilter extends EIFilter {

    public EIStartsWithFilter(ArrayList<EIListItem> items, EIListAdapter adapter) {
        super(items, adapter);
    }

    /**
     * Case-insensitive startsWith filtering
     */
    @Override
    protected boolean shouldAddEIListItem(EIListItem listItem, CharSequence charSequence) {
        // With item "Berlin", query "be" matches and "erl" does not; an empty query matches every
        // item because every string starts with "".
        return listItem.getRepresentedObject().toString().toLowerCase().startsWith(charSequence.toString().toLowerCase());
    }
}
