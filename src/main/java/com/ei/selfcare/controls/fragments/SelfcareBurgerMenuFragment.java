package com.ei.selfcare.controls.fragments;

import android.os.Bundle;
import android.view.View;

import com.ei.adapters.items.RecyclerItem;
import com.ei.bo.EIMenuEntry;
import com.ei.selfcare.configuration.SelfcareMenuConfiguration;
import com.ei.selfcare.configuration.SelfcarePreferences;
import com.ei.selfcare.views.SelfcareBurgerHeader;
import com.ei.selfcare.views.SelfcareMenuCell;
import com.ei.smm.controls.fragments.template.SMMListFragmentTemplate;
import com.ei.spidengine.bo.common.SpidLink;
import com.ei.spidengine.utils.SpidUtils;
import com.ei.views.recycler.EIRecyclerCellView;
import com.ei.views.recycler.EIRecyclerViewHolder;
import com.ei.webservice.WebService;

import java.io.Serializable;
import java.util.ArrayList;

public class SelfcareBurgerMenuFragment extends SMMListFragmentTemplate {
    /**
     * Private view-type ids; getCellView maps these three to cells and passes any other id to the
     * superclass.
     */
    private static final int MENU_CELL_TYPE = -5501;
    private static final int NO_ICON_MENU_CELL_TYPE = -5502;
    private static final int HEADER_CELL_TYPE = -5503;

    @Override
    public void onResume() {
        super.onResume();
        fillList();
    }

    @Override
    public void onViewCreatedWithCache(View rootView, Bundle savedInstanceState) {
        super.onViewCreatedWithCache(rootView, savedInstanceState);
    }

    protected void fillList() {
        ArrayList<RecyclerItem> entries = new ArrayList<>();
        // The header is added first, so it always sits at the top, above the entries.
        entries.add(new RecyclerItem(HEADER_CELL_TYPE, SelfcarePreferences.getUserInfo(), false));

        for (EIMenuEntry en : SelfcareMenuConfiguration.getMenuEntries()) {
            // Entries with and without an icon get separate view types, though getCellView builds
            // a SelfcareMenuCell for both.
            int type = (en.getIcon() == null ? NO_ICON_MENU_CELL_TYPE : MENU_CELL_TYPE);
            entries.add(new RecyclerItem(type, en, true));
        }

        // The whole list is replaced rather than appended to, so repeated resumes don't duplicate
        // entries.
        replaceItems(entries);
    }

    @Override
    public void onItemClick(Object object, EIRecyclerViewHolder holder, RecyclerItem item) {
        // Clicks on items whose object is not an EIMenuEntry, such as the header, are ignored.
        if (object instanceof EIMenuEntry) {
            EIMenuEntry entry = (EIMenuEntry) object;
            Serializable extra = entry.getExtras().get("single_extra");
            if (extra instanceof String) {
                String url = (String) extra;
                if (url.startsWith("native://")) {
                    SpidLink idLink = new SpidLink(url.substring(9), SpidLink.SpidLinkType.NATIVE);
                    SpidUtils.handleLinkClick(idLink, null, this, getView());
                } else {
                    // Any other string is taken as a path relative to the SPID root and requested
                    // with GET.
                    SpidLink link = new SpidLink(url, SpidLink.SpidLinkType.RELATIVE);
                    link.setMethod(WebService.HTTP_METHOD.GET);
                    SpidUtils.handleLinkClick(link, null, this, getView());
                }
            } else {
                // Entries without a String extra launch their own intent, but only while the
                // fragment is attached to an activity.
                if (getActivity() != null) {
                    entry.fireIntent(getActivity());
                }
            }
        }
    }

    @Override
    public EIRecyclerCellView getCellView(int viewType) {
        switch (viewType) {
            case MENU_CELL_TYPE:
            case NO_ICON_MENU_CELL_TYPE:
                return new SelfcareMenuCell(getEIResourcesContext());
            case HEADER_CELL_TYPE:
                return new SelfcareBurgerHeader(getEIResourcesContext());
            default:
                return super.getCellView(viewType);
        }

    }
}
