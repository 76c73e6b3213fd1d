package com.ei.adapters.items;

import java.util.ArrayList;

/**
 * Clickable list item, usually a section header, whose child items are inserted below it or
 * removed from the list each time it is clicked. It starts collapsed: only the item itself is put
 * in the list.
 */
public class EICollapsibleListItem extends EIListItem {

    private final ArrayList<EIListItem> items = new ArrayList<EIListItem>();
    private boolean collapsed = true;

    /**
     * @param viewType          view type of the item itself
     * @param representedObject object shown by the item; it identifies the item in the list
     * @param items             child items shown while the item is expanded
     */
    public EICollapsibleListItem(EIListViewType viewType, Object representedObject, ArrayList<? extends EIListItem> items) {
        // Always clickable, since a click is what inserts or removes the child items.
        super(viewType, representedObject, true);
        // A null list gives an item with no children. The elements are copied into this item's own
        // list, so later changes to the caller's list do not reach it.
        if (items != null) {
            this.items.addAll(items);
        }
    }

    /**
     * @return the child items
     */
    public ArrayList<EIListItem> getItems() {
        // This is the live list: adding or removing through it changes the item's children.
        return items;
    }

    /**
     * @return true while the child items are not in the list
     */
    public boolean isCollapsed() {
        return collapsed;
    }

    /**
     * @param collapsed true if the child items are not in the list
     */
    public void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
    }
}
