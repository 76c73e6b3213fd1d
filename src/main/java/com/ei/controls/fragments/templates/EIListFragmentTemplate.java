package com.ei.controls.fragments.templates;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.ei.R;
import com.ei.adapters.EIListAdapter;
import com.ei.adapters.EIListAdapterInterface;
import com.ei.adapters.filters.EIContainsFilter;
import com.ei.adapters.items.EICollapsibleListItem;
import com.ei.adapters.items.EIExpandableListItem;
import com.ei.adapters.items.EIListItem;
import com.ei.adapters.items.EIListViewType;
import com.ei.controls.common.EICommonInterface;
import com.ei.controls.fragments.EIFragment;
import com.ei.controls.fragments.common.EIFragmentCommonInterface;
import com.ei.controls.fragments.templates.listener.EICheckboxListener;
import com.ei.controls.fragments.templates.listener.EIListListener;
import com.ei.controls.fragments.templates.listener.EISeekbarListener;
import com.ei.tools.LayoutTools;
import com.ei.utils.Log;
import com.ei.views.EITableCellView;
import com.ei.widget.EIExpandingListView;
import com.ei.widget.EIListView;

import java.util.ArrayList;

/**
 * This controller is for list, it can gather a lot of functionalities
 * such as section or sticky section.
 * 
 * This class can display an empty view implemented in
 * lisa_progressbar.xml. To modify it, just override getEmptyView().
 * 
 * If you need to add your own headerView or footerView to the list, do
 * it in onAdapterSet().
 */

public abstract class EIListFragmentTemplate extends EIFragment implements EICommonInterface, EIFragmentCommonInterface, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, EIListAdapterInterface{
	
	protected EIListAdapter adapter;
	private ListView listView;
	private View stickyHeaderView;
	private boolean dummyStickyHeader = true;
	protected View mainView = null;
	protected View errorView = null;
	protected int maxDisplayedElement = 0;
	private boolean needRefreshAfterAnimation = false;
	EIExpandableListItem lastExpandedItem;
	private boolean belowItemFound = false;
	private boolean collapsibleItemAnimating = false;

	// This is call when an item is selected in the listView.
	public abstract void itemWasSelected(Object object);

	protected long getCollapsibleItemsListExpansionDuration()
	{
		return 200;
	}

	public ListView getListView()
	{
		return listView;
	}
	
	/**
	 * Probably, you're gonna to overide this one if you want to be notify when an item is selected
	 * in the list view with the EIListView.
	 */
	public void listItemWasSelected(EIListItem listItem)
	{
		// Tapping the loading error row turns pagination back on and checks the end of the list
		// again, which is how the user retries after a failed page load.
		if (listItem.getViewType() == EIListViewType.VIEW_TYPE_LOADING_ERROR)
		{
			adapter.restorePagination();
			adapter.hasReachedEndOfList();
		}
		// While a collapse or expand animation runs, further taps on collapsible rows are ignored.
		// The flag is cleared in removeItemsAfterAnimation, when an appearing child animation
		// ends or is cancelled, or at once when no child animates.
		if (listItem instanceof EICollapsibleListItem &&  !collapsibleItemAnimating)
		{
		  	int firstVisiblePosition = getListView().getFirstVisiblePosition();
			int lastVisiblePosition = getListView().getLastVisiblePosition();
			// Keeps the largest number of rows seen on screen at once. The addition animation uses
			// it to stop animating rows that would fall below the visible page.
			maxDisplayedElement = Math.max(maxDisplayedElement,lastVisiblePosition - firstVisiblePosition);
			EICollapsibleListItem collapsibleItemList = (EICollapsibleListItem) listItem;
			// The collapsed state is flipped first, so the check below reads the new state: true
			// means the children must be removed, false means they must be inserted.
			collapsibleItemList.setCollapsed(!collapsibleItemList.isCollapsed());
			ArrayList<EIListItem> currentItems = getListAdapter().getItems(); 
			 
			if(collapsibleItemList.isCollapsed())
			{
				collapsibleItemAnimating = true; 
				animateListItemsDeletion(collapsibleItemList.getItems(), currentItems);
				
			} 
			else
			{ 
				collapsibleItemAnimating = true; 
				animateListItemsAddition(currentItems,collapsibleItemList);
			}
		}
	}

	/**
	 * Override this method to set the filter.
	 */
	@Override
	public Class<?> getFilterClass()
	{
		return EIContainsFilter.class;
	}

	/**
	 * Override this method to display or not a custom message when the list is
	 * empty. This progress bar is implemented in lisa_progressbar.xml.
	 * WARNING: A View can't have two parent. Make sure the empty view is not already in a layout.
	 * 
	 * @return Override this to return your own empty view.
	 */
	public View getEmptyView()
	{
		return getActivity().getLayoutInflater().inflate(R.layout.lisa_progressbar, null);
	}
	
	/**
	 * Sticky headers are implemented in the EIListView. So if you use the
	 * EIListView, you have to use use this view as your sticky header.
	 */
	@Override
	public View getStickyHeaderView()
	{
		return stickyHeaderView;
	}
	
	/**
	 * Override to return the layout containing the listview
	 */
	public int getListLayout()
	{
		return R.layout.lisa_list_layout;
	}

	/**
	 * @return true to use sticky sections, false otherwise.
	 */
	@Override
	public boolean useStickySections()
	{
		return false;
	}

	/**
	 * This method allow to set an header for the listview. Works only with the
	 * EIListView. You will need to modify the top margin with
	 * setStickyHeaderViewOffset.
	 * 
	 * @param stickyHeaderView
	 */
	@Override
	public void setStickyHeaderView(View stickyHeaderView)
	{
		// Replacement happens only when a header is already in place, the new one differs, is
		// non-null and the fragment's view exists; otherwise the field keeps its old value and
		// only the list view is updated below.
		boolean saveDummySticky = dummyStickyHeader;
		if (getStickyHeaderView() != null && getStickyHeaderView() != stickyHeaderView && stickyHeaderView != null && getView() != null)
		{
			Log.w(" replacing view");
			LayoutTools.replaceView((ViewGroup) getView(), getStickyHeaderView(), stickyHeaderView, getStickyHeaderView().getLayoutParams());
			this.stickyHeaderView = stickyHeaderView;
		}
		dummyStickyHeader = saveDummySticky;
		if (getListView() instanceof EIListView)
		{
			EIListView eiListView = (EIListView) getListView();
			// Skips the measure and layout when the list already holds this exact header, so
			// calling this again with the same view does no extra work.
			if (stickyHeaderView != null && eiListView.getStickyHeaderView() != this.stickyHeaderView && getEIActivity() != null)
			{
				Log.w(" calculating view");
				int widthPixels = LayoutTools.getScreenWidthInPixel(getEIResources());
				// Measured at the full screen width and an unconstrained height, then laid out at
				// the origin, so the header has a real size for its drawing cache before the list
				// draws it.
				widthPixels = View.MeasureSpec.makeMeasureSpec(widthPixels, View.MeasureSpec.EXACTLY);
				int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
				this.stickyHeaderView.measure(widthPixels, heightMeasureSpec);
				this.stickyHeaderView.layout(0, 0, this.stickyHeaderView.getMeasuredWidth(), this.stickyHeaderView.getMeasuredHeight());
				this.stickyHeaderView.setDrawingCacheEnabled(true);
				eiListView.setStickyHeaderView(this.stickyHeaderView);

			}
			else if (stickyHeaderView == null)
			{
				// Passing null clears the list's sticky header even when no header was ever
				// measured.
				eiListView.setStickyHeaderView(null);
			}

		}

	}

	@Override
	public void setStickyHeaderViewOffset(int marginTop)
	{
		if (getListView() instanceof EIListView)
		{
			((EIListView) getListView()).setStickyHeaderBitmapTopOffset(marginTop);
		}
	}
	

	
	/**
	 * @return The background drawable of the sticky section.
	 */
	public Drawable getBackgroundForStickySection()
	{
		return null;
	}

	public Drawable getDivider()
	{
		return null;
	}


	@Override
	public View onCreateMainView(LayoutInflater inflater, ViewGroup container)
	{
		View view = inflater.inflate(getListLayout(), container, false);
        listView = (ListView) view.findViewById(android.R.id.list);
         
         // ========= Adapter's methods. ===========
        onAdapterWillBeSet();
        listView.setAdapter(getListAdapter());
        onAdapterSet();
         
         // Fast scroll is turned on only when the adapter can supply sections to index.
         if(getListAdapter() instanceof SectionIndexer)
        	 listView.setFastScrollEnabled(true);
         
         if(getDivider() != null)
        	 getListView().setDivider(getDivider());
	   
		return view;
	}


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		restoreInstanceState(savedInstanceState); // This is executed before
													// the mainview and
													// probably before the
													// adapter. So don't
		// play with the adapter here.
		setHasOptionsMenu(willContributeToActionBar());

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		
		// The sticky header placeholder is looked up in the inflated layout before any call to
		// setStickyHeaderView can replace it.
		stickyHeaderView = getView().findViewById(R.id.header_v);

		// =============== Sticky headers. =================

		if (getListView() instanceof EIListView)
		{
			((EIListView) getListView()).setFragment(this);
		}

		// =============== Listener of scroll and item selection. ===============
		getListView().setOnItemClickListener(this);
		getListView().setOnItemLongClickListener(this);
		// The adapter itself handles scroll events. It drives sticky sections and pagination, and
		// passes them on to any listener set through setOnScrollListener.
		getListView().setOnScrollListener(getListAdapter());

		// =============== EmptyView. ==================
		View loadingListView = getEmptyView();
		if (loadingListView != null)
		{
			getListView().setEmptyView(loadingListView);
			// addView throws when the view already has a parent, such as one taken from the
			// layout. That case is logged and ignored because the view is already attached.
			try
			{
				((ViewGroup) getListView().getParent()).addView(loadingListView);
			}
			catch (Exception e)
			{
				Log.v("Child list emptyView already has a parent, no need to add it manually.");
			}
		}

		// The parent's onActivityCreated runs last, after the listeners and empty view are in
		// place.
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Sticky section state is reset on every resume, since the list may have scrolled while
		// the fragment was away.
		getListAdapter().resetStickySection();
	}

	// -------------------------------------------------------------------------------------------
	// ------------------------------- ADAPTER START
	// ------------------------------------------
	// -------------------------------------------------------------------------------------------

	public EIListAdapter getListAdapter()
	{
		// The adapter is created lazily on first use from getItems(). Every later call returns the
		// same instance, so getItems() is read only once.
		if (adapter == null)
		{
			adapter = new EIListAdapter(getItems(), this);
			
         onItemsSet(adapter.getItems());

	}

		return adapter;
	}

	protected void onItemsSet(ArrayList<EIListItem> items)
	{

	}

	public ArrayList<? extends EIListItem> getItems()
	{
		return new ArrayList<EIListItem>();
	}

	public void addItems(ArrayList<? extends EIListItem> list)
	{
		try
		{
			getListAdapter().addItems(list);
			onItemsSet(getListAdapter().getItems());
		}
		catch (Exception e)
		{
			Log.e("Unable to add items.");
		}
	}

	public void clearItems()
	{
		try
		{
			getListAdapter().clearItems();

			onItemsSet(getListAdapter().getItems());
		}
		catch (Exception e)
		{
			Log.e("Unable to add items.");
		}
	}

	public void addItem(EIListItem item)
	{
		try
		{
			getListAdapter().addItem(item);
			onItemsSet(getListAdapter().getItems());
		}
		catch (Exception e)
		{
			Log.e("Unable to add items.");
		}
	}

	public void removeItem(EIListItem item)
	{
		try
		{
			getListAdapter().removeItem(item);
			onItemsSet(getListAdapter().getItems());
		}
		catch (Exception e)
		{
			Log.e("Unable to remove items.");
		}
	}

	public void replaceItems(ArrayList<EIListItem> items)
	{
		if(items == null)
		{
			clearItems();
			// clearItems has already created the adapter, so the field is set here. The filter
			// keeps its own copy of the items and must be emptied too, or the old items come back
			// on the next filtered update.
			adapter.getFilter().setItems(new ArrayList<EIListItem>()); // If we perform onUpdateData and we want to remove all the items, we have
			// to update the filter to not get the old items on the next update.
		}
		else
		{
			try
			{
				getListAdapter().setItems(items);
				onItemsSet(getListAdapter().getItems());
			}
			catch (Exception e)
			{
				Log.e("Unable to replace items: " + e.getMessage());
			}
		}
	}

	public void notifyDataSetChanged()
	{
		getListAdapter().notifyDataSetChanged();
	}

	/**
	 * @param resumeButtonText
	 * Turn pagination off and turn the end of list to be an error type.
	 */
	public void setPaginationOnErrorMode(String resumeButtonText)
	{
		getListAdapter().setPaginationOnErrorMode(resumeButtonText);
		getListAdapter().notifyDataSetChanged();
	}

	public void restorePagination()
	{
		getListAdapter().restorePagination();
		getListAdapter().notifyDataSetChanged();
	}

	/**
	 * Sets the listener of the list adapter.
	 * 
	 * @param listener
	 *            , a class implementing EIListListener.
	 */
	public void setEIListListener(EIListListener listener)
	{
			getListAdapter().setListener(listener);
	}


	public void setEiCheckboxListener(EICheckboxListener listener)
	{
		getListAdapter().setEiCheckboxListener(listener);
	}

	public void setEiSeekbarListener(EISeekbarListener listener)
	{
		getListAdapter().setEiSeekbarListener(listener);
	}

	// -------------------------------------------------------------------------------------------
	// ------------------------------- ADAPTER END
	// ------------------------------------------
	// -------------------------------------------------------------------------------------------

	// -------------------------------------------------------------------------------------------
	// ------------------------------- ADAPTER ITEMS MANAGEMENT START
	// ------------------------------------------
	// -------------------------------------------------------------------------------------------

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		if (parent.getAdapter().getItemViewType(position) == AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER)
		{
			onHeaderOrFooterClick(parent, view, position);
			return;
		}
		EIListItem item = (EIListItem) parent.getItemAtPosition(position);

		if (item != null)
		{
			// Expandable items are only expanded in place when the list is an EIExpandingListView.
			// In any other list they are handled as an ordinary selection.
			if (!(item instanceof EIExpandableListItem && listView instanceof EIExpandingListView))
			{
				itemWasSelected(item.getRepresentedObject());
				listItemWasSelected(item);
			}
			else
			{
				EIExpandableListItem expandableListItem = (EIExpandableListItem) item;
				if (!expandableListItem.isExpanded())
				{
					View viewToStopExpand = findViewByRepresentedObject(parent, (lastExpandedItem != null) ? lastExpandedItem.getRepresentedObject() : null);
					// Used when the adapter asks for one open item at a time and the previously
					// expanded row is still on screen and open. That row is collapsed and the
					// tapped one opened in a single call. If the old row has scrolled off, the
					// tapped row just expands.
					if (getListAdapter().shouldCollapseBeforeExpand() && viewToStopExpand != null && viewToStopExpand.isShown() && lastExpandedItem.isExpanded())
					{
						lastExpandedItem = expandableListItem;
						getListAdapter().setUniqueExpandedItem(expandableListItem);
						((EIExpandingListView) listView).collapseView(viewToStopExpand, view);
					}
					else
					{
						lastExpandedItem = expandableListItem;
						getListAdapter().setUniqueExpandedItem(expandableListItem);
						((EIExpandingListView) listView).expandView(view);
					}
				}
				else // Item is being closed properly
				{
					// The tracked item is cleared only when the row being closed is the one
					// recorded. This keeps track of a different open item when several are
					// expanded.
					if (lastExpandedItem == expandableListItem)
					{
						lastExpandedItem = null;
						getListAdapter().setUniqueExpandedItem(null);
					}
					((EIExpandingListView) listView).collapseView(view);
				}
			}
		}
		else
		{
			Log.e("onItemClick(position:" + position + ") : item null");
		}
	}

	/**
	 * Searches only the child views the adapter view currently holds, so an item scrolled off
	 * screen yields null. Matching uses equals on the represented object; null returns at once.
	 */
	private View findViewByRepresentedObject(AdapterView<?> parent, Object representedObject)
	{
		if (representedObject == null)
			return null;
		for (int i = 0; i < parent.getChildCount(); i++)
		{
			View child = parent.getChildAt(i);
			if (child instanceof EITableCellView && representedObject.equals(((EITableCellView) child).getCurrentObject()))
				return child;

		}
		return null;
	}

	/**
	 * Override this method to be notify when a headerview or a footerview from
	 * your adapter is clicked.
	 * 
	 * @param parent
	 * @param view
	 * @param position
	 */
	public void onHeaderOrFooterClick(AdapterView<?> parent, View view, int position)
	{

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
	{
		if (parent.getAdapter().getItemViewType(position) == AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER)
		{
			onHeaderOrFooterLongClick(parent, view, position);
			return true;
		}

		EIListItem item = (EIListItem) parent.getItemAtPosition(position);
		if (item != null)
		{
			// Returning false for a non long-clickable item lets the list treat the press as
			// unhandled.
			if (!item.isLongClickable())
				return false;
			itemWasLongClicked(item.getRepresentedObject());
			listItemWasLongClicked(item);
		}
		else
		{
			Log.e("onItemLongClick(position:" + position + ") : item null");
			return false;
		}
		return true;
	}

	/**
	 * Override this method to be notify when a headerview or a footerview from
	 * your adapter is long clicked.
	 * 
	 * @param parent
	 * @param view
	 * @param position
	 */
	public void onHeaderOrFooterLongClick(AdapterView<?> parent, View view, int position)
	{

	}

	/**
	 * Sets the scroll listener on the list adapter.
	 * 
	 * @param onScrollListener
	 * @return true, if the scrollListener has been correctly set. False, if
	 *         not.
	 */
	public boolean setOnScrollListener(AbsListView.OnScrollListener onScrollListener)
	{
		if (getListAdapter() != null)
		{
			getListAdapter().setOnScrollListener(onScrollListener);
			return true;
		}
		else
			return false;
	}

	// -------------------------------------------------------------------------------------------
	// ------------------------------- ADAPTER ITEMS MANAGEMENT END
	// ------------------------------------------
	// -------------------------------------------------------------------------------------------

	

	protected void itemWasLongClicked(Object object)
	{
		// This method is here to be overriden
	}

	protected void listItemWasLongClicked(EIListItem item)
	{
		// This method is here to be overriden
	}

	 
	/**
	 * Can be overriden to set the disclosure icon of the cells.
	 * @return the disclosure icon, null for none
	 */
	@Override
	public Drawable getDisclosureIcon()
	{
		return null;
	}

	 
	/**
	 * Override this method to have the custom behavior
	 */

	public void onAdapterWillBeSet()
	{
		// Code to be overridden
	}

	/**
	 * Override this method to have the custom behavior
	 */
	public void onAdapterSet()
	{
		// Code to be overridden
	}


	// =================================== COLLAPSIBLE ITEM ===================================
	
	// We need to animate the disparition of the items in a collapsible section
	// If not the delay in the deletion duration is noticeable, some item are
	// disparing
	// and then a lot of them at one time.
	private void animateListItemsDeletion(final ArrayList<EIListItem> items, final ArrayList<EIListItem> allItems)
	{
		// Collapse animation. Each visible child row fades and shrinks. Every visible row below
		// them is then shifted up by the summed height of the rows that vanished. The items are
		// removed from the adapter only after that, so rows don't jump out one at a time.
		int firstVisiblePosition = getListView().getFirstVisiblePosition();
		int lastVisiblePosition = getListView().getLastVisiblePosition();
		// Once a row below the children has been found, removal waits for that translation to end
		// instead of the fade.
		belowItemFound = false;
		boolean itemAnimated = false;
		int totalHeightOfElements = 0;
		for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++)
		{
			boolean belowTheItems = true;
			for (final EIListItem item : items)
			{
				
				// Compared with equals, so a child that equals another row would also match and be
				// animated.
				if (item.equals(getListView().getItemAtPosition(i)))
				{
					
					// Set whenever at least one row animates. removeItemsAfterAnimation checks it
					// and clears it, so the many listeners that call it remove the items only
					// once.
					needRefreshAfterAnimation = true;
					final AnimatorSet set = new AnimatorSet();
					View viewTarget = getListView().getChildAt(i - firstVisiblePosition);
					// Sums the heights of the visible vanishing rows. For example, rows of 60 and
					// 40 pixels make the rows below slide up 100 pixels.
					totalHeightOfElements+=viewTarget.getHeight();

					ArrayList<Animator> processingAnimation = new ArrayList<Animator>();
					
					ArrayList<ObjectAnimator> disparitionAnimation = getCollapsibleItemsDisparitionAnimation(item);
					if (disparitionAnimation != null)
					{
			
						for (ObjectAnimator objectAnimator : disparitionAnimation)
						{
							objectAnimator.setTarget(viewTarget);
							processingAnimation.add(objectAnimator); 
						}
				
					}
					
					set.playTogether(processingAnimation);
					set.start();
					set.setInterpolator(new DecelerateInterpolator());
					set.addListener(new Animator.AnimatorListener()
					{

						@Override
						public void onAnimationCancel(Animator animation)
						{
							
							// Rows are recycled views. Reversing each animator with zero duration
							// and delay puts alpha and scale back before the view is reused for
							// another item.
							for (Animator objectAnimator : set.getChildAnimations())
							{
								ObjectAnimator objAnim = (ObjectAnimator) objectAnimator;
								objectAnimator.setDuration(0);
								objectAnimator.setStartDelay(0);
								objAnim.reverse();
							}
							if (!belowItemFound)
								removeItemsAfterAnimation(items, allItems);
						}

						@Override
						public void onAnimationEnd(Animator animation)
						{

							for (Animator objectAnimator : set.getChildAnimations())
							{
								ObjectAnimator objAnim = (ObjectAnimator) objectAnimator;
								objectAnimator.setDuration(0);
								objectAnimator.setStartDelay(0);
								objAnim.reverse();
							}
							if (!belowItemFound)
								removeItemsAfterAnimation(items, allItems);
						}

						@Override
						public void onAnimationRepeat(Animator animation)
						{

						}

						@Override
						public void onAnimationStart(Animator animation)
						{

						}
					});

					belowTheItems = false;
						itemAnimated = true;
					
					continue;
				}
				
			}
			// A row counts as below only after a child row has already animated on this pass, so
			// rows above the section never move.
			if (itemAnimated && belowTheItems )
			{
				belowItemFound = true;
				final AnimatorSet setTranslation = new AnimatorSet();
				View viewTarget = getListView().getChildAt(i - firstVisiblePosition);
				// Each row below moves from 0 up by the removed height, after the per-item delay,
				// over the expansion duration.
				ObjectAnimator translationDisparitionAnimator = ObjectAnimator.ofFloat(viewTarget,"translationY", new float[]{0,-totalHeightOfElements});
				setTranslation.playTogether(translationDisparitionAnimator);

				setTranslation.setStartDelay(getCollapsibleItemsAnimationDelay());
				setTranslation.setInterpolator(new DecelerateInterpolator());
				setTranslation.setDuration(getCollapsibleItemsListExpansionDuration()).start();
				setTranslation.addListener(new Animator.AnimatorListener()
				{

					@Override
					public void onAnimationCancel(Animator animation)
					{
						removeItemsAfterAnimation(items, allItems);
						for (Animator objectAnimator : setTranslation.getChildAnimations())
						{
							ObjectAnimator objAnim = (ObjectAnimator) objectAnimator;
							objectAnimator.setDuration(0);
							objAnim.reverse();
						}
					}

					@Override
					public void onAnimationEnd(Animator animation)
					{
						removeItemsAfterAnimation(items, allItems);
						for (Animator objectAnimator : setTranslation.getChildAnimations())
						{
							ObjectAnimator objAnim = (ObjectAnimator) objectAnimator;
							objectAnimator.setDuration(0);
							objAnim.reverse();
						}
					}

					@Override
					public void onAnimationRepeat(Animator animation)
					{

					}

					@Override
					public void onAnimationStart(Animator animation)
					{

					}
				});
			}
		}
		// No child row was visible, so there is nothing to wait for and the items are removed at
		// once.
		if(!itemAnimated)
		{
			needRefreshAfterAnimation = true;
			removeItemsAfterAnimation(items, allItems);
		}
	}

	/**
	 * Runs only if an animation armed the refresh flag. It removes the children from the full list
	 * and pushes the result through replaceItems, which also clears the busy flag.
	 */
	private void removeItemsAfterAnimation(final ArrayList<EIListItem> items, final ArrayList<EIListItem> allItems)
	{
		if(needRefreshAfterAnimation)
		{
			needRefreshAfterAnimation = false;
			allItems.removeAll(items);
			replaceItems(allItems);
			collapsibleItemAnimating = false;
		}
		
	}

	/**
	 * Expand animation. The children are inserted into a copy of the current items right after the
	 * collapsible row. Animators are attached to the items themselves, and rows below get a slide
	 * down.
	 */
	private void animateListItemsAddition(ArrayList<EIListItem> currentItems, EICollapsibleListItem collapsibleItem)
	{
		ArrayList<EIListItem> originalItems = collapsibleItem.getItems();
		ArrayList<EIListItem> newItems = new ArrayList<EIListItem>();
		newItems.addAll(currentItems);
		boolean itemAfterPageVisible = false;
		boolean childAnimated = false;
		boolean belowItem = false;
		int countItem = 0;
		float heightForOnlyAppearingElements = 0;
		float heightTotalToTranslate = 0;
		for (final EIListItem item : currentItems)
		{
			// The running height includes every row up to and including the current one. It is
			// compared with the list height to decide when rows below are off screen.
			heightTotalToTranslate +=item.getHeight();
			if (itemAfterPageVisible)
				break;// We have what we need
			// After the increment, countItem is the index just past the current row. Inserting at
			// that index puts the children directly beneath the collapsible row.
			countItem++; // Initialize count to 1

			if (item.getRepresentedObject() != null && item.getRepresentedObject().equals(collapsibleItem.getRepresentedObject()))
			{
				newItems.addAll(countItem, originalItems);
				ArrayList<ObjectAnimator> animators = getCollapsibleItemApparitionAnimation(item);
				if(animators != null)
				{
					item.getAdditionAnimation().addAll(animators);
				}
				long totalDelay = 0;
				for (EIListItem collapsibleListItem : originalItems)
				{
					
					// Children that would land past the largest page seen are inserted without
					// animation, and the loop over rows stops after this one.
					if(countItem - getListView().getFirstVisiblePosition() >= maxDisplayedElement)
					{
						itemAfterPageVisible = true;
						break;
					}
					
					if (!itemAfterPageVisible)
					{
						ArrayList<ObjectAnimator> objectAnimator = getCollapsibleItemsApparitionAnimation(collapsibleListItem);
						if(objectAnimator != null)
						{
							for (ObjectAnimator objectAnimation : objectAnimator)
							{
								// Staggers the children by the per-item delay. With the default 50
								// ms they start at 0, 50, 100 ms and so on, on top of any delay
								// the animator already had.
								objectAnimation.setStartDelay(objectAnimation.getStartDelay() + totalDelay);
								childAnimated = true;
								objectAnimation.addListener(new Animator.AnimatorListener()
								{	
									
									@Override
									public void onAnimationStart(Animator animation)
									{
										
									}
									
									@Override
									public void onAnimationRepeat(Animator animation)
									{
										
									}
									
									@Override
									public void onAnimationEnd(Animator animation)
									{
										collapsibleItemAnimating = false;
									}
									
									@Override
									public void onAnimationCancel(Animator animation)
									{
										collapsibleItemAnimating = false;
									}
								});
							}
							collapsibleListItem.getAdditionAnimation().addAll(objectAnimator);
							totalDelay += getCollapsibleItemsAnimationDelay();
							// Only animated children add to this height, so rows below start
							// exactly that far up and settle at 0. For example, two 50 pixel
							// children give a start offset of -100.
							heightForOnlyAppearingElements += collapsibleListItem.getHeight();
						}
						else
							continue;
					}
					else
						break;
				}
				belowItem = true;
			}
			else if (belowItem == true)
			{
				// Slide the items below the expanded one to make room for the new items
				if(heightTotalToTranslate < getListView().getHeight() || countItem - getListView().getFirstVisiblePosition() < maxDisplayedElement)
				{
					// Created with no target and stored on the item's addition animation list. It
					// removes itself from that list when it ends or is cancelled, so it runs only
					// once.
					final ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(null, "translationY", new float[]
					{ -heightForOnlyAppearingElements, 0 });
					item.getAdditionAnimation().add(translationAnimator);
					
					translationAnimator.setStartDelay(0);
					translationAnimator.setInterpolator(new DecelerateInterpolator());
					translationAnimator.setDuration(getCollapsibleItemsListExpansionDuration());
					translationAnimator.addListener(new Animator.AnimatorListener()
					{
						
						@Override
						public void onAnimationStart(Animator animation)
						{
							
						}
						
						@Override
						public void onAnimationRepeat(Animator animation)
						{
							
						}
						
						@Override
						public void onAnimationEnd(Animator animation)
						{
							item.getAdditionAnimation().remove(translationAnimator);
						}
						
						@Override
						public void onAnimationCancel(Animator animation)
						{
							item.getAdditionAnimation().remove(translationAnimator);
						}
					});
					
				}
				else
					break;
			}
		}
		
		// Without an animated child, no animator end clears the busy flag, so it is cleared here.
		if (!childAnimated)
			collapsibleItemAnimating = false;
		// The new list replaces the adapter's items in one step. The animators stored on the items
		// are what make the rows appear.
		replaceItems(newItems);
	}
	
	/**
	 * When a collapsible item collapse, all it sub item get animated, and when all the animations are down, we translate all the item
	 * after the collapsed item in order for them to align.
	 *  
	 * This is the animation at the deletion
	 * @param collapsibleListItem, the item that is fading away
	 * @return an animation that will be feed to the view container then animation set will start
	 */
	protected ArrayList<ObjectAnimator> getCollapsibleItemsDisparitionAnimation(EIListItem collapsibleListItem)
	{
		ArrayList<ObjectAnimator> animators = new ArrayList<ObjectAnimator>();
		// Both animators have no target. animateListItemsDeletion assigns each visible row's view
		// before starting them.
		animators.add(ObjectAnimator.ofFloat(null, "alpha", new float[]
		{ 1, 0.75f, 0.5f }).setDuration(200));
		animators.add(ObjectAnimator.ofFloat(null, "scaleY", new float[]
		{ 1, 0.75f, 0.25f, 0 }).setDuration(200));

		return animators;
	}
	
	/**
	 * When a collapsible item expands, all it sub item get animated while the items below
	 * it are translated to make room for them.
	 * 
	 * This is the animation at the apparition
	 * @param collapsibleListItem, the item that is appearing
	 * 
	 * You can customize the animation in this method, and put a delay between each if you want to.
	 * 
	 * @return an animation that will be feed to the view container then animation set will start
	 */
	protected ArrayList<ObjectAnimator> getCollapsibleItemsApparitionAnimation(EIListItem collapsibleListItem)
	{
		ArrayList<ObjectAnimator> animators = new ArrayList<ObjectAnimator>();
		animators.add(ObjectAnimator.ofFloat(null, "alpha", new float[]
		{ 0.5f, 0.75f, 1 }).setDuration(200));
		animators.add(ObjectAnimator.ofFloat(null, "scaleY", new float[]
		{ 0, 0.25f, 0.75f, 1 }).setDuration(200));
		return animators;
	}
	
	/**
	 * Animation of the collapsible item itself when it expands.
	 * We are calling this method only one time for the whole expanding collapsible item.
	 * 
	 * @param collapsibleListItem, the collapsible item that is expanding
	 * @return an animation that will be feed to the view container, or null for none
	 */
	protected ArrayList<ObjectAnimator> getCollapsibleItemApparitionAnimation(EIListItem collapsibleListItem)
	{
		return null;
	}
	
	/**
	 * How much delay between each animation for sub item for the collapsible
	 * @return time in ms
	 */
	protected long getCollapsibleItemsAnimationDelay()
		{
			return 50;
		}
	
	/** 
	 * Time before the deletion of the item is animated. 
	 * @return time in ms
	 */
	protected long getCollapsibleDeletionTranslationDelay()
	{
		return 200;
	}
	
	// =================================== END COLLAPSIBLE ITEM ===================================
}
