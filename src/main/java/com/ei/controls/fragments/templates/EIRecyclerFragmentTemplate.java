package com.ei.controls.fragments.templates;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ei.R;
import com.ei.adapters.EIRecyclerViewAdapter;
import com.ei.adapters.items.RecyclerItem;
import com.ei.controls.common.EICommonInterface;
import com.ei.controls.fragments.EIFragment;
import com.ei.controls.fragments.common.EIFragmentCommonInterface;
import com.ei.controls.fragments.templates.listener.EIRecyclerAdapterListener;
import com.ei.controls.fragments.templates.listener.EIRecyclerListener;
import com.ei.utils.Log;
import com.ei.views.recycler.EIRecyclerCellView;
import com.ei.views.recycler.EIRecyclerViewHolder;
import com.ei.views.recycler.RecyclerViewType;

import java.util.ArrayList;

/**
 * Class responsible to display a list of cells.
 * A cell is a representation of a data in the list.
 * The cell views are found using 'getCellView'.
 */
public abstract class EIRecyclerFragmentTemplate extends EIFragment implements EICommonInterface, EIFragmentCommonInterface, EIRecyclerAdapterListener {

    /**
     * Notifies the recycler view that there is no empty view to update.
     */
    public static final int NO_EMPTY_ID = 0;

    private RecyclerView recyclerView;
    protected EIRecyclerViewAdapter adapter;
    private View emptyView;
    private SeparatorPolicy defaultSeparatorPolicy;
    private SeparatorPolicy sectionSeparatorPolicy;
    /**
     * Number of section items in the list; while it is positive the section separator policy is
     * used.
     */
    private int sectionCount = 0;

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * @return the layout for the main view.
     */
    public int getRecyclerLayout() {
        return R.layout.lisa_recycler_layout;
    }

    protected int getRecyclerViewId() {
        return R.id.recycler_view;
    }

    /**
     * It is responsible to create the view for this fragment.
     *
     * @param inflater  the inflater used to inflate the view.
     * @param container the parent where the view will be added.
     * @return the created view
     */
    @Override
    public View onCreateMainView(final LayoutInflater inflater, final ViewGroup container) {
        View view = inflater.inflate(getRecyclerLayout(), container, false);
        recyclerView = (RecyclerView) view.findViewById(getRecyclerViewId());
        recyclerView.setLayoutManager(getLayoutManager());
        EIRecyclerViewAdapter eiRecyclerViewAdapter = getRecyclerAdapter();
        recyclerView.setAdapter(eiRecyclerViewAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Forwarded to the adapter, for example so it can react to scrolling near
                // pagination.
                getRecyclerAdapter().onScrolled(recyclerView, dx, dy);
            }
        });
        // Subclasses are notified only after the layout manager, adapter and scroll listener are
        // set.
        onAdapterSet();

        if (getEmptyViewId() != NO_EMPTY_ID) {
            emptyView = view.findViewById(getEmptyViewId());
            updateEmptyView();
        }

        return view;
    }

    public EIRecyclerViewAdapter getRecyclerAdapter() {
        if (adapter == null) {
            // Created lazily and kept for the fragment's life, so the adapter and its items
            // survive view recreation. hasStableIds is read only once.
            adapter = new EIRecyclerViewAdapter(this);
            adapter.setHasStableIds(hasStableIds());
        }

        return adapter;
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return new LinearLayoutManager(getEIResourcesContext());
    }

    /**
     * Returns the cell view.
     * (You should override getCellView)
     *
     * @param viewType the view type of the item.
     * @return the configured cell's view for the given view type.
     */
    @Override
    public EIRecyclerCellView getCellViewInternal(int viewType) {
        return getCellView(viewType);
    }

    @Override
    public void onItemClickInternal(Object item, EIRecyclerViewHolder eiRecyclerViewHolder, RecyclerItem recyclerItem) {
        if (eiRecyclerViewHolder.getItemViewType() == RecyclerViewType.VIEW_TYPE_LOADING_ERROR) {
            getRecyclerAdapter().refreshPagination();
        }

        onItemClick(item, eiRecyclerViewHolder, recyclerItem);
    }

    /**
     * Clears the list of items and notify the adapter about the item removal.
     */
    public void clearItems() {
        try {
            getRecyclerAdapter().clearItems();
            sectionCount = 0;
            // The count is reset before the policy is recomputed, so an empty list falls back to
            // the default policy.
            updateSeparatorPolicy(null, null, null);
        } catch (Exception e) {
            Log.e("Unable to add items.");
        }

        updateEmptyView();
    }

    /**
     * Replaces the existing list of items and notify the adapter about the item replacement.
     *
     * @param items the list of items to show. If <code>null</code>, the list is cleared.
     */
    public void replaceItems(ArrayList<RecyclerItem> items) {
        replaceItems(items, true);
    }

    /**
     * Replaces the existing list of items and notify or not the adapter about the replacement.
     *
     * @param items        the list of items to show. If <code>null</code>, the list is cleared.
     * @param notifyAdapter notifies the adapter or not.
     */
    public void replaceItems(ArrayList<RecyclerItem> items, boolean notifyAdapter) {
        if (items == null) {
            clearItems();
            // Unlike the other branch, this one does not notify through notifyAdapter; clearItems
            // always goes through the adapter's clear.
            sectionCount = 0;
        } else {
            try {
                getRecyclerAdapter().replaceItems(items, notifyAdapter);
                // Reset before counting, because updateSeparatorPolicy only adds the sections
                // found in the new list.
                sectionCount = 0;
                updateSeparatorPolicy(null, null, items);
            } catch (Exception e) {
                Log.e("Unable to replace items");
                Log.e(e);
            }

            updateEmptyView();
        }
    }

    /**
     * Add the list of items and notify the adapter about the item addition.
     *
     * @param items the list of items to append.
     */
    public void addItems(ArrayList<RecyclerItem> items) {
        try {
            getRecyclerAdapter().addItems(items);
            // Sections in the appended items are added to the existing count.
            updateSeparatorPolicy(null, null, items);
        } catch (Exception e) {
            Log.e("Unable to add items.");
            Log.e(e);
        }

        updateEmptyView();
    }

    /**
     * Add an item to the list and notify the adapter about the item addition.
     *
     * @param item the item to append.
     */
    public void addItem(RecyclerItem item) {
        try {
            getRecyclerAdapter().addItem(item);
            updateSeparatorPolicy(item, null, null);
        } catch (Exception e) {
            Log.e("Unable to add items.");
            Log.e(e);
        }

        updateEmptyView();
    }

    /**
     * Remove an item to the list and notify the adapter about the item removal.
     *
     * @param item the item to remove.
     */
    public void removeItem(RecyclerItem item) {
        try {
            getRecyclerAdapter().removeItem(item);
            updateSeparatorPolicy(null, item, null);
        } catch (Exception e) {
            Log.e("Unable to remove items.");
            Log.e(e);
        }

        updateEmptyView();
    }

    /**
     * Updates the visibility between the empty view and the recycler view.
     * There should a single empty view.
     */
    private void updateEmptyView() {
        // Does nothing before the view exists or when no empty view id is set. INVISIBLE keeps the
        // layout space of the hidden view.
        if(getEmptyViewId() != NO_EMPTY_ID && getRecyclerView() != null && emptyView != null) {
            boolean isEmpty = getRecyclerAdapter().getItemCount() == 0;
            recyclerView.setVisibility(isEmpty ? View.INVISIBLE : View.VISIBLE);
            emptyView.setVisibility(isEmpty ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Notify the adapter about a data set change.
     */
    public void notifyDataSetChanged() {
        getRecyclerAdapter().notifyDataSetChanged();
    }

    /**
     * Registers a listener to manage adapter list actions.
     * @param eiListListener the listener.
     */
    public void setEIListListener(EIRecyclerListener eiListListener) {
        getRecyclerAdapter().setListener(eiListListener);
    }

    public void setPaginationOnErrorMode(String retryText) {
        getRecyclerAdapter().setPaginationOnErrorMode(retryText);
    }


    /**
     * Updates the separator display policy taking in account the item that has been added, removed or all items.
     * @param addedItem the item to add.
     * @param removeItem the item to remove.
     * @param newItems the new item list.
     */
    private void updateSeparatorPolicy(RecyclerItem addedItem, RecyclerItem removeItem, ArrayList<RecyclerItem> newItems) {
        // The policies are read once and cached, so later changes to their getters have no effect.
        if(defaultSeparatorPolicy == null) {
            defaultSeparatorPolicy = getDefaultSeparatorPolicy();
        }

        if(sectionSeparatorPolicy == null) {
            sectionSeparatorPolicy = getSectionSeparatorPolicy();
        }

        SeparatorPolicy appliedSeparatorPolicy = defaultSeparatorPolicy;

        if(addedItem != null) {
            // Section always increase the count.
            if(addedItem.getViewType() == RecyclerViewType.VIEW_TYPE_SECTION) {
                sectionCount++;
            }
        } else if(removeItem != null) {
            // Section always decreases the count.
            if(removeItem.getViewType() == RecyclerViewType.VIEW_TYPE_SECTION) {
                sectionCount--;
            }
        } else if(newItems != null) {
            for(RecyclerItem item : newItems) {
                // Section always increase the count.
                if(item.getViewType() == RecyclerViewType.VIEW_TYPE_SECTION) {
                    sectionCount++;
                }
            }
        }

        if(sectionCount > 0) {
            appliedSeparatorPolicy = sectionSeparatorPolicy;
        }

        getRecyclerAdapter().applySeparatorPolicy(appliedSeparatorPolicy, drawFirstItemSeparatorIfSection());
    }

    /**
     * @return the policy to apply on separators when the list contains sections.
     */
    public SeparatorPolicy getSectionSeparatorPolicy() {
        return SeparatorPolicy.NEVER;
    }

    /**
     * @return the policy to apply on separators when the list contains no section.
     */
    public SeparatorPolicy getDefaultSeparatorPolicy() {
        return SeparatorPolicy.ALWAYS;
    }

    /**
     * Certain type of recycler view section design needs a separator above under the section's title.
     * If this is your case, override this method to return true, else nothing is done by default.
     *
     * @return False if no separator should be shown, True else.
     */
    protected boolean drawFirstItemSeparatorIfSection() {
        return false;
    }

    /**
     * Returns the cell view.
     * It must be overridden.
     *
     * @param viewType the view type of the item.
     * @return the configured cell's view for the given view type.
     */
    public abstract EIRecyclerCellView getCellView(int viewType);

    /**
     * Called when an item of the list is clicked.
     * Can be overriden to react to the clicking listener.
     *
     * @param item     The item actually.
     * @param eiRecyclerViewHolder the view holder which is clicked.
     * @param recyclerItem the item which is related when this view holder has been created.
     */
    public abstract void onItemClick(Object item, EIRecyclerViewHolder eiRecyclerViewHolder, RecyclerItem recyclerItem);

    protected void onAdapterSet() {

    }

    public int getEmptyViewId() {
        return NO_EMPTY_ID;
    }

    public boolean hasStableIds() {
        return false;
    }

    public long getIdForItem(RecyclerItem item) {
        return -1;
    }

    public enum SeparatorPolicy {
        ALWAYS,
        NEVER,
        IF_CLICKABLE,
    }
}
