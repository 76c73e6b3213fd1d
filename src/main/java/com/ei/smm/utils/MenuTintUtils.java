package com.ei.smm.utils;

import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Tints the icons of a menu, sub-menus included.
 */
public final class MenuTintUtils {

    private MenuTintUtils() {
    }

    /**
     * Tints the icon of every item of the menu and of its sub-menus.
     *
     * @param menu the menu
     * @param color the tint colour
     */
    public static void tintAllIcons(Menu menu, @ColorInt int color) {
        // This recurses into sub-menus. An item without an icon is skipped, but its sub-menu is
        // still tinted.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            Drawable icon = item.getIcon();
            if (icon != null) {
                // Wrapped and mutated so the shared drawable of other screens keeps its colour.
                icon = DrawableCompat.wrap(icon).mutate();
                DrawableCompat.setTint(icon, color);
                // setIcon is needed because wrap may return a drawable other than the item's own.
                item.setIcon(icon);
            }
            if (item.hasSubMenu()) {
                tintAllIcons(item.getSubMenu(), color);
            }
        }
    }
}
