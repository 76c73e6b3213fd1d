package com.ei.controls.fragments.templates;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.ei.R;
import com.ei.adapters.EIListAdapter;
import com.ei.adapters.EIListAdapterInterface;
import com.ei.adapters.items.EIListItem;
import com.ei.controls.fragments.EIFragment;
import com.ei.controls.fragments.templates.listener.EIListListener;
import com.ei.utils.Log;

import java.util.ArrayList;

/**
 * <p>Base template for grid like arrangement of items. The layout comes from getGridLayout() and
 *    must have a GridView with id main_GV and an ImageView with id main_IV</p>
 */
public abstract class EIGridViewTemplate extends EIFragment implements EIListAdapterInterface,AdapterView.OnItemClickListener{
	
	private EIListAdapter adapter;
	private GridView gridView;
	private ImageView imgView;
	
	
	
	/**
	 * Subclasses may return another layout, but it must still contain main_GV and main_IV or
	 * onCreateMainView fails.
	 */
	public int getGridLayout() {
		return R.layout.lisa_grid_layout;
	}
	
	public GridView getGridView(){
		return gridView;
	}
	
	public ImageView getImgView(){
		return imgView;
	}
	/**Get list adapter. This has all of your items already included and configured. Create adapter if not already created
	 * @return EIListAdapter
	 */public EIListAdapter getGridAdapter(){
		// Lazy creation: every item method goes through here, so calling addItems before the view
		// exists still builds the adapter first and calls onItemsSet once with the initial items.
		if (adapter == null){
			adapter = new EIListAdapter(getItems(), this);
			onItemsSet(adapter.getItems());
		}
		
		return adapter;
	}
	/**Get the initial list items used when the adapter is created
	 * @return ArrayList<EIListItem>
	 */
	public ArrayList<? extends EIListItem> getItems(){
		// Returns a new empty list, so the grid starts empty unless a subclass overrides this.
		return new ArrayList<EIListItem>();
	}
	
	
	/**Add list items to the current adapter
	 * @param items
	 */public void addItems(ArrayList<EIListItem> items){
		// Adapter failures are logged and swallowed, so onItemsSet is skipped when the change
		// fails and the caller gets no error.
		try {
			getGridAdapter().addItems(items);
			onItemsSet(getGridAdapter().getItems());
		}
		catch(Exception e) {
			Log.e("Unable to add items.");
		}
		
	}
	
	/**
	 * Remove all list items from adapter
	 */
	public void clearItems() {
		try {
			getGridAdapter().clearItems();
			onItemsSet(getGridAdapter().getItems());
		}
		catch(Exception e) {
			// The message says "add" although this path clears items.
			Log.e("Unable to add items.");
		}
	}

	/**Add a single list item to current adapter
	 * @param item
	 */public void addItem(EIListItem item){
		try {
			getGridAdapter().addItem(item);
			onItemsSet(getGridAdapter().getItems());
		}
		catch(Exception e) {
			Log.e("Unable to add items.");
		}
	}
	public void removeItem(EIListItem item) {
		try {
			getGridAdapter().removeItem(item);
			onItemsSet(getGridAdapter().getItems());
		}
		catch(Exception e) {
			Log.e("Unable to remove items.");
		}
	}
	
	/**Replace the list items in the adapter 
	 * @param items
	 */public void replaceItems(ArrayList<EIListItem> items){
		try {
			getGridAdapter().setItems(items);
			onItemsSet(getGridAdapter().getItems());
		}
		catch(Exception e) {
			Log.e("Unable to replace items.");
		}

	}
	
	/**Notify the adapter that items in place have changed
	 * 
	 */public void notifyDataSetChanged(){
		// Use this after changing item contents in place; the add, remove and replace methods
		// leave the refresh to the adapter.
		getGridAdapter().notifyDataSetChanged();
	}
	public void setPaginationOnErrorMode(String errorMsg){
		// Pagination state changes do not refresh the grid themselves, so the adapter is notified
		// right after.
		getGridAdapter().setPaginationOnErrorMode(errorMsg);
		getGridAdapter().notifyDataSetChanged();
	}
	
	public void restorePagination(){
		getGridAdapter().restorePagination();
		getGridAdapter().notifyDataSetChanged();
	}
	
	public void setEIListListener(EIListListener listener){
		getGridAdapter().setListener(listener);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The cast assumes every adapter row is an EIListItem; the subclass receives the
		// represented object, not the row item.
		itemWasSelected(((EIListItem)parent.getItemAtPosition(position)).getRepresentedObject());
	}
	
	/**Called when an item was selected from the list
	 * @param selectedItem
	 */
	public abstract void itemWasSelected(Object selectedItem);
	
	/**Allows subclass to access the items added to adapter after set
	 * @param set
	 */
	 protected void onItemsSet(ArrayList<EIListItem> set) {
		 
	 }
	 
	 //Helper methods from the adapter interface that the grid does not support return null or false

	 /**Not supported for grid
	  * @see com.ei.adapters.EIListAdapterInterface
	  */@Override
	 public Drawable getDisclosureIcon() {
		return null;
	 }

	 /**Not supported for grid
	  * @see com.ei.adapters.EIListAdapterInterface
	  */@Override
	 public Class<?> getFilterClass() {
		return null;
	 }

	 /**Not supported for grid
	  * @see com.ei.adapters.EIListAdapterInterface
	  */@Override
	 public boolean useStickySections() {
		return false;
	 }

	 /**Not supported for grid
	  * @see com.ei.adapters.EIListAdapterInterface
	  */@Override
	 public View getStickyHeaderView() {return null;}

	 /**Not supported for grid
	 * @see com.ei.adapters.EIListAdapterInterface
	 */@Override
	 public void setStickyHeaderView(View view) {}
	 
	 /**Not supported for grid
	  * @see com.ei.adapters.EIListAdapterInterface
	  */@Override
	 public void setStickyHeaderViewOffset(int offset) {}
	 
	 public boolean setOnScrollListener(AbsListView.OnScrollListener listener) {
		 // getGridAdapter() never returns null, so this always returns true.
		 if (getGridAdapter() != null) {
			 getGridAdapter().setOnScrollListener(listener);
			 return true;
		 }
		 return false;
	 }
	

	 @Override
	 public View onCreateMainView(LayoutInflater inflater, ViewGroup container) {
		 View view = inflater.inflate(getGridLayout(), container, false);
		 this.imgView = (ImageView)view.findViewById(R.id.main_IV);
		 this.gridView = (GridView)view.findViewById(R.id.main_GV);
		 // getGridAdapter() builds the adapter on first use, so the items from getItems() are
		 // loaded here if no add or replace call came earlier.
		 this.gridView.setAdapter(getGridAdapter());
		 this.gridView.setOnItemClickListener(this);
		 // The adapter doubles as the grid's scroll listener; setOnScrollListener(listener) hands
		 // the adapter a listener rather than replacing this one on the grid.
		 this.gridView.setOnScrollListener(getGridAdapter());
		 
		 return view;
	 }
}
