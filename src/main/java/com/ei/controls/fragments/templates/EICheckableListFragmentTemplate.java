package com.ei.controls.fragments.templates;

import com.ei.adapters.EICheckableRecyclerViewAdapter;
import com.ei.adapters.EIRecyclerViewAdapter;
import com.ei.adapters.items.RecyclerItem;
import com.ei.views.recycler.EIRecyclerViewHolder;
import com.ei.views.recycler.RecyclerViewType;

import java.util.ArrayList;

/**
 * This {@link EICheckableListFragmentTemplate} is an extension of {@link EIRecyclerFragmentTemplate} and allows to display a list of RecyclerView.ViewHolder
 * which can be checked.
 *
 */
public abstract class EICheckableListFragmentTemplate extends EIRecyclerFragmentTemplate {

	
	/**
	 * {@code true} if the list is in selection mode (an item is checked), {@code false} otherwise.
	 */
	private boolean selectionModeOn;
	
	
	/**
	 * Returns the {@link EIRecyclerViewAdapter} used in this {@link EIRecyclerFragmentTemplate}.
	 * If no adapter was already set, the default one will be built and returned.
	 * 
	 * @return The adapter used for the recycler view.
	 * @see {@link EIRecyclerViewAdapter}.
	 */
	@Override
	public EIRecyclerViewAdapter getRecyclerAdapter() {
	    // The adapter is created lazily and must be the checkable type, since
	    // getCheckableRecyclerViewAdapter casts it unconditionally.
	    if (adapter == null) {
	        adapter = new EICheckableRecyclerViewAdapter(this);
			adapter.setHasStableIds(hasStableIds());
		}
		return adapter;
	}


	/**
	 * Lets subclass deal with item clicks the way they want.
	 * 
	 * @param clickedItemHolder
	 *            The {@link EIRecyclerViewHolder} corresponding to the item
	 *            which was clicked.
	 */
	@Override
	public void onItemClickInternal(Object representedObject,
                                    EIRecyclerViewHolder clickedItemHolder, RecyclerItem item) {
		if(item.getViewType() == RecyclerViewType.VIEW_TYPE_SELECT_ALL) {
            // This special item toggles every item at once; any other item toggles only itself at
            // its current adapter position.
            getCheckableRecyclerViewAdapter().toggleAll(item);
        } else {
            getCheckableRecyclerViewAdapter().toggleSelection(item, clickedItemHolder.getAdapterPosition());
        }

        // Every change to content or checks is followed by this, so subclasses receive start, stop
        // or update callbacks.
        manageSelectionMode();
	}




	@Override
	public void replaceItems(ArrayList<RecyclerItem> adapterItems) {
		super.replaceItems(adapterItems);
		manageSelectionMode();
	}
	
	@Override
	public void addItem(RecyclerItem adapterItem) {
		super.addItem(adapterItem);
		manageSelectionMode();
	}
	
	
	@Override
	public void addItems(ArrayList<RecyclerItem> adapterItems) {
		super.addItems(adapterItems);
		manageSelectionMode();
	}
	
	@Override
	public void removeItem(RecyclerItem adapterItem) {
		super.removeItem(adapterItem);
		manageSelectionMode();
	}
	
	@Override
	public void clearItems() {
		super.clearItems();
		manageSelectionMode();
	}

	/**
     * This triggers a check of selection when changing the content of this
     * {@link EICheckableListFragmentTemplate}.<br/>
     * <br/>
     * This may launch {@link #startSelectionMode()} if not already in selection mode and if at least one {@link RecyclerItem} is checked.
     * This may launch {@link #stopSelectionMode()} if already in selection mode and if no {@link RecyclerItem} is checked anymore.
     * Otherwise {@link #updateSelectionMode()} is launched.
	 */
	private void manageSelectionMode() {
		// selectionModeOn is the only memory of the previous state. This makes start and stop fire
		// exactly once per transition, and every other change, including staying at zero checked
		// items, calls update instead.
		if(!selectionModeOn && getCheckedItemsCount() > 0) {
			selectionModeOn = true;
			startSelectionMode();
		} else if(selectionModeOn && getCheckedItemsCount() == 0){
			selectionModeOn = false;
			stopSelectionMode();
		} else {
			updateSelectionMode();
		}
	}

    /**
	 * Returns {@code true} if the list is in selection mode (at least one item
	 * is checked), {@code false} otherwise.
	 * 
	 * @return {@code true} if in selection mode, {@code false} otherwise.
	 */
	protected boolean isInSelectionMode() {
		return selectionModeOn;
	}

    /**
     * Retrieves the associated {@link EICheckableRecyclerViewAdapter}.<br/>
     * This adapter gives a possibility of knowing which items are checked.
     *
     * @return The associated {@link EICheckableRecyclerViewAdapter}.
     */
	private EICheckableRecyclerViewAdapter getCheckableRecyclerViewAdapter() {
		return (EICheckableRecyclerViewAdapter) getRecyclerAdapter();	
	}

    /**
     * Returns the amount of items currently checked in this list.
     *
     * @return The amount of items checked.
     */
	protected int getCheckedItemsCount() {
		return getCheckableRecyclerViewAdapter().getCheckedItemsCount();
	}

    /**
     * Returns all {@link RecyclerItem}s that are currently checked.
     *
     * @return A list of all the {@link RecyclerItem}s that are currently checked.
     */
	protected ArrayList<RecyclerItem> getCheckedItems() {
		return getCheckableRecyclerViewAdapter().getCheckedItems();
	}


	/**
	 * When at least one {@link RecyclerItem} becomes checked, this method is
	 * called. This notifies the subclass that the {@link EICheckableListFragmentTemplate} is
	 * now in selection mode and that it can react with this information if
	 * needed (display a button, etc).<br/>
	 * <br/>
	 * This is called only once when entering selection mode.
	 * 
	 * @see #updateSelectionMode()
	 */
	protected void startSelectionMode() {

	}

	/**
	 * When (all) {@link RecyclerItem} are unchecked, this method is called.
	 * This notifies the subclass that the {@link EICheckableListFragmentTemplate} is now no
	 * more in selection mode and that it can react with this information if
	 * needed (hide a button, etc).<br/>
	 * <br/>
	 * This is called only once when leaving selection mode.
	 * 
	 * @see #updateSelectionMode()
	 */
	protected void stopSelectionMode() {

	}

	/**
	 * Called when the content or the selection changes without entering or leaving selection mode.
	 *
	 * @see #startSelectionMode()
	 * @see #stopSelectionMode()
	 */
	protected void updateSelectionMode() {

	}
}
