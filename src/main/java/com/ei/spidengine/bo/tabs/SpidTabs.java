package com.ei.spidengine.bo.tabs;

import com.ei.spidengine.bo.SpidSource;
import com.ei.spidengine.bo.common.SpidNavigableContent;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Represents SPID tabs.
 *
 */
public class SpidTabs extends SpidNavigableContent implements Serializable {

    /**
     * The source.
     */
    private SpidSource source;

    /**
     * The tab views.
     */
    private ArrayList<SpidTabView> tabViews;

    /**
     * Returns the source.
     * @return The source.
     */
    public SpidSource getSource() {
        return source;
    }

    /**
     * Sets the source.
     * @param source The source to set.
     */
    public void setSource(final SpidSource source) {
        this.source = source;
    }

    /**
     * Returns the tab views.
     * @return The tab views.
     */
    public ArrayList<SpidTabView> getTabViews() {
        return tabViews;
    }

    /**
     * Sets the tab views.
     * @param tabViews The tab views to set.
     */
    public void setTabViews(final ArrayList<SpidTabView> tabViews) {
        this.tabViews = tabViews;
    }
}
