/*
 * Holds a titled group of submenu items with an icon resource id, and merges further items into it
 * while skipping any item equal to one already held; equality here is EISubmenuItem's title
 * comparison.
 */
package com.ei.menu;

import com.ei.menu.item.EISubmenuItem;

import java.util.ArrayList;

public class EIFragmentFilter {
    private final int iconResId;

    private ArrayList<EISubmenuItem> submenuItems = new ArrayList<>();

    private final String title;

    public EIFragmentFilter(ArrayList<EISubmenuItem> menuItems, String title, int iconResId) {
        // Keeps the caller's list itself rather than a copy, so items added through
        // addSubmenuItems also appear in that list.
        this.submenuItems = menuItems;
        this.title = title;
        this.iconResId = iconResId;
    }

    public ArrayList<EISubmenuItem> getSubmenuItems() {
        return submenuItems;
    }

    public String getTitle() {
        return title;
    }

    public int getIconResId() {
        return iconResId;
    }

    public void addSubmenuItems(ArrayList<EISubmenuItem> menuItems) {
        if (submenuItems == null) {
            submenuItems = new ArrayList<>();
        }
        // Each accepted item joins the list at once, so repeats inside menuItems are dropped too;
        // a null menuItems makes the loop throw.
        for (EISubmenuItem item : menuItems) {
            if (!isSubMenuAlreadyPresent(item)) {
                submenuItems.add(item);
            }
        }
    }

    public void setSubmenuItems(ArrayList<EISubmenuItem> submenuItems) {
        this.submenuItems = submenuItems;
    }

    private boolean isSubMenuAlreadyPresent(EISubmenuItem submenuItem) {
        if (submenuItems == null) {
            return false;
        }
        for (EISubmenuItem item : submenuItems) {
            if (item.equals(submenuItem)) {
                return true;
            }
        }
        return false;
    }
}
