package com.ei.spidengine.bo.common;

import com.ei.spidengine.bo.SpidNavigationType;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Part shared by every page the engine can open (a view or tabs): its title, its layout name, the
 * way it enters the navigation stack and the configuration flags sent by the server.
 */
public abstract class SpidNavigableContent implements Serializable {

    /**
     * The title shown in the action bar.
     */
    private String title;

    /**
     * The name of the layout resource used to draw the page.
     */
    private String layout;

    /**
     * How the page enters the navigation; null is read as ADD.
     */
    private SpidNavigationType navigationType;

    /**
     * Free configuration flags of the page, such as "noMenu" or "refreshOnDisplay".
     */
    private HashMap<String, String> configurations;

    /**
     * Returns the title.
     * @return The title.
     */
    public String getTitle() {
        return title;
    }

    /**
     * Returns the name of the layout resource of the page.
     * @return The layout name.
     */
    public String getLayout() {
        return layout;
    }

    /**
     * Returns the navigation type.
     * @return The navigation type, or null when the server gave none.
     */
    public SpidNavigationType getNavigationType() {
        return navigationType;
    }

    /**
     * Sets the navigation type.
     * @param navigationType The navigation type to set.
     */
    public void setNavigationType(final SpidNavigationType navigationType) {
        // isRoot reads this field directly, so a change here affects it immediately.
        this.navigationType = navigationType;
    }

    /**
     * Returns the configuration flags.
     * @return The configurations, or null when the server gave none.
     */
    public HashMap<String, String> getConfigurations() {
        // The map is returned as is, not copied, so a caller's changes alter the page's flags. It
        // may be null, so check it before reading.
        return configurations;
    }

    /**
     * Whether the page is the root of a navigation, i.e. was opened with the ROOT navigation type.
     * @return true for a root page.
     */
    public boolean isRoot() {
        // A null navigation type is not ROOT, so a page without a navigation type is never a root.
        return navigationType == SpidNavigationType.ROOT;
    }
}
