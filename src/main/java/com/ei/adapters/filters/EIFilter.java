package com.ei.adapters.filters;

import android.widget.Filter;

import com.ei.adapters.EIListAdapter;
import com.ei.adapters.items.EIListItem;
import com.ei.adapters.items.EIListViewType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

/**
 * Basic implementation of a filter that takes a ArrayList<EIListItem> as input and filters it according to the performFiltering method
 *
 */
public abstract class EIFilter extends android.widget.Filter {

    private ArrayList<EIListItem> items;
    private final EIListAdapter adapter;
    private CharSequence lastCharsequence = "";

    public EIFilter(ArrayList<EIListItem> items, EIListAdapter adapter) {
        // The list is cloned so changes to the caller's list don't alter what this filter works
        // on. Only the list is copied; the items are shared.
        this.items = (ArrayList<EIListItem>)items.clone();
        this.adapter = adapter;
    }
    
    /**
     * Adds a set of items to the filter
     */
    public void addItems(ArrayList<? extends EIListItem> aItems) {
    	// The grown list is a new one, so a filtering running on the worker thread keeps walking
    	// the old list. The re-filter after it applies the last query to the grown list.
    	ArrayList<EIListItem> grown = (ArrayList<EIListItem>) this.items.clone();
    	grown.addAll(aItems);
    	this.items = grown;
        filter(this.lastCharsequence);
    }


    /**
     * Adds one item to the list
     */
    public void addItem(EIListItem aEIListItem) {
        // As a set of one, so the list grows into a new one and is filtered again with the last query.
        addItems(new ArrayList<>(Collections.singletonList(aEIListItem)));
    }


    /**
     * Sets the items of this filter. Takes a copy of the given list and reapplies the last filter.
     */
    public void setItems(ArrayList<EIListItem> aItems) {
        // Replaces the whole source list with a copy, then reapplies the last query.
        this.items = (ArrayList<EIListItem>)aItems.clone();
        filter(this.lastCharsequence);
    }

    /**
     * Determines which items are filterable.
     */
    protected boolean isListItemFilterable(EIListItem eiListItem) {
        // The set is rebuilt on every call, once per item per filtering. Only VIEW_TYPE_1 to
        // VIEW_TYPE_9 are matched against the query. Every other non-section type is kept as it
        // is.
        HashSet<EIListViewType> filterableViewType = new HashSet<EIListViewType>();
        filterableViewType.add(EIListViewType.VIEW_TYPE_1);
        filterableViewType.add(EIListViewType.VIEW_TYPE_2);
        filterableViewType.add(EIListViewType.VIEW_TYPE_3);
        filterableViewType.add(EIListViewType.VIEW_TYPE_4);
        filterableViewType.add(EIListViewType.VIEW_TYPE_5);
        filterableViewType.add(EIListViewType.VIEW_TYPE_6);
        filterableViewType.add(EIListViewType.VIEW_TYPE_7);
        filterableViewType.add(EIListViewType.VIEW_TYPE_8);
        filterableViewType.add(EIListViewType.VIEW_TYPE_9);
        return filterableViewType.contains(eiListItem.getViewType());
    }


    /**
     * Performs the filtering. Sections are only kept if at least one of their items matches;
     * an empty item is added if no filterable item matches.
     */
    @Override
    protected FilterResults performFiltering(CharSequence charSequence) {
        FilterResults results = new FilterResults();


        ArrayList<EIListItem> filteredArray = new ArrayList<EIListItem>();
        EIListItem currentSection = null;
        boolean hasMatch = false;
        for (EIListItem listItem : this.items) {
            // A section is held back, not added straight away. It is added only just before its
            // first matching item.
            if (EIListViewType.VIEW_TYPE_SECTION.equals(listItem.getViewType())) {
                currentSection = listItem;
            } else {

                // Items that aren't filterable pass through whatever the query is. They also don't
                // count toward the empty check below.
                if(!isListItemFilterable(listItem)) {
                    filteredArray.add(listItem);

                } else if (shouldAddEIListItem(listItem, charSequence)) {
                    // After the pending section is added it is cleared to null, so each section
                    // appears at most once. Later matches under it don't add it again.
                    if (currentSection != null) {
                        filteredArray.add(currentSection);
                    }
                    hasMatch = true;
                    filteredArray.add(listItem);
                    currentSection = null;
                }
            }
        }

        // Fires when no filterable item matched, even if non-filterable items were kept.
        if(!hasMatch) {
            filteredArray.add(new EIListItem(EIListViewType.VIEW_TYPE_EMPTY, null, false));
        }

        results.count = filteredArray.size();
        results.values = filteredArray;

        // The query is stored so addItem, addItems and setItems can reapply it.
        this.lastCharsequence = charSequence;

        return results;
    }

    /**
     * Updates the list of the adapter
     */
    @Override
    @SuppressWarnings("unchecked")
    protected void publishResults(CharSequence charSequence, FilterResults results) {

        // Holds the adapter's lock so the list swap doesn't overlap other code that synchronizes
        // on it. The "IgnoreFilter" setter is used so that publishing doesn't start another
        // filtering round.
        synchronized (adapter.lock) {
            this.adapter.setItemsAndIgnoreFilter((ArrayList<EIListItem>) results.values);
        }
    }
    
    /**
     * Defines how to filter the items. Mostly implemented by subclasses
     */
    protected abstract boolean shouldAddEIListItem(EIListItem aEIListItem, CharSequence charSequence);

}
