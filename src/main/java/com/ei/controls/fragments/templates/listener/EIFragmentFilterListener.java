package com.ei.controls.fragments.templates.listener;

import com.ei.menu.item.EISubmenuItem;

/**
 * Receives the entry chosen in the filter submenu that a fragment added to the action bar.
 */
public interface EIFragmentFilterListener {

    /**
     * Called when the user selects an entry of the filter submenu.
     *
     * @param item the selected entry
     */
    void filterWasSelected(EISubmenuItem item);
}
