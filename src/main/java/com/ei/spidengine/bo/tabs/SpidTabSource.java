package com.ei.spidengine.bo.tabs;

import com.ei.spidengine.bo.SpidView;
import com.ei.spidengine.bo.common.SpidLink;

import java.io.Serializable;

/**
 * Represents a tab source.
 *
 */
public class SpidTabSource implements Serializable {

    /**
     * The link.
     */
    private SpidLink link;

    /**
     * The view.
     */
    private SpidView view;

    /**
     * Returns the link.
     * @return The link.
     */
    public SpidLink getLink() {
        return link;
    }

    /**
     * Sets the link.
     * @param link The link to set.
     */
    public void setLink(final SpidLink link) {
        this.link = link;
    }

    /**
     * Returns the view.
     * @return The view.
     */
    public SpidView getView() {
        return view;
    }

    /**
     * Sets the view.
     * @param view The view to set.
     */
    public void setView(final SpidView view) {
        this.view = view;
    }
}
