/*
 * Keeps a list item when the text of its represented object contains the query anywhere, ignoring
 * case; EIFilter does the copying, section grouping and publishing and calls this test only for
 * filterable view types.
 */
package com.ei.adapters.filters;

import com.ei.adapters.EIListAdapter;
import com.ei.adapters.items.EIListItem;

import java.util.ArrayList;

/**
 * Filters ListItems that contain the given filter
 *
 */
public class EIContainsFilter extends EIFilter {

    public EIContainsFilter(ArrayList<EIListItem> items, EIListAdapter adapter) {
        super(items, adapter);
    }

    /**
     * Case-insensitive contains filtering
     */
    @Override
    protected boolean shouldAddEIListItem(EIListItem listItem, CharSequence filterChars) {
        // Both sides are lowercased, so item "Berlin" and query "ERL" compare "berlin" with "erl"
        // and match, and an empty query matches every item.
        return listItem.getRepresentedObject().toString().toLowerCase().contains(filterChars.toString().toLowerCase());
    }
}
