package com.ei.adapters.items;

import com.ei.views.recycler.RecyclerViewType;

public class RecyclerItem {
	private int viewType;
	private Object representedObject;
    private boolean isClickable;
    private boolean drawDividerBefore = true;
    /**
     * Null means no explicit value was set, so drawDividerAfter falls back to the policy.
     */
    private Boolean drawDividerAfter = null;
    private boolean drawDividerAfterPolicy = true;

    public RecyclerItem(int viewType, Object representedObject, boolean isClickable) {
		this.viewType = viewType;
		this.representedObject = representedObject;
		this.isClickable = isClickable;
	}

	public int getViewType() {
		return viewType;
	}

	public Object getRepresentedObject() {
		return representedObject;
	}

	public void setRepresentedObject(Object representedObject) {
		this.representedObject = representedObject;
	}

	public boolean isClickable() {
		return isClickable;
	}

    public boolean drawDividerBefore() {
        return drawDividerBefore;
    }

    public void setDrawDividerBefore(boolean drawDividerBefore) {
        this.drawDividerBefore = drawDividerBefore;
    }

    public boolean drawDividerAfterPolicy() {
        // A section view type forces the policy to true, whatever setDrawDividerAfterPolicy set.
        return this.viewType == RecyclerViewType.VIEW_TYPE_SECTION || this.drawDividerAfterPolicy;
    }

    public void setDrawDividerAfterPolicy(boolean drawDividerAfterPolicy) {
        this.drawDividerAfterPolicy = drawDividerAfterPolicy;
    }

    /**
     * Simply returns if the divider -after this item- should be drawn or not.
     * Falls back to the policy if no explicit value was set.
     */
    public boolean drawDividerAfter() {
        // An explicit value wins, even for a section.
        return this.drawDividerAfter != null ? this.drawDividerAfter : drawDividerAfterPolicy();
    }

    /**
     * Explicitly sets if the divider after this item should be drawn, overriding the policy
     */
    public void setDrawDividerAfter(boolean drawDividerAfter) {
        this.drawDividerAfter = drawDividerAfter;
    }
}
