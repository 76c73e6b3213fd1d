/*
 * Wraps a SpidItem as a recycler list entry. Clickability is taken from the item, and the item's
 * layout is checked once, at construction, against the application's list of visibility-aware
 * layout names.
 */
package com.ei.spidengine.list;

import com.ei.adapters.items.RecyclerItem;
import com.ei.spidengine.SpidApplication;
import com.ei.spidengine.bo.page.item.SpidItem;

public class SpidListItem extends RecyclerItem {

	private final boolean visibilityAware;

	public SpidListItem(int type, SpidItem spidItem) {
		super(type, spidItem, spidItem.isClickable());
		// Computed once here, so a later change to the item's layout does not change this flag.
		this.visibilityAware = SpidApplication.getSpidApplication().getVisibilityAwareLayoutsNames().contains(spidItem.getLayout());
	}

	public boolean isVisibilityAware() {
		return visibilityAware;
	}

	/**
	 * Casts the represented object set by the constructor back to its SpidItem.
	 */
	public SpidItem getItem() {
		return (SpidItem) getRepresentedObject();
	}

}
