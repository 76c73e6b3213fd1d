package com.ei.adapters;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ei.adapters.items.RecyclerItem;
import com.ei.controls.fragments.templates.EIRecyclerFragmentTemplate;
import com.ei.controls.fragments.templates.listener.EIRecyclerAdapterListener;
import com.ei.controls.fragments.templates.listener.EIRecyclerListener;
import com.ei.utils.Log;
import com.ei.views.recycler.EIRecyclerCellView;
import com.ei.views.recycler.EIRecyclerViewHolder;
import com.ei.views.recycler.RecyclerViewType;

import java.util.ArrayList;

/**
 * Adapter used by EIRecyclerFragmentTemplate in order to feed the RecyclerView used.
 *
 */
public class EIRecyclerViewAdapter extends RecyclerView.Adapter
{
  /**
   * The end-of-list callback fires once the visible window comes within this many items of the
   * last adapter position.
   */
  private static final int NUMBER_OF_ELEMENTS_BEFORE_END = 3;

  private ArrayList<RecyclerItem> items = new ArrayList<>();
  private EIRecyclerAdapterListener adapterListener;
  private PagingState pagingState;
  private String pagingMessage;
  private EIRecyclerListener listener;

  public EIRecyclerViewAdapter(EIRecyclerAdapterListener adapterListener)
  {
    this.adapterListener = adapterListener;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    EIRecyclerCellView cellView = adapterListener.getCellViewInternal(viewType);
    return new EIRecyclerViewHolder(cellView);
  }

  @Override
  public int getItemViewType(int position)
  {
    if (items != null && position < items.size())
    {
      return items.get(position).getViewType();
    }
    else
    {
      Log.w("getItemViewType No items set or items dataset invalid.");
      return 0;
    }
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
  {

    if (position >= items.size())
    {
      Log.w("onBindViewHolder Dataset invalid.");
    }
    else
    {
      // Neighbours are passed so a cell can adapt its look to the items around it; they are null
      // at either end of the list.
      RecyclerItem previousItem = position > 0 ? items.get(position - 1) : null;
      RecyclerItem nextItem = position < items.size() - 1 ? items.get(position + 1) : null;
      EIRecyclerViewHolder recyclerViewHolder = (EIRecyclerViewHolder) holder;

      recyclerViewHolder.getCellView().fillWithItem(items.get(position), previousItem, nextItem, recyclerViewHolder, adapterListener);
    }
  }

  @Override
  public int getItemCount()
  {
    if (items == null)
    {
      return 0;
    }
    return items.size();
  }

  @Override
  public long getItemId(int position)
  {
    if (adapterListener instanceof EIRecyclerFragmentTemplate)
    {
      ((EIRecyclerFragmentTemplate) adapterListener).getIdForItem(items.get(position));
    }
    // Always returns -1; the id computed by the template is not used.
    return -1L;
  }

  /**
   * Add items to the current collection and notify listener.
   *
   * @param items Items that will be appended to dataset.
   */
  public void addItems(ArrayList<RecyclerItem> items)
  {
    // Snapshot taken before appending, so addOrUpdatePagingItem can compare old and new sizes and
    // find where the old paging cell was.
    ArrayList<RecyclerItem> previous = new ArrayList<>();
    previous.addAll(this.items);
    this.items.addAll(items);
    addOrUpdatePagingItem(this.items, previous);
    // previous no longer holds the old paging cell, so with 5 previous items and 3 added,
    // insertion is notified from index 5 with count 3.
    notifyItemRangeInserted(previous.size(), items.size());
  }

  /**
   * Remove an item from list if present
   *
   * @param item item to be removed
   */
  public void removeItem(RecyclerItem item)
  {
    int posItemRemoved = items.indexOf(item);
    items.remove(item);
    notifyItemRemoved(posItemRemoved);
  }

  public void clearItems()
  {
    items.clear();
    notifyDataSetChanged();
  }

  public void addItem(RecyclerItem item)
  {
    items.add(item);
    notifyItemInserted(items.size() - 1);
  }

  /**
   * Replace all items in dataset by a new one.
   *
   * @param itemList       New dataset.
   * @param notifyListview notify that listview dataset has changed.
   */
  public void replaceItems(ArrayList<RecyclerItem> itemList, boolean notifyListview)
  {
    // Runs on the new list, with the current list as "previous", before the swap so the paging
    // cell is placed in the list that becomes the dataset.
    addOrUpdatePagingItem(itemList, items);
    items = itemList;
    if (notifyListview)
    {
      notifyDataSetChanged();
    }
  }

  /**
   * Retrieve the current dataset from ListView.
   *
   * @return Current dataset.
   */
  protected ArrayList<RecyclerItem> getItems()
  {
    return items;
  }

  public void notifyItemChanged(RecyclerItem updatedRecyclerItem)
  {
    notifyItemChanged(items.indexOf(updatedRecyclerItem));
  }

  /**
   * Apply a Separator policy strategy to the dataset.
   *
   * @param separatorPolicy         SeparatorPolicy used on the dataset
   */
  public void applySeparatorPolicy(EIRecyclerFragmentTemplate.SeparatorPolicy separatorPolicy, boolean drawLastSeparator)
  {
    switch (separatorPolicy)
    {
      case NEVER:
        for (RecyclerItem item : items)
          item.setDrawDividerAfterPolicy(false);
        break;

      case IF_CLICKABLE:
        for (RecyclerItem item : items)
          item.setDrawDividerAfterPolicy(item.isClickable());
        break;

      case ALWAYS:
        for (RecyclerItem item : items)
          item.setDrawDividerAfterPolicy(true);
        break;
    }

    // When the last separator is unwanted, only the first item's divider is cleared, and only if
    // it is a section.
    if(!drawLastSeparator && this.items.size() > 0)
    {
      if (items.get(0).getViewType() == RecyclerViewType.VIEW_TYPE_SECTION)
      {
        items.get(0).setDrawDividerAfter(false);
      }
    }
  }

  /**
   * Set pagination listener
   * @param listener - can be null
   */
  public void setListener(EIRecyclerListener listener)
  {
    this.listener = listener;
  }

  /**
   * Keeps at most one paging cell at the end of the list, re-adding it as a loading cell (-1503)
   * or an error cell (-1502) while the listener reports more items, and sends matching change,
   * remove or insert notifications. Does nothing without a listener.
   */
  private void addOrUpdatePagingItem(ArrayList<RecyclerItem> items, ArrayList<RecyclerItem> previous)
  {
    if (this.listener != null)
    {
      RecyclerItem existingPagingItem = null;
      // The last paging cell found is the one removed; only one is removed per call.
      for (RecyclerItem item : items)
      {
        if (RecyclerViewType.isPagingType(item.getViewType()))
        {
          existingPagingItem = item;
        }
      }

      if (existingPagingItem != null)
      {
        Log.v("Removing previous paging item");
        items.remove(existingPagingItem);
      }

      Log.d(listener.hasMoreItemsToDisplay(items) + " " + listener);
      RecyclerItem newPagingItem = null;

      if (listener.hasMoreItemsToDisplay(items))
      {
        if (this.pagingState == PagingState.ERROR)
        {
          Log.v("Adding loading error cell.");
          newPagingItem = new RecyclerItem(RecyclerViewType.VIEW_TYPE_LOADING_ERROR, this.pagingMessage, true);
        }
        else
        {
          Log.v("Adding loading cell.");
          newPagingItem = new RecyclerItem(RecyclerViewType.VIEW_TYPE_LOADING, null, false);
        }
        items.add(newPagingItem);
      }

      if (existingPagingItem != null)
      {
        if (newPagingItem != null)
        {
          // Same size means the old paging cell was replaced in place: a same-type cell is a
          // change, a different type is a remove plus an insert at the end.
          if (previous.size() == items.size())
          {
            if (newPagingItem.getViewType() == existingPagingItem.getViewType())
            {
              notifyItemChanged(previous.indexOf(existingPagingItem));
            }
            else
            {
              notifyItemRemoved(items.size() - 1);
              notifyItemInserted(items.size() - 1);
            }
          }
          else
          {
            // previous changed size, so the old cell is removed from it to keep later index
            // lookups consistent.
            notifyItemRemoved(previous.indexOf(existingPagingItem));
            previous.remove(existingPagingItem);
            notifyItemInserted(items.size() - 1);
          }
        }
        else
        {
          notifyItemRemoved(previous.indexOf(existingPagingItem));
          previous.remove(existingPagingItem);
        }
      }
      else
      {
        if (newPagingItem != null)
        {
          notifyItemInserted(items.size() - 1);
        }
      }
    }
  }

  /**
   * Monitor end of list has been reached in order to load more items
   */
  public void onScrolled(RecyclerView recyclerView, int dx, int dy)
  {
    // Paging needs findFirstVisibleItemPosition, which only LinearLayoutManager provides.
    if (!(recyclerView.getLayoutManager() instanceof LinearLayoutManager))
    {
      throw new RuntimeException("Only LinearLayoutManager is currently compatible with paging");
    }

    // Number of attached child views, used as the visible window size.
    int visibleItemCount = recyclerView.getChildCount();
    int itemCount = recyclerView.getLayoutManager().getItemCount();
    int firstVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

    if (this.listener != null)
    {
      // NUMBER_OF_ELEMENTS_BEFORE_END elements before end load more elements
      itemCount -= NUMBER_OF_ELEMENTS_BEFORE_END;

      // Example: 20 items less 3 gives 17; with the first visible at 12 and 6 children, 17 < 18 so
      // more items are requested. The callback can fire on every scroll event inside this zone.
      if (itemCount < firstVisibleItem + visibleItemCount)
      {
        // Has current call failed?
        if (this.pagingState != PagingState.ERROR)
        {
          this.listener.hasReachedEndOfList();
        }
      }
    }
  }

  /**
   * Set current pagination UI state to ERROR
   * @param pagingMessage message to be displayed in error UI
   */
  public void setPaginationOnErrorMode(String pagingMessage)
  {
    this.pagingState = PagingState.ERROR;
    this.pagingMessage = pagingMessage;
    // The same list is passed as items and as previous, so the size comparison inside always sees
    // them as equal; the full refresh that follows covers the display.
    addOrUpdatePagingItem(items, items);
    notifyDataSetChanged();
  }

  /**
   * Reset current pagination UI to its ready state or loading state (if there are more items to load)
   */
  public void refreshPagination()
  {
    // Reset State
    this.pagingState = PagingState.IDLE;
    if (listener != null)
    {
      if (listener.hasMoreItemsToDisplay(items))
      {
        this.pagingState = PagingState.LOADING;
      }
    }
    addOrUpdatePagingItem(items, items);
    notifyDataSetChanged();
    if (listener != null)
    {
      // Asks for the next page right away after a reset, without waiting for a scroll.
      listener.hasReachedEndOfList();
    }
  }

  /**
   * Helper class used to differentiate different types of pagination UI states.
   * Used internally.
   */
  public enum PagingState
  {
    /**
     * IDLE: Object is not currently acting
     */
    IDLE,

    /**
     * LOADING: In progress loading UI state
     */
    LOADING,

    /**
     * ERROR: In error UI State
     */
    ERROR
  }
}
