/*
 * Shows the configured menu entries as a three-column grid and opens an entry's link when it is
 * tapped. onCreate calls fillGrid, which reads MenuConfiguration and wraps each entry in one
 * RecyclerItem of a single cell type, and hands the whole list to replaceItems. getCellView builds
 * an SMMGridMenuItem for every cell. onItemClick reads the tapped entry's extras and passes a
 * native or relative SpidLink to SpidUtils.handleLinkClick.
 */
package com.ei.smm.controls.fragments.menu;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.ei.adapters.items.RecyclerItem;
import com.ei.bo.EIMenuEntry;
import com.ei.smm.R;
import com.ei.smm.configuration.MenuConfiguration;
import com.ei.smm.controls.fragments.template.SMMListFragmentTemplate;
import com.ei.smm.views.grid.SMMGridMenuItem;
import com.ei.spidengine.bo.common.SpidLink;
import com.ei.spidengine.utils.SpidUtils;
import com.ei.views.recycler.EIRecyclerCellView;
import com.ei.views.recycler.EIRecyclerViewHolder;
import com.ei.webservice.WebService;

import java.io.Serializable;
import java.util.ArrayList;

public class SMMMenuGridFragment extends SMMListFragmentTemplate {
    /**
     * Every grid item gets this one cell type; getCellView does not look at the type it is given.
     */
    private static final int MENU_CELL_TYPE = 1;
    private static final int COLUMN_COUNT = 3;

    @Override
    public int getRecyclerLayout() {
        return R.layout.material_menu_view_layout;
    }

    @Override
    public RecyclerView.LayoutManager getLayoutManager() {
        // Entries fill rows left to right, three per row, so seven entries give rows of 3, 3 and
        // 1.
        return new GridLayoutManager(getEIResourcesContext(), COLUMN_COUNT);
    }

    // ************************************************************************************************************
    // PUBLIC METHODS
    // ************************************************************************************************************

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The items are built once at creation from whatever MenuConfiguration holds at that
        // moment; later changes to the configuration only show if fillGrid runs again.
        fillGrid();
    }

    // ************************************************************************************************************
    // PROTECTED METHODS
    // ************************************************************************************************************

    protected void fillGrid() {
        ArrayList<RecyclerItem> items = new ArrayList<>();
        // The entry list is fetched again on each pass, so it must not change size while the loop
        // runs.
        for (int i = 0; i < MenuConfiguration.getMenuEntries().size(); i++) {
            // The menu entry itself is the item's data; onItemClick acts only when the clicked
            // object is an EIMenuEntry.
            items.add(new RecyclerItem(MENU_CELL_TYPE, MenuConfiguration.getMenuEntries().get(i), true));
        }

        // The grid gets the complete list in one call rather than one entry at a time.
        replaceItems(items);
    }

    // ************************************************************************************************************
    // INTERFACE METHODS
    // ************************************************************************************************************

    @Override
    public void onItemClick(Object object, EIRecyclerViewHolder holder, RecyclerItem recyclerItem) {
        if (object instanceof EIMenuEntry) {
            // Only a String stored under "single_extra" is followed: a native://<function> entry as a
            // native link, any other as a relative link opened with GET; entries without it, or
            // with another type, do nothing on click.
            Serializable link = (Serializable) ((EIMenuEntry) object).getExtras().get("single_extra");
            if (link instanceof String && ((String) link).startsWith("native://")) {
                SpidUtils.handleLinkClick(new SpidLink(((String) link).substring(9), SpidLink.SpidLinkType.NATIVE), null, this, getView());
            } else if (link instanceof String) {
                SpidLink spidLink = new SpidLink((String) link, SpidLink.SpidLinkType.RELATIVE);
                // Relative menu links are always requested with GET.
                spidLink.setMethod(WebService.HTTP_METHOD.GET);
                SpidUtils.handleLinkClick(spidLink, null, this, getView());
            }
        }
    }

    @Override
    public int getErrorReloadLayoutId() {
        // Returns 0 in place of a layout resource id.
        return 0;
    }

    @Override
    public EIRecyclerCellView getCellView(int cellType) {
        // A new grid menu cell view is built for each request, whatever the cell type.
        return new SMMGridMenuItem(getEIResourcesContext());
    }
}
