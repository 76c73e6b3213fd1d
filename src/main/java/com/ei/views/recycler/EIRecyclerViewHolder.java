/*
 * A RecyclerView view holder that keeps its item view typed as an EIRecyclerCellView, so binding
 * code gets the cell without a cast.
 */
package com.ei.views.recycler;

import android.support.v7.widget.RecyclerView;

public class EIRecyclerViewHolder extends RecyclerView.ViewHolder {

    private EIRecyclerCellView cellView;

    public EIRecyclerViewHolder(EIRecyclerCellView itemView) {
        super(itemView);
        cellView = itemView;
    }

    public EIRecyclerCellView getCellView() {
        return cellView;
    }
}
