package com.ei.adapters;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ei.R;
import com.ei.adapters.filters.EIContainsFilter;
import com.ei.adapters.filters.EIFilter;
import com.ei.adapters.items.EIExpandableListItem;
import com.ei.adapters.items.EIListItem;
import com.ei.adapters.items.EIListViewType;
import com.ei.controls.fragments.templates.listener.EICheckboxListener;
import com.ei.controls.fragments.templates.listener.EIListListener;
import com.ei.controls.fragments.templates.listener.EISeekbarListener;
import com.ei.utils.Log;
import com.ei.views.EIDisclosureTableCellView;
import com.ei.views.EITableCellView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * {@link ListAdapter} handling list paging, filtering, checkbox and seekbar handling, as well as
 * disclosure indicators and expandable list items.<br>
 * It also handles sticky section headers through its {@link EIListAdapterInterface}.<br>
 * Note that enabling the useStickySections option will display sticky sections headers.
 */
public class EIListAdapter extends BaseAdapter implements ListAdapter, OnScrollListener, Filterable, TextWatcher, EICheckboxListener,
        EISeekbarListener {
    protected EIFilter filter;
    private int numberOfElementsBeforeEnd = 3;
    private EIListListener listener;
    private int firstVisibleItemIndex = 0;

    private EICheckboxListener eiCheckboxListener;
    private EISeekbarListener eiSeekbarListener;
    private ArrayList<EIListItem> items = new ArrayList<EIListItem>();
    // What the list view reads: a copy of the items taken when it is told of a change, on its
    // thread, so items changed on another thread show only with their notice.
    private ArrayList<EIListItem> shownItems = new ArrayList<EIListItem>();

    private int curStickySection = -1;
    private EITableCellView stickyHeaderView;
    private EIListItem stickyHeaderItem = null;

    private final HashMap<EIListViewType, Drawable> cachedViewDividers = new HashMap<EIListViewType, Drawable>();
    private final HashMap<EIListViewType, Drawable> cachedViewPreviousDividers = new HashMap<EIListViewType, Drawable>();
    private final EIListAdapterInterface listAdapterInterface;
    private EIExpandableListItem uniqueExpandedItem;
    private Drawable disclosureIcon = null;

    private OnScrollListener onScrollListener = null;
    private boolean isPaginationOnErrorMode = false;
    public String paginationErrorMessage = null;
    public Object lock = new Object();

    private boolean disableRecycle = false;

    /**
     * Default Constructor
     *
     * @param startItems the initial list of items to display
     * @param listAdapterInterface the {@link EIListAdapterInterface} implementation
     */
    public EIListAdapter(ArrayList<? extends EIListItem> startItems, EIListAdapterInterface listAdapterInterface) {
        if (startItems != null) {
            items.addAll(startItems);
            shownItems.addAll(startItems);
        }
        this.listAdapterInterface = listAdapterInterface;
        disclosureIcon = listAdapterInterface.getDisclosureIcon();
    }

    /**
     * Return the {@link #numberOfElementsBeforeEnd} variable
     *
     * @return the {@link #numberOfElementsBeforeEnd} variable
     */
    public int getNumberOfElementBeforeEnd() {
        return numberOfElementsBeforeEnd;
    }

    /**
     * Set the {@link #numberOfElementsBeforeEnd} variable
     *
     * @param numberOfElementsBeforeEnd the {@link #numberOfElementsBeforeEnd} value
     */
    public void setNumberOfElementBeforeEnd(int numberOfElementsBeforeEnd) {
        this.numberOfElementsBeforeEnd = numberOfElementsBeforeEnd;
    }

    /**
     * Return the listener variable
     *
     * @return the listener variable
     */
    public EIListListener getListener() {
        return listener;
    }

    /**
     * Set the listener variable
     *
     * @param listener the listener variable
     */
    public void setListener(EIListListener listener) {
        this.listener = listener;
    }

    /**
     * Return the checkbox listener variable
     *
     * @return the checkbox listener variable
     */
    public EICheckboxListener getEiCheckboxListener() {
        return eiCheckboxListener;
    }

    /**
     * Set the checkbox listener variable
     *
     * @param eiCheckboxListener the checkbox listener variable
     */
    public void setEiCheckboxListener(EICheckboxListener eiCheckboxListener) {
        this.eiCheckboxListener = eiCheckboxListener;
    }

    /**
     * Return the seekbar listener variable
     *
     * @return the seekbar listener variable
     */
    public EISeekbarListener getEiSeekbarListener() {
        return eiSeekbarListener;
    }


    /**
     * Set the seekbar listener variable
     *
     * @param eiSeekbarListener the seekbar listener variable
     */
    public void setEiSeekbarListener(EISeekbarListener eiSeekbarListener) {
        this.eiSeekbarListener = eiSeekbarListener;
    }

    /**
     * Return the on scroll listener variable
     *
     * @return the on scroll listener variable
     */
    public OnScrollListener getOnScrollListener() {
        return onScrollListener;
    }

    /**
     * Set the on scroll listener variable
     *
     * @param onScrollListener the on scroll listener variable
     */
    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    /**
     * Return the disable recycle variable<br>
     * Disabling the recycle of the EITableCellView makes the EIListAdapterInterface create a new cell view each time an item is displayed.
     *
     * @return the disable recycle variable
     */
    public boolean isDisableRecycle() {
        return disableRecycle;
    }

    /**
     * Set the disable recycle variable<br>
     * Disabling the recycle of the EITableCellView makes the EIListAdapterInterface create a new cell view each time an item is displayed.
     *
     * @param disableRecycle the disable recycle variable
     */
    public void setDisableRecycle(boolean disableRecycle) {
        this.disableRecycle = disableRecycle;
    }

    /**
     * This method is used to add items to the current list. If a filter is present, this will add the items and propagate through filtering.
     *
     * @param additionalItems items to add to the list
     */
    public void addItems(ArrayList<? extends EIListItem> additionalItems) {
        synchronized (lock) {
            if (filter == null) {
                items.addAll(additionalItems);
                addPagingItems(items);
                notifyDataSetChanged();
            } else {
                filter.addItems(additionalItems);
            }
        }
    }
    
    /**
     * Remove an item
     * @param itemToRemove the item to remove from the list
     */
    public void removeItem(EIListItem itemToRemove) {
        synchronized (lock) {
        	items.remove(itemToRemove);
        	notifyDataSetChanged();
        }
	}

    /**
     * Remove all items
     */
    public void clearItems() {
        synchronized (lock) {
          items.clear();
          notifyDataSetChanged();
        }
    }

    /**
     * This method is used to add an item to the current list. If a filter is present, this will add the items and propagate through filtering.
     *
     * @param additionalItem an item to add to the list
     */
    public void addItem(EIListItem additionalItem) {
        synchronized (lock) {
            if (filter == null) {
                items.add(additionalItem);
                notifyDataSetChanged();
            } else {
                filter.addItem(additionalItem);
            }
        }
    }

    /**
     * This method is used to set the current list items. If a filter is present, the items are propagated through filtering.
     *
     * @param newItems the new list of items
     */
    public void setItems(ArrayList<EIListItem> newItems) {
        synchronized (lock) {
            if (filter == null) {
                setItemsAndIgnoreFilter(newItems);
            } else {
                filter.setItems(newItems);
            }
        }
    }

    /**
     * This method is used to set the new list of items by ignoring the filter potentially attached to this adapter.
     *
     * @param newItems the new list of items
     */
    public void setItemsAndIgnoreFilter(ArrayList<EIListItem> newItems) {
        synchronized (lock) {
            addPagingItems(newItems);
            // The given list is kept without a copy, and addPagingItems has already changed it.
            // Later changes by the caller affect the adapter directly.
            items = newItems;
            curStickySection = -1;
            notifyDataSetChanged();
            initStickySection();
        }
    }

    private void addPagingItems(ArrayList<EIListItem> newItems) {
        synchronized (lock) {
            if (listener != null) {
                // clean current paging items
                EIListItem pagingItem = null;
                for (EIListItem i : newItems) {
                    if (i.getViewType().isPagingViewType()) {
                        pagingItem = i;
                    }
                }
                if (pagingItem != null) {
                    Log.v("Removing previous paging item");
                    // The paging item is found in the loop above and removed only after it ends,
                    // because removing from an ArrayList while a for-each walks it throws
                    // ConcurrentModificationException. If several paging items were present, only
                    // the last one found is removed.
                    newItems.remove(pagingItem); // doing this inside the for loop cause a concurrent modification exception
                }

                // add the new paging item
                Log.d(listener.hasMoreItemsToDisplay(newItems) + " " + listener);
                // The loading cell is built with a null tag and is not clickable. The loading
                // error cell is clickable and uses its view type as its tag, so a tap on it can be
                // told apart from a tap on data rows.
                if (listener.hasMoreItemsToDisplay(newItems)) {
                    if (isPaginationOnErrorMode) {
                        Log.v("Adding loading error cell.");
                        pagingItem = new EIListItem(EIListViewType.VIEW_TYPE_LOADING_ERROR, EIListViewType.VIEW_TYPE_LOADING_ERROR, true);
                        newItems.add(pagingItem);
                    } else {
                        Log.v("Adding loading cell.");
                        pagingItem = new EIListItem(EIListViewType.VIEW_TYPE_LOADING, null, false);
                        newItems.add(pagingItem);
                    }
                }
            }
        }
    }

    /**
     * This method is used to retrieve the list of item currently displayed in the list. This also include the pagination item.
     *
     * @return the list of items
     */
    public ArrayList<EIListItem> getItems() {
        synchronized (lock) {
            // The live list is returned, not a copy. The lock only covers reading the reference.
            return items;
        }
    }

    /**
     * Switch the pagination to error mode with a title to display in the loading error cell message
     *
     * @param message
     *            title to display in the loading error cell
     */
    public void setPaginationOnErrorMode(String message) {
        isPaginationOnErrorMode = true;
        paginationErrorMessage = message;
        notifyDataSetChanged();
    }

    public void restorePagination() {
        isPaginationOnErrorMode = false;
        paginationErrorMessage = "";
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return shownItems.size();
    }

    @Override
    public Object getItem(int position) {
        if (position < shownItems.size() && position >= 0) {
            return shownItems.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public int getItemViewType(int position) {
        return shownItems.get(position).getViewType().ordinal();
    }

    @Override
    public int getViewTypeCount() {
        return EIListViewType.values().length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        synchronized (lock) {
            EIListItem item = (EIListItem) getItem(position);

            // New cells come from the interface by view type. With disableRecycle set, this
            // happens on every call and the recycled convertView is ignored.
            if (convertView == null || disableRecycle) {
                convertView = getCachedView(position);
                // Children cannot take focus, so the row itself keeps receiving list clicks even
                // when the cell holds checkboxes or seekbars.
                if (convertView instanceof ViewGroup) {
                    ((ViewGroup) convertView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                }

                // Clickable rows and right-aligned rows that are not section rows get wrapped in a
                // disclosure view. The cell's own disclosure drawable is used first, then the
                // adapter-wide disclosureIcon. With neither present, the cell stays unwrapped.
                if (item.getViewType() != EIListViewType.VIEW_TYPE_SECTION && item.isClickable()) {
                    if (((EITableCellView) convertView).getDisclosureDrawable() != null) {
                        convertView = new EIDisclosureTableCellView(listAdapterInterface.getActivity(), (EITableCellView) convertView,
                                ((EITableCellView) convertView).getDisclosureDrawable());
                    } else if (disclosureIcon != null) {
                        convertView = new EIDisclosureTableCellView(listAdapterInterface.getActivity(), (EITableCellView) convertView, disclosureIcon);
                    }
                } else if (item.getViewType() != EIListViewType.VIEW_TYPE_SECTION && item.isAlignRight()) {
                    if (((EITableCellView) convertView).getDisclosureDrawable() != null) {
                        convertView = new EIDisclosureTableCellView(listAdapterInterface.getActivity(), (EITableCellView) convertView,
                                ((EITableCellView) convertView).getDisclosureDrawable(), true);
                    } else if (disclosureIcon != null) {
                        convertView = new EIDisclosureTableCellView(listAdapterInterface.getActivity(), (EITableCellView) convertView,
                                disclosureIcon, true);
                    }
                }
            }

            listenAndSetCheckboxIfPresent(convertView, item, position);
            listenAndSetSeekbarIfPresent(convertView, item, position);

            // From here on, a wrapped cell is reached through its inner table cell view, so tag
            // setting and filling work the same on wrapped and plain cells.
            EITableCellView tableCell;
            if (convertView instanceof EIDisclosureTableCellView) {
                tableCell = ((EIDisclosureTableCellView) convertView).getEiTableCellView();
            } else {
                tableCell = (EITableCellView) convertView;
            }

            // Set the tag
            tableCell.setTag(item.getTag());

            // A cell is refilled only if it holds a different object or the item was invalidated.
            // After the refill the flag is cleared, so later scroll passes skip the fill work.
            if (tableCell.getCurrentObject() != item.getRepresentedObject() || item.isInvalidated()) {
                tableCell.setCurrentObject(item.getRepresentedObject());
                tableCell.fillWithObject(item.getRepresentedObject());
                item.setInvalidated(false);
            }

            // If this cell represent a expandable item
            if (item instanceof EIExpandableListItem) {
                // Set a weak clip mode to allow expansion beyond the borders
                ((EITableCellView) convertView).setClipChildren(false);
                ((EITableCellView) convertView).setClipToPadding(false);

                EIExpandableListItem expandableItem = (EIExpandableListItem) item;

                // Only handle a cell that is not being animated.
                if (!expandableItem.isAnimated()) {
                	// Locate the expanding layout
                    View expandingLayout = tableCell.findViewById(R.id.expanding_layout);

                    if (expandingLayout == null) {
                        Log.e("You forgot to add an expanding_layout id in your EIExpandableListItem layout.");
                    } else {
                    	// Determine if we need to collapse the cell
                        if (shouldCollapseBeforeExpand() && expandableItem.isExpanded() && !expandableItem.equals(uniqueExpandedItem)) {
                            expandableItem.setExpanded(false);
                            expandableItem.setCollapsedHeight(convertView.getMeasuredHeight());

                            // Hide the layout.
                            expandingLayout.setVisibility(View.GONE);

                            // Get the animation that applies to this particular cell.
                            Animator c = expandableItem.getCollapsingAnimation(tableCell);
                            if (c != null) {
                                // A zero duration makes the animation jump straight to its end
                                // state, so a recycled cell shows the item's stored expand state
                                // at once.
                                c.setDuration(0);
                                c.start();
                            }
                        } else if (expandableItem.isExpanded()) {
                            // Store the expanded height of this cell to animate it later on.
                            expandableItem.setExpandedHeight(convertView.getMeasuredHeight());
                            // Display the layout.
                            expandingLayout.setVisibility(View.VISIBLE);

                            // Get the animation that applies to this particular cell.
                            Animator e = expandableItem.getExpandingAnimation(tableCell);
                            if (e != null) {
                                e.setDuration(0);
                                e.start();
                            }
                        } else {
                            // Store the colapsed height of this cell to animate it later on.
                            expandableItem.setCollapsedHeight(convertView.getMeasuredHeight());

                            // Hide the layout.
                            expandingLayout.setVisibility(View.GONE);

                            Animator c = expandableItem.getCollapsingAnimation(tableCell);
                            if (c != null) {
                                c.setDuration(0);
                                c.start();
                            }
                        }
                    }
                }
            } else {
                // The height is read from the view's last measurement. A cell that was just
                // created and not yet measured gives 0.
                item.setHeight(convertView.getMeasuredHeight());
            }

            // Start any animation defined in the addition animation list.
            if (item.getAdditionAnimation() != null && !item.getAdditionAnimation().isEmpty()) {
                for (ObjectAnimator animation : item.getAdditionAnimation()) {
                    animation.setTarget(convertView);
                    animation.start();
                }
                // Clear the animation list
                item.setAdditionAnimation(new ArrayList<ObjectAnimator>());
            }
            
        }
        return convertView;
    }

    private EITableCellView getCachedView(int position) {
        EIListViewType type = ((EIListItem) (getItem(position))).getViewType();
        EITableCellView cachedView = listAdapterInterface.getCellView(type);
        cachedViewDividers.put(type, cachedView.getListDividerDrawable());
        cachedViewPreviousDividers.put(type, cachedView.getPreviousListDividerDrawable());
        return cachedView;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEmpty() {
        return shownItems.size() == 0;
    }

    @Override
    public boolean isEnabled(int position) {
        return shownItems.get(position).isClickable();
    }

    @Override
    public void notifyDataSetChanged() {
        // Before the base notify runs, the paging cell is reset: an old loading or error cell is
        // dropped and one is appended only while the listener reports more items. Every insert,
        // remove or clear goes through here, so the list always ends with at most one paging cell.
        addPagingItems(getItems());

        Runnable run = new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    shownItems = new ArrayList<EIListItem>(getItems());
                }
                EIListAdapter.super.notifyDataSetChanged();
            }
        };
        if (listAdapterInterface.getActivity() != null) {
            // When an activity is present, the copy and the base notify are posted to the UI
            // thread, so callers on background threads can change the items under the lock. In
            // that case the view refresh runs after this method has returned.
            listAdapterInterface.getActivity().runOnUiThread(run);
        } else {
            run.run();
        }

        // invalidate list
        ArrayList<EIListItem> list = getItems();
        if (list != null && !list.isEmpty()) {
            // Every item is flagged invalidated, so the next getView refills its cell even when
            // the cell already holds the same represented object.
            invalidateItems(list);
        }
    }

    /**
     * Invalidate an item in order to re-draw it when notifyDataSetChanged is called
     *
     * @param item item to refresh
     */
    public void invalidateItem(EIListItem item) {
        item.setInvalidated(true);
    }

    /**
     * Invalidate items in order to re-draw it when notifyDataSetChanged is called
     *
     * @param items items to refresh
     */
    public void invalidateItems(ArrayList<EIListItem> items) {
        for (EIListItem i : items) {
            invalidateItem(i);
        }
    }


    private void listenAndSetCheckboxIfPresent(View convertView, final EIListItem item, final int position) {
        //try to get checkbox from EITableCellView
        CompoundButton cb = convertView instanceof EITableCellView ? ((EITableCellView)convertView).getCheckBox() : null;

        if (cb == null) {
            // Checkbox is not part of EITableCellView, try to get it from view
            cb = (CompoundButton) convertView.findViewById(R.id.main_CB);
        }

        if (cb != null) {
            // The old listener is removed before setChecked. Otherwise restoring the state of a
            // recycled checkbox would fire onCheckedChanged for the row that used the view before.
            cb.setOnCheckedChangeListener(null);
            cb.setChecked(item.isCheckboxChecked());
            // The position tag lets the single shared listener find the item behind the checkbox.
            // The tag is refreshed on every bind because cells are recycled.
            cb.setTag(position);
            cb.setOnCheckedChangeListener(this);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The tagged position is read against the current item list. If items change between
        // binding and the click, the tag may point to a different item.
        EIListItem item = (EIListItem) getItem((Integer) buttonView.getTag());
        item.setCheckboxChecked(isChecked);
        if (getEiCheckboxListener() != null) {
            getEiCheckboxListener().onCheckedChanged(buttonView, isChecked);
        }
    }

    private void listenAndSetSeekbarIfPresent(View convertView, final EIListItem item, final int position) {
        //try get seekbar from EITableCellView
        SeekBar sb = convertView instanceof EITableCellView ? ((EITableCellView)convertView).getSeekBar() : null;

        if (sb == null) {
            // SeekBar is not part of EITableCellView, try to get it from view
            sb = (SeekBar) convertView.findViewById(R.id.main_SB);
        }

        // A step value of 0 turns off seekbar binding for the item. The bar range starts at 0, so
        // a span of min 10 to max 50 gives setMax(40).
        if (sb != null && item.getStepSeekbarValue() != 0) {
            sb.setTag(position);
            sb.setOnSeekBarChangeListener(this);
            sb.setMax(item.getMaxSeekbarValue() - item.getMinSeekbarValue());
            sb.setProgress(item.getSeekbarSteppedProgress());
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        EIListItem item = (EIListItem) getItem((Integer) seekBar.getTag());
        if (fromUser) {
            // A raw progress of 12 with min 10 is stored as 22. The value is then stored again as
            // the stepped progress plus min, snapping it to the item's step.
            item.setCurrentSeekbarValue(progress + item.getMinSeekbarValue());
            item.setCurrentSeekbarValue(item.getSeekbarSteppedProgress() + item.getMinSeekbarValue());
        }
        if (getEiSeekbarListener() != null) {
            getEiSeekbarListener().onProgressChanged(seekBar, item.getSeekbarSteppedProgress(), fromUser);

            if (getEiSeekbarListener().textViewForSeekbar(seekBar) != null) {
                // The listener's text view shows the snapped value in the item's own range, with
                // min added back, not the raw bar progress.
                getEiSeekbarListener().textViewForSeekbar(seekBar).setText(getEiSeekbarListener().textForSeekbarProgress(seekBar,
                        item.getSeekbarSteppedProgress() + item.getMinSeekbarValue()));
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (getEiSeekbarListener() != null) {
            getEiSeekbarListener().onStartTrackingTouch(seekBar);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (getEiSeekbarListener() != null) {
            getEiSeekbarListener().onStopTrackingTouch(seekBar);
        }
    }

    private void initStickySection() {
        if (listAdapterInterface != null && listAdapterInterface.getActivity() != null && listAdapterInterface.useStickySections()) {
            listAdapterInterface.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int i = 0;
                    for (EIListItem item : shownItems) {
                        if (item.getViewType().equals(EIListViewType.VIEW_TYPE_SECTION)) {
                            // getView is called with a null parent, which works only because the
                            // view is always freshly built here. Only the first section row is
                            // used as the sticky header view, and it starts hidden.
                            View v = getView(i, null, null);
                            stickyHeaderView = (EITableCellView) v;

                            // If the current item is not null, populate it with the first sticky item.
                            if (stickyHeaderItem != null) {
                                stickyHeaderView.fillWithObject(stickyHeaderItem.getRepresentedObject());
                            }

                            // Initially invisible
                            v.setVisibility(View.INVISIBLE);
                            listAdapterInterface.setStickyHeaderView(stickyHeaderView);
                            return;
                        }
                        i = i + 1;
                    }
                }
            });
        }
    }

    public void resetStickySection() {
        curStickySection = -1;
    }

    /**
     * Returns the position of the next section item after the current sticky section.
     *
     * @return the next item position that is a section, or -1 if none
     */
    public int getNextSectionId() {
        // A curStickySection of -1 means no current section, so the search starts at index 0.
        int start = Math.max(curStickySection + 1, 0);
        for (int i = start; i < shownItems.size(); i++) {
            if (shownItems.get(i).getViewType().equals(EIListViewType.VIEW_TYPE_SECTION)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the position of the previous section item before the current sticky section.
     *
     * @return the previous item position that is a section, or -1 if none
     */
    public int getPreviousSectionId() {
        // The search starts no further than the last item: a shrunk list is searched from its end,
        // an empty one gives -1.
        int start = Math.min(Math.max(curStickySection - 1, 0), shownItems.size() - 1);
        for (int i = start; i >= 0; i--) {
            if (shownItems.get(i).getViewType().equals(EIListViewType.VIEW_TYPE_SECTION)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Updates the position and details of the sticy header view.
     *
     * @param listView the list view to scroll on
     * @param firstVisibleIndex the index of the first visible item
     * @param totalVisible total visible items
     */
    private void updateStickyHeader(AbsListView listView, int firstVisibleIndex, int totalVisible) {
        if (shownItems.size() == 0) {
            return;
        }

        // Look for last section preceding first visible index
        int sect = firstVisibleIndex;
        // The search walks back from the first visible row to the nearest section row above it.
        // Rows above the first section give -1, which hides the header.
        while (sect >= 0) {
            if (shownItems.get(sect).getViewType().equals(EIListViewType.VIEW_TYPE_SECTION)) {
                break;
            }
            sect -= 1;
        }

        if (sect < 0) {
            sect = -1;
        }

        // Found current section, update header view with it.
        if (sect != -1 && sect != curStickySection) {
            curStickySection = sect;

            // The header view is rebuilt only when missing or when the interface holds a view of
            // another class. Otherwise the current header is just refilled with the new section.
            if (stickyHeaderView == null || listAdapterInterface.getStickyHeaderView() == null
                    || !listAdapterInterface.getStickyHeaderView().getClass().equals(stickyHeaderView.getClass())) {
                stickyHeaderView = (EITableCellView) getView(curStickySection, null, null);
            }

            stickyHeaderItem = (EIListItem) getItem(curStickySection);
            stickyHeaderView.fillWithObject(stickyHeaderItem.getRepresentedObject());
            listAdapterInterface.setStickyHeaderView(stickyHeaderView);
        } else if (sect == -1) {
            curStickySection = -1;
            listAdapterInterface.setStickyHeaderView(null);
        }
        
        // Update header's visibility and possibly position.
        if (stickyHeaderView != null && sect != -1) {
            int top = 0;
            for (int i = 0; i < listView.getChildCount(); i++) {
                // Assume child views are in the same order as their respective position in the items list
                if (firstVisibleIndex + i < shownItems.size()) {
                    // Set previous sections that were hidden by the header back to visible
                    EIListItem checkItem = shownItems.get(firstVisibleIndex+i);
                    if (checkItem != null && checkItem.getViewType().equals(EIListViewType.VIEW_TYPE_SECTION)) {
                        if (checkItem != stickyHeaderItem) {
                            // A following section row that pushes into the header's height moves
                            // the header up. For example, with a 40 px header and a section row
                            // top at 15, the offset becomes 25, the most overlap across visible
                            // rows.
                            if (listView.getChildAt(i).getTop() <= stickyHeaderView.getMeasuredHeight()) {
                                top = Math.max(top, stickyHeaderView.getMeasuredHeight() - listView.getChildAt(i).getTop());
                            }
                            listView.getChildAt(i).setVisibility(View.VISIBLE);
                        } else {
                            // Once the current section row's bottom is at or below the header's
                            // height, the offset is set to the full header height.
                            if (listView.getChildAt(i).getBottom() >= stickyHeaderView.getMeasuredHeight()) {
                                top = stickyHeaderView.getMeasuredHeight();
                                listView.getChildAt(i).setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }
            // Move the header's top position based on any sections' positions
            listAdapterInterface.setStickyHeaderViewOffset(top);
        }
    }
    
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Track first visible item
        firstVisibleItemIndex = firstVisibleItem;

        // Update the sticky section head
        if (listAdapterInterface.useStickySections()) {
            updateStickyHeader(view, firstVisibleItem, visibleItemCount);
        }

        // Support the pagination- check if we have reached the number of elements before end.
        if (listener != null && totalItemCount - getNumberOfElementBeforeEnd() < firstVisibleItem + visibleItemCount && !isPaginationOnErrorMode) {
            listener.hasReachedEndOfList();
        }

        //do we have a listener hooked ?
        if (onScrollListener != null) {
            onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
    

    /**
     * Override or call this method if you need to manually trigger the {@link EIListListener#hasReachedEndOfList()} method.
     */
    public void hasReachedEndOfList() {
        if (listener != null) {
            listener.hasReachedEndOfList();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (onScrollListener != null) {
            onScrollListener.onScrollStateChanged(view, scrollState);
        }
    }
     
    @Override
    public EIFilter getFilter() {
        if (filter == null) {
            // The filter is created lazily on the current list. After that, addItem, addItems and
            // setItems go through the filter instead of changing items directly. It is of the class
            // the screen names, EIContainsFilter when it names none.
            Class<?> filterClass = listAdapterInterface.getFilterClass();
            if (filterClass == null) {
                filterClass = EIContainsFilter.class;
            }
            try {
                filter = (EIFilter) filterClass.getConstructor(ArrayList.class, EIListAdapter.class).newInstance(getItems(), this);
            } catch (Exception e) {
                Log.e(e);
                filter = new EIContainsFilter(getItems(), this);
            }
        }
        return filter;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // do nothing here
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // do nothing here
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every text edit runs the filter, which creates it on first use.
        getFilter().filter(s);
    }

    /**
     * Return true if this list currently has a filter
     *
     * @return true if this list currently has a filter, false otherwise.
     */
    public boolean hasFilter() {
        return filter != null;
    }
    
    /**
     * Returns the divider drawable for the child at the given index, relative to the first visible item.
     * Falls back to the previous-divider drawable of the following item when the item has none.
     * 
     * @param index
     *            index of the divider
     * @return the divider drawable, or null
     */
    public Drawable getDividerDrawableAtIndex(int index) {
        // The index counts from the first visible row as recorded in the last onScroll call.
        index = index + firstVisibleItemIndex;
        EIListItem item = (EIListItem) getItem(index);
        if (getItem(index) == null) {
            return null;
        }
        EIListViewType type = item.getViewType();
        if (!cachedViewDividers.keySet().contains(type)) {
            // An unseen view type is filled into the cache by building a throwaway cell from the
            // interface.
            getCachedView(index); // populate cache
        }
        Drawable drawable = cachedViewDividers.get(item.getViewType());

        if (drawable == null) {
            // When the row has no divider of its own, the next row's previous-divider drawable is
            // used, so either neighbour can supply the line between them.
            item = (EIListItem) getItem(index + 1);
            if (item != null) {
                drawable = cachedViewPreviousDividers.get(item.getViewType());
            }
        }
        return drawable;
    }

    /**
     * Set the item that stays expanded when {@link #shouldCollapseBeforeExpand()} is enabled.
     *
     * @param uniqueExpandedItem the item allowed to stay expanded
     */
    public void setUniqueExpandedItem(EIExpandableListItem uniqueExpandedItem) {
        this.uniqueExpandedItem = uniqueExpandedItem;
    }

    /**
     * The collapse before expansion is disabled by default. Override if you would like to enable it.
     *
     * @return true if expanded items other than the unique expanded item should be collapsed.
     */
    public boolean shouldCollapseBeforeExpand() {
        return false;
    }

    @Override
    public String textForSeekbarProgress(SeekBar seekBar, int progress) {
        return null;
    }

    @Override
    public TextView textViewForSeekbar(SeekBar seekBar) {
        return null;
    }
}
