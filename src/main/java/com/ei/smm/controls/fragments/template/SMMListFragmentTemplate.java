/*
 * Adapts the SPID list fragment template by delegating lifecycle, error-layout and web-service
 * callbacks to a shared SMMFragCommonImpl helper, and by turning the page's main action into a
 * floating action button. That button is kept hidden while the list is empty: its wrapper listener
 * stores the inflated button in the fab field and hides it if the adapter has no items, and the
 * item-adding overrides show it once items arrive. Until inflation sets fab, those overrides only
 * pass items on to the base class.
 */
package com.ei.smm.controls.fragments.template;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.View;

import com.ei.adapters.items.RecyclerItem;
import com.ei.smm.R;
import com.ei.smm.controls.fragments.common.SMMFragCommonImpl;
import com.ei.spidengine.bo.SpidAction;
import com.ei.spidengine.controls.templates.SpidListFragmentTemplate;
import com.ei.spidengine.utils.SpidUtils;
import com.ei.utils.ResourcesUtils;
import com.ei.webservice.WebService;
import com.ei.webservice.exceptions.WebServiceException;

import java.util.ArrayList;

/**
 * SPID List Fragment template.
 * - Override all empty/simple methods to customize the display
 * - Override any other method to customize the entire workflow
 */
public abstract class SMMListFragmentTemplate extends SpidListFragmentTemplate {

    /**
     * Set only when the wrapped listener sees the button inflated; it is null before that, so the
     * show calls in the item overrides are skipped.
     */
    private FloatingActionButton fab = null;
    private final SMMFragCommonImpl commonFragImpl = new SMMFragCommonImpl(this);

    // Lifecycle //

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        commonFragImpl.onViewCreated(view, savedInstanceState);
    }

    // Getters //

    @Override
    public int getErrorReloadLayoutId() {
        return commonFragImpl.getErrorReloadLayoutId();
    }

    @Override
    public boolean willDisplayASpidView() {
        return commonFragImpl.willDisplayASpidView();
    }

    @Override
    public int getRecyclerLayout() {
        return R.layout.holder_list_default;
    }

    // Link handling //

    @Override
    public void onMainLinkActionRequested(final SpidAction mainAction, View detailButtons) {
        // The icon id is resolved through ResourcesUtils from the action's local icon; a click
        // passes the action's link to SpidUtils.handleLinkClick with this fragment and the clicked
        // button.
        addFloatingActionButtonOnListFilled(ResourcesUtils.getDrawableId(getEIActivity(), mainAction.getLocalIcon()), new SMMFragCommonImpl.FABListener() {
            @Override
            public void onFABButtonClicked(FloatingActionButton clickedFAB) {
                SpidUtils.handleLinkClick(mainAction.getLink(), null, SMMListFragmentTemplate.this, clickedFAB);
            }
        });
    }

    // Service callbacks //

    @Override
    public void onError(WebServiceException exception, WebService webService) {
        commonFragImpl.onError(exception, webService);
        super.onError(exception, webService);
    }

    @Override
    public void onServiceStarted(WebService webService) {
        commonFragImpl.onServiceStarted(webService);
        super.onServiceStarted(webService);
    }

    @Override
    public void onServiceFinished(WebService webService) {
        commonFragImpl.onServiceFinished(webService);
        super.onServiceFinished(webService);
    }

    // FAB handling //

    public void addFloatingActionButton(int iconId, SMMFragCommonImpl.FABListener listener) {
        commonFragImpl.addFloatingActionButton(iconId, listener);
    }

    public void addFloatingActionButtonOnListFilled(final int iconId, final SMMFragCommonImpl.FABListener listener) {
        // Wraps the caller's listener so both of its callbacks still run, with the empty-list
        // check added after inflation.
        addFloatingActionButton(iconId, new SMMFragCommonImpl.FABListener() {
            @Override
            public void onFABButtonInflated(FloatingActionButton clickedFAB) {
                listener.onFABButtonInflated(clickedFAB);
                fab = clickedFAB;
                // Example: if inflation happens while the adapter holds 0 items, the button is
                // hidden and made INVISIBLE; a later addItems with 3 items calls show.
                if (getRecyclerAdapter().getItemCount() == 0) {
                    fab.hide();
                    fab.setVisibility(View.INVISIBLE);
                }
            }
            @Override
            public void onFABButtonClicked(FloatingActionButton clickedFAB) {
                listener.onFABButtonClicked(clickedFAB);
            }
        });
    }

    @Override
    public void replaceItems(ArrayList<RecyclerItem> items) {
        super.replaceItems(items);
        // Only a non-empty list shows the button; replacing the items with an empty or null list
        // leaves it as it was.
        if (fab != null && items != null && !items.isEmpty())
            fab.show();
    }

    @Override
    public void addItems(ArrayList<RecyclerItem> items) {
        super.addItems(items);
        if (fab != null && items != null && !items.isEmpty())
            fab.show();
    }

    @Override
    public void addItem(RecyclerItem item) {
        super.addItem(item);
        if (fab != null && item != null)
            fab.show();
    }
}
