package com.ei.adapters;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.ei.adapters.items.EIListViewType;
import com.ei.views.EITableCellView;

/**
 * What an {@link EIListAdapter} needs from the screen that shows it: cells, the disclosure icon
 * and the sticky section header.
 */
public interface EIListAdapterInterface {

    /**
     * @return the activity the list is shown in, or null when detached
     */
    Activity getActivity();

    /**
     * @param type the view type of an item
     * @return a new cell for items of that type
     */
    EITableCellView getCellView(EIListViewType type);

    /**
     * @return the icon shown on the right of clickable cells, or null for none
     */
    Drawable getDisclosureIcon();

    /**
     * @return true to keep the current section header pinned at the top of the list
     */
    boolean useStickySections();

    /**
     * @return the view drawn as sticky section header
     */
    View getStickyHeaderView();

    /**
     * @param view the view to draw as sticky section header, null to remove it
     */
    void setStickyHeaderView(View view);

    /**
     * @param offset how far the sticky header is pushed up by the next section, in pixels
     */
    void setStickyHeaderViewOffset(int offset);

    /**
     * @return the EIFilter class used to filter the list
     */
    Class<?> getFilterClass();
}
