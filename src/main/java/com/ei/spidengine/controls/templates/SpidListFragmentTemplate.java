/*
 * Shows a SpidView as a recycler list, or acts as the plain recycler template when
 * willDisplayASpidView() is false. The view is read lazily from the fragment arguments and cached.
 * onCreateWithCache runs it through SpidFragmentCommon and then turns its sections into rows, and
 * onCreateMainViewWithCache adds the shared view parts to the inflated layout. Each row's view
 * type is its item's layout id, which getCellView hands to SpidTableListView. Item clicks go to
 * SpidUtils, and web service responses start a SpidActivity tied to the calling view.
 */
package com.ei.spidengine.controls.templates;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ei.adapters.items.RecyclerItem;
import com.ei.controls.fragments.templates.EIRecyclerFragmentTemplate;
import com.ei.detail.EIDetailElement;
import com.ei.spidengine.bo.SpidView;
import com.ei.spidengine.bo.page.item.SpidItem;
import com.ei.spidengine.bo.page.section.SpidSection;
import com.ei.spidengine.controls.SpidActivity;
import com.ei.spidengine.controls.templates.common.SpidFragmentCommon;
import com.ei.spidengine.controls.templates.common.SpidFragmentCommonInterface;
import com.ei.spidengine.controls.templates.common.SpidInheritanceInterface;
import com.ei.spidengine.controls.templates.common.SpidMainLinkInterface;
import com.ei.spidengine.list.SpidListItem;
import com.ei.spidengine.utils.SpidUtils;
import com.ei.spidengine.views.SpidTableListView;
import com.ei.spidengine.webservice.SpidResponse;
import com.ei.spidengine.webservice.SpidWebServiceListener;
import com.ei.spidengine.webservice.common.SpidWebServiceInterface;
import com.ei.views.recycler.EIRecyclerCellView;
import com.ei.views.recycler.EIRecyclerViewHolder;

import java.util.ArrayList;

/**
 * Draws a LIST SpidView in a RecyclerView: one row per section header and item, each of the view
 * type of its item layout, so rows with the same layout share their cells.
 */
public abstract class SpidListFragmentTemplate extends EIRecyclerFragmentTemplate implements SpidWebServiceListener, SpidFragmentCommonInterface, SpidInheritanceInterface, SpidMainLinkInterface {

    /**
     * Stays null until getSpidView first finds the view in the arguments.
     */
    private SpidView spidView;

    /**
     * Retrieve the SpidView shown by this list. If this fragment isn't used for drawing any
     * SpidView, then this method returns null.
     *
     * @return the associated SpidView, or null if willDisplayASpidView() returns false
     */
    protected SpidView getSpidView() {
        if (!willDisplayASpidView()) {
            return null;
        }
        // The arguments are read only while nothing is cached, so later calls reuse the same
        // object; a missing extra leaves it null, which makes isDataAvailable return false.
        if (spidView == null && getArguments() != null && getArguments().getSerializable(SpidActivity.SPID_VIEW_EXTRA) != null) {
            spidView = (SpidView) getArguments().getSerializable(SpidActivity.SPID_VIEW_EXTRA);
        }
        return spidView;
    }

    @Override
    public int getRecyclerLayout() {
        if (willDisplayASpidView()) {
            // The list's own layout is chosen by the SpidView instead of the superclass.
            return SpidUtils.retrieveTemplateFromSpidView(getSpidView());
        }
        return super.getRecyclerLayout();
    }

    @Override
    public boolean isDataAvailable() {
        if (!willDisplayASpidView()) {
            // A fragment that draws no SpidView has nothing to wait for, so its data counts as
            // available.
            return true;
        }
        return getSpidView() != null;
    }

    @Override
    public void onCreateWithCache(Bundle savedInstanceState) {
        super.onCreateWithCache(savedInstanceState);
        if (willDisplayASpidView()) {
            SpidFragmentCommon.processSpidView(this, getSpidView());
            fillList();
        }
    }

    @Override
    public View onCreateMainViewWithCache(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateMainViewWithCache(inflater, container, savedInstanceState);
        if (willDisplayASpidView()) {
            SpidFragmentCommon.addCommonViewParts(this, v, getSpidView());
        }
        return v;
    }

    /**
     * Turn the section headers and items of the SpidView into rows. A hidden item is left out when
     * its layout is visibility aware.
     */
    private void fillList() {
        ArrayList<RecyclerItem> rows = new ArrayList<>();
        // Null sections or null item lists add no rows instead of failing; a view without rows
        // still calls replaceItems, with an empty list.
        if (getSpidView().getSections() != null) {
            for (SpidSection section : getSpidView().getSections()) {
                if (section.getSectionHeaderItem() != null) {
                    // The header row goes before its section's items, so rows keep page order:
                    // sections [H1: a, b] and [c] give H1, a, b, c.
                    addRow(rows, section.getSectionHeaderItem());
                }
                if (section.getItems() != null) {
                    for (SpidItem item : section.getItems()) {
                        addRow(rows, item);
                    }
                }
            }
        }
        replaceItems(rows);
    }

    private void addRow(ArrayList<RecyclerItem> rows, SpidItem item) {
        // The view type is the layout id: SpidTableListView inflates its cell from it.
        SpidListItem row = new SpidListItem(SpidUtils.retrieveTemplateFromSpidView(item.getLayout()), item);
        // The row is built before this check because visibility awareness is read from it; a
        // hidden item whose layout is not visibility aware is still added.
        if (row.isVisibilityAware() && item.getVisibility() == SpidItem.SpidVisibility.HIDDEN) {
            return;
        }
        // Each row keeps its item's own divider flag.
        row.setDrawDividerAfter(item.isDrawDivider());
        rows.add(row);
    }

    @Override
    public EIRecyclerCellView getCellView(int viewType) {
        // viewType is the layout id given to SpidListItem in addRow, so the cell can inflate that
        // layout.
        return new SpidTableListView(getEIResourcesContext(), this, viewType);
    }

    @Override
    public void onItemClick(Object item, EIRecyclerViewHolder eiRecyclerViewHolder, RecyclerItem recyclerItem) {
        // Only SpidItem payloads react; the holder's itemView is passed on as the view the click
        // came from.
        if (item instanceof SpidItem) {
            SpidUtils.handleItemClick((SpidItem) item, this, eiRecyclerViewHolder.itemView);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (willDisplayASpidView()) {
            SpidFragmentCommon.onCreateOptionsMenu(menu, this, getSpidView());
        }
    }

    @Override
    public void onSpidServiceResponse(SpidResponse spidResponse, SpidWebServiceInterface webServiceCall) {
        // The view recorded on the call is passed to the activity start along with the response.
        SpidActivity.startWithSpidResponse(spidResponse, this, webServiceCall.getCallingView());
    }

    @Override
    protected int getErrorReloadLayoutId() {
        return 0;
    }

    @Override
    public boolean drawDividers() {
        return true;
    }

    @Override
    public boolean drawDividerForLastItemInSection() {
        // With drawDividers true, this keeps a divider from being drawn after the last row of a
        // section.
        return false;
    }

    @Override
    public void onDetailElementAdded(SpidItem spidItem, EIDetailElement detailElement) {
        // do nothing by default
    }
}
