package com.ei.controls.fragments.common;

import com.ei.controls.activities.EIActivity;
import com.ei.controls.fragments.templates.listener.EIFragmentFilterListener;
import com.ei.menu.item.EISubmenuItem;

import java.util.ArrayList;

/**
 * Action bar behaviour shared by the fragment templates, implemented by EIFragmentCommonImpl.
 */
public interface EIFragmentCommonInterface {

    /**
     * @return the host activity, or null once the fragment is detached
     */
    EIActivity getEIActivity();

    /**
     * @return the menu resource added to the action bar, or EIActivity.NO_MENU
     */
    int getActionBarMenuId();

    /**
     * @return true if the fragment adds items to the action bar
     */
    boolean willContributeToActionBar();

    /**
     * Adds a filter submenu to the action bar, or changes its entries when one was already added.
     *
     * @param title the submenu title
     * @param icon the submenu icon resource, or -1 for none
     * @param filterList the entries
     * @param append true to add the entries to the existing ones, false to replace them
     * @param listener receives the selected entry
     */
    void addFilter(String title, int icon, ArrayList<EISubmenuItem> filterList, boolean append, EIFragmentFilterListener listener);
}
