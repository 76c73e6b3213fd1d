package com.ei.controls.fragments.templates.listener;

import com.ei.adapters.items.RecyclerItem;
import com.ei.views.recycler.EIRecyclerCellView;
import com.ei.views.recycler.EIRecyclerViewHolder;

/**
 * Supplies the cells of a recycler adapter and receives the clicks on them.
 */
public interface EIRecyclerAdapterListener {

    /**
     * Builds the cell view for the given view type.
     *
     * @param viewType the view type of the item, as returned by RecyclerItem.getViewType()
     * @return a new cell view
     */
    EIRecyclerCellView getCellViewInternal(int viewType);

    /**
     * Called when a clickable item is clicked.
     *
     * @param item the object represented by the item
     * @param holder the holder of the clicked cell
     * @param recyclerItem the clicked item
     */
    void onItemClickInternal(Object item, EIRecyclerViewHolder holder, RecyclerItem recyclerItem);
}
