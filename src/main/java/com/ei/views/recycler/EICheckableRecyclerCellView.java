/*
 * A recycler cell that, while selection is enabled, requires its item to implement Checkable,
 * keeps the adapter listener from the latest fill, and shows the item's checked state through an
 * overridable hook before the base class binds the item. triggerCellViewClick forwards a click to
 * that stored listener with the current object, holder and item.
 */
package com.ei.views.recycler;

import android.content.Context;
import android.widget.Checkable;

import com.ei.adapters.items.RecyclerItem;
import com.ei.controls.fragments.templates.listener.EIRecyclerAdapterListener;

public abstract class EICheckableRecyclerCellView extends EIRecyclerCellView {

    /**
     * Set only in fillWithItem when selection is enabled and the item is Checkable; null before
     * the first such fill.
     */
    private EIRecyclerAdapterListener adapterListener;

    public EICheckableRecyclerCellView(Context context) {
        super(context);
    }

    public EICheckableRecyclerCellView(Context context, int layoutResID) {
        super(context, layoutResID);
    }

    @Override
    public void fillWithItem(RecyclerItem item, RecyclerItem previousItem, RecyclerItem nextItem, EIRecyclerViewHolder holder, EIRecyclerAdapterListener adapterListener) {
        if (isSelectionEnabled()) {
            if (item instanceof Checkable) {
                this.adapterListener = adapterListener;
                updateCheckedStateCellView(((Checkable) item).isChecked());
            } else {
                // A non-Checkable item throws before the base fill runs, so the cell stays bound
                // to its previous item.
                throw new IllegalArgumentException("RecyclerItem in your checkable list need to implement Checkable.");
            }
        }
        super.fillWithItem(item, previousItem, nextItem, holder, adapterListener);
    }

    /**
     * Empty by default for subclasses to show the checked state; it runs before
     * super.fillWithItem, so the current object and item still belong to the previous fill.
     */
    protected void updateCheckedStateCellView(boolean checked) {

    }

    public void triggerCellViewClick() {
        // Uses the listener stored by fillWithItem, so a fill with selection enabled has to come
        // first.
        if (isSelectionEnabled())
            this.adapterListener.onItemClickInternal(getCurrentObject(), getCurrentHolder(), getCurrentItem());
    }

    /**
     * A subclass returning false skips the Checkable requirement and makes triggerCellViewClick do
     * nothing.
     */
    protected boolean isSelectionEnabled() {
        return true;
    }
}
