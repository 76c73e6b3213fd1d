package com.ei.spidengine.bo.tabs;

import com.ei.spidengine.bo.page.item.SpidItem;

import java.io.Serializable;

/**
 * One tab of a SpidTabs page: the item drawn as the tab header, where its content comes from and
 * whether it is the tab shown first.
 */
public class SpidTabView implements Serializable {

    /**
     * The item drawn as the tab header; its output at position "title" is the tab label.
     */
    private SpidItem tabItem;

    /**
     * Whether this tab is shown first.
     */
    private boolean selected;

    /**
     * The content of the tab: an inline view or a link to load it from.
     */
    private SpidTabSource source;

    /**
     * Returns the item drawn as the tab header.
     * @return The tab item.
     */
    public SpidItem getTabItem() {
        return tabItem;
    }

    /**
     * Whether this tab is shown first.
     * @return true for the selected tab.
     */
    public boolean isSelected() {
        // This is false when the server leaves it out. Nothing here makes sure exactly one tab is
        // selected.
        return selected;
    }

    /**
     * Returns the content source of the tab.
     * @return The source.
     */
    public SpidTabSource getSource() {
        // This may be null if the server gives no source, and this class does not check it.
        return source;
    }
}
