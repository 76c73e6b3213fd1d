/*
 * A RelativeLayout base for recycler cells: fillWithItem stores the item, its represented object
 * and the holder, lets the subclass bind through fillWithObject, then installs one of two cached
 * click handlers on the layout. setOnClickListener is overridden to only record a caller's
 * listener, which both handlers try first; clickable items otherwise fall back to the adapter
 * listener, and non-clickable ones do nothing. Content is inflated into the layout from a
 * resource, either at construction or later through setContentView.
 */
package com.ei.views.recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.ei.adapters.items.RecyclerItem;
import com.ei.controls.fragments.templates.listener.EIRecyclerAdapterListener;

public abstract class EIRecyclerCellView extends RelativeLayout {

    private Object currentObject;
    private View.OnClickListener cellClickListener;
    /**
     * Built once on the first clickable fill and then reused, so it keeps the adapter listener
     * captured on that first fill even if later fills pass a different one.
     */
    private View.OnClickListener fragmentClickListener;
    /**
     * Built once on the first non-clickable fill; it only forwards to cellClickListener.
     */
    private View.OnClickListener internalCellClickListener;
    private RecyclerItem currentItem;
    private EIRecyclerViewHolder currentHolder;

    public EIRecyclerCellView(Context context, int layoutResID) {
        super(context);
        setContentView(layoutResID);
    }

    public EIRecyclerCellView(Context context) {
        super(context);
    }

    public void setContentView(int layoutResID) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Passing this as the root attaches the inflated views directly as children of the cell.
        inflater.inflate(layoutResID, this);
    }

    public Object getCurrentObject() {
        return currentObject;
    }

    public void setCurrentObject(Object currentObject) {
        this.currentObject = currentObject;
    }

    public void fillWithItem(final RecyclerItem item, RecyclerItem previousItem, RecyclerItem nextItem, EIRecyclerViewHolder holder, final EIRecyclerAdapterListener adapterListener) {
        setCurrentObject(item.getRepresentedObject());
        setCurrentHolder(holder);
        setCurrentItem(item);
        // The current fields are set before this call, so a subclass can already read them while
        // binding.
        fillWithObject(item.getRepresentedObject(), item);

        // use to override default behaviour: global cell touch listener
        if (item.isClickable()) {
            if (fragmentClickListener == null) {
                fragmentClickListener = new View.OnClickListener() {
                    public void onClick(View view) {
                        if (EIRecyclerCellView.this.cellClickListener != null) {
                            EIRecyclerCellView.this.cellClickListener.onClick(view);
                        } else {
                            // Reads the current fields at click time, so it reports the item from
                            // the latest fill, not the one bound when the handler was built.
                            adapterListener.onItemClickInternal(getCurrentObject(), getCurrentHolder(), getCurrentItem());
                        }
                    }
                };
            }
            // super is required because this class's own setOnClickListener only stores the
            // listener and never registers it.
            super.setOnClickListener(fragmentClickListener);

        } else { // use to override default behaviour: global cell touch listener
            if (internalCellClickListener == null) {
                internalCellClickListener = new View.OnClickListener() {
                    public void onClick(View view) {
                        if (EIRecyclerCellView.this.cellClickListener != null) {
                            EIRecyclerCellView.this.cellClickListener.onClick(view);
                        }
                    }
                };
            }
            // A non-clickable item still gets a handler, so a caller's listener fires on every
            // item.
            super.setOnClickListener(internalCellClickListener);
        }
    }

    public abstract void fillWithObject(Object object, RecyclerItem recyclerItem);

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        //this will allow user to override behaviour: set his own click listener
        cellClickListener = listener;
    }

    public RecyclerItem getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(RecyclerItem currentItem) {
        this.currentItem = currentItem;
    }

    public EIRecyclerViewHolder getCurrentHolder() {
        return currentHolder;
    }

    public void setCurrentHolder(EIRecyclerViewHolder currentHolder) {
        this.currentHolder = currentHolder;
    }
}
