/*
 * Extends the recycler adapter to keep a list of checked items in step with the Checkable state of
 * every item. Each add or replace first validates the items, then records which are checked, then
 * hands them to the base adapter. An optional select-all item of view type VIEW_TYPE_SELECT_ALL is
 * checked only when every other item is checked. Toggling it checks or unchecks everything.
 */
package com.ei.adapters;

import android.widget.Checkable;

import com.ei.adapters.items.RecyclerItem;
import com.ei.controls.fragments.templates.listener.EIRecyclerAdapterListener;
import com.ei.views.recycler.RecyclerViewType;

import java.util.ArrayList;
import java.util.Collections;

public class EICheckableRecyclerViewAdapter extends EIRecyclerViewAdapter {
    /**
     * Holds the checked items other than the select-all item; getCheckedItems returns this live
     * list.
     */
    private ArrayList<RecyclerItem> checkedItems = new ArrayList<>();
    /**
     * Mirrors every item given to the adapter, including the select-all item.
     */
    private ArrayList<RecyclerItem> checkableItems = new ArrayList<>();
    private RecyclerItem checkAllItem;

    public EICheckableRecyclerViewAdapter(EIRecyclerAdapterListener eiRecyclerAdapterListener) {
        super(eiRecyclerAdapterListener);
    }

    @Override
    public void replaceItems(ArrayList<RecyclerItem> items, boolean notify) {
        // Fresh lists and a null select-all item let init pick the select-all item again from the
        // new items.
        checkedItems = new ArrayList<>();
        checkableItems = new ArrayList<>(items);
        checkAllItem = null;

        // Throws before the base adapter gets the items if one is not Checkable or a second
        // select-all item appears.
        init();
        fillCheckedItems(items);

        super.replaceItems(items, notify);
    }

    @Override
    public void addItems(ArrayList<RecyclerItem> items) {
        checkableItems.addAll(items);

        init();
        fillCheckedItems(items);

        super.addItems(items);
    }

    @Override
    public void addItem(RecyclerItem item) {
        checkableItems.add(item);

        init();
        // Wrapped in a list so the same checked-state logic as addItems applies.
        fillCheckedItems(new ArrayList<>(Collections.singletonList(item)));

        super.addItem(item);
    }

    @Override
    public void clearItems() {
        checkableItems.clear();
        checkedItems.clear();
        checkAllItem = null;

        super.clearItems();
    }

    @Override
    public void removeItem(RecyclerItem item) {
        checkableItems.remove(item);
        checkedItems.remove(item);

        // Removing the select-all item leaves the remaining items' check states unchanged.
        if (item.getViewType() == RecyclerViewType.VIEW_TYPE_SELECT_ALL) {
            checkAllItem = null;
        }

        super.removeItem(item);
    }

    private void init() {
        for (RecyclerItem checkable : checkableItems) {
            // The first item of view type VIEW_TYPE_SELECT_ALL becomes the select-all item; a second such item
            // throws.
            if (checkable.getViewType() == RecyclerViewType.VIEW_TYPE_SELECT_ALL && checkAllItem == null) {
                checkAllItem = checkable;
            } else if (checkable.getViewType() == RecyclerViewType.VIEW_TYPE_SELECT_ALL && checkable != checkAllItem) {
                throw new IllegalArgumentException("The list can contain only one item with viewType VIEW_TYPE_SELECT_ALL.");
            }

            if (!(checkable instanceof Checkable)) {
                throw new IllegalArgumentException("RecyclerItems in your checkable list need to implement Checkable.");
            }
        }
    }

    /**
     * If the select-all item is already checked, every item is forced checked. Otherwise each new
     * item's own state is recorded and the select-all state is recomputed.
     */
    private void fillCheckedItems(ArrayList<RecyclerItem> items) {
        if (shouldCheckAllItems()) {
            setCheckedAllItems(true);
        } else {
            for (RecyclerItem item : items) {
                updateCheckedItems(item);
            }

            handleCheckAllItemState(true);
        }
    }

    /**
     * Keeps checkedItems in step with the item's current checked state.
     */
    private void updateCheckedItems(RecyclerItem item) {
        if (((Checkable) item).isChecked()) {
            checkedItems.add(item);
        } else {
            checkedItems.remove(item);
        }
    }

    public void toggleSelection(RecyclerItem item, int position) {
        Checkable checkable = (Checkable) item;
        checkable.toggle();

        updateCheckedItems(item);

        // With a select-all item present, its row may change too, so the whole list is refreshed;
        // otherwise only the toggled row is.
        if (hasCheckAllItem()) {
            handleCheckAllItemState(checkable.isChecked());
            notifyDataSetChanged();
        } else {
            notifyItemChanged(position);
        }
    }

    public void toggleAll(RecyclerItem selectAllItem) {
        Checkable checkable = (Checkable) selectAllItem;
        checkable.toggle();
        setCheckedAllItems(checkable.isChecked());
        notifyDataSetChanged();
    }

    /**
     * Checks the select-all item only if the flag is true and every other item is checked. For
     * example, with 4 items in total (select-all plus 3) and 3 checked, 4 == 3 + 1 gives checked;
     * with 2 checked, 4 ≠ 3 leaves it unchecked.
     */
    private void handleCheckAllItemState(boolean checked) {
        if (hasCheckAllItem()) {
            ((Checkable) checkAllItem).setChecked(checked && (checkableItems.size() == (getCheckedItemsCount() + 1)));
        }
    }

    /**
     * Sets every item, select-all included, to the given state, but adds only the non-select-all
     * items to checkedItems, so unchecking leaves the list empty.
     */
    private void setCheckedAllItems(boolean checked) {
        checkedItems.clear();
        for (RecyclerItem item : checkableItems) {
            ((Checkable) item).setChecked(checked);
            if (checked && item.getViewType() != RecyclerViewType.VIEW_TYPE_SELECT_ALL) {
                checkedItems.add(item);
            }
        }
    }

    private boolean shouldCheckAllItems() {
        if (!hasCheckAllItem()) {
            return false;
        }

        // Callers use this to treat a checked select-all item as meaning that every item is
        // checked.
        return ((Checkable) checkAllItem).isChecked();
    }

    private boolean hasCheckAllItem() {
        return checkAllItem != null;
    }

    public ArrayList<RecyclerItem> getCheckedItems() {
        return checkedItems;
    }

    public int getCheckedItemsCount() {
        return checkedItems.size();
    }
}
