package com.ei.spidengine.controls.templates;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ei.controls.fragments.EIFragment;
import com.ei.controls.fragments.templates.EIDetailFragmentTemplate;
import com.ei.controls.fragments.templates.EIFormFragmentTemplate;
import com.ei.detail.EIDetailElement;
import com.ei.spidengine.bo.SpidView;
import com.ei.spidengine.bo.page.item.SpidItem;
import com.ei.spidengine.bo.page.section.SpidSection;
import com.ei.spidengine.controls.SpidActivity;
import com.ei.spidengine.controls.templates.common.SpidFragmentCommon;
import com.ei.spidengine.controls.templates.common.SpidFragmentCommonInterface;
import com.ei.spidengine.controls.templates.common.SpidInheritanceInterface;
import com.ei.spidengine.controls.templates.common.SpidMainLinkInterface;
import com.ei.spidengine.utils.SpidTemplateMapping;
import com.ei.spidengine.utils.SpidUtils;
import com.ei.spidengine.webservice.SpidResponse;
import com.ei.spidengine.webservice.SpidWebServiceListener;
import com.ei.spidengine.webservice.common.SpidWebServiceInterface;
import com.ei.utils.Log;

/**
 * Draws a DETAIL SpidView as a column of detail elements: the items of each section (section
 * header first) in holder_VG, the header and footer items in their technical holders, LINK actions
 * in the options menu and the MAIN_LINK action handed to {@link #onMainLinkActionRequested}.
 */
public abstract class SpidDetailFragmentTemplate extends EIDetailFragmentTemplate implements SpidWebServiceListener, SpidFragmentCommonInterface, SpidInheritanceInterface, SpidMainLinkInterface {

    /**
     * This is read from the arguments and cached by getSpidView on first use. It stays null for a
     * fragment that shows no SpidView.
     */
    private SpidView spidView;

    /**
     * Detail element drawn from a SpidItem: its outputs are mapped, its click opens the item's
     * link or next content, and a HIDDEN item is gone. This is done on every inflation.
     */
    private static class SpidItemDetailElement extends EIDetailElement {

        private final EIFragment fragment;
        private final SpidItem item;

        SpidItemDetailElement(EIFragment fragment, SpidItem item) {
            // The element's layout is resolved from the item's layout name once, when the element
            // is built.
            super(SpidUtils.retrieveTemplateFromSpidView(item.getLayout()));
            this.fragment = fragment;
            this.item = item;
        }

        @Override
        public View inflateAndFillView(LayoutInflater inflater, ViewGroup root) {
            inflatedView = super.inflateAndFillView(inflater, root);
            SpidTemplateMapping.fillView(fragment, inflatedView, item);
            // A non-clickable item gets no listener, so its view keeps the click behaviour of its
            // layout.
            if (item.isClickable()) {
                inflatedView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SpidUtils.handleItemClick(item, fragment, v);
                    }
                });
            }
            // GONE rather than INVISIBLE means a hidden item takes no space. Any other visibility
            // shows the item.
            inflatedView.setVisibility(item.getVisibility() == SpidItem.SpidVisibility.HIDDEN ? View.GONE : View.VISIBLE);
            return inflatedView;
        }
    }

    /**
     * Inflates the item into the given holder, e.g. the header or footer holder of a page.
     *
     * @param fragment the fragment showing the item; it receives the item clicks
     * @param holder the view group to add the item to; when null, the item is not shown
     * @param item the item to draw
     * @return the element built for the item
     */
    public static EIDetailElement addEIDetailElement(EIFragment fragment, ViewGroup holder, SpidItem item) {
        EIDetailElement element = new SpidItemDetailElement(fragment, item);
        // The element is still returned, but it is not inflated and is not reported to
        // onDetailElementAdded.
        if (holder == null) {
            Log.w("No holder in the page layout for " + item + ", item not shown.");
            return element;
        }
        // The element is inflated and added before it is reported, so listeners see an element
        // that already has its view.
        holder.addView(element.inflateAndFillView(LayoutInflater.from(holder.getContext()), holder));
        notifyElementAdded(fragment, item, element);
        return element;
    }

    /**
     * Adds the item to the fragment's own list of elements when it is a detail or form template,
     * otherwise inflates it into the given holder.
     *
     * @param fragment the fragment showing the item; it receives the item clicks
     * @param holder the holder used when the fragment keeps no list of elements
     * @param item the item to draw
     * @return the element built for the item; inflated unless the detail view is not created yet
     */
    public static EIDetailElement addEIDetailElementToDefaultHolder(EIFragment fragment, View holder, SpidItem item) {
        // Detail and form templates keep their own list of elements and inflate them with their
        // view. For them the holder is ignored and may be null.
        if (!(fragment instanceof EIDetailFragmentTemplate || fragment instanceof EIFormFragmentTemplate)) {
            return addEIDetailElement(fragment, (ViewGroup) holder, item);
        }
        EIDetailElement element = new SpidItemDetailElement(fragment, item);
        if (fragment instanceof EIDetailFragmentTemplate) {
            ((EIDetailFragmentTemplate) fragment).addEIDetailElement(element);
        } else {
            ((EIFormFragmentTemplate) fragment).addEIDetailElement(element);
        }
        // For these templates the element is reported as soon as it is listed, before it is
        // inflated.
        notifyElementAdded(fragment, item, element);
        return element;
    }

    private static void notifyElementAdded(EIFragment fragment, SpidItem item, EIDetailElement element) {
        // Only fragments that implement the interface are told about the element.
        if (fragment instanceof SpidFragmentCommonInterface) {
            ((SpidFragmentCommonInterface) fragment).onDetailElementAdded(item, element);
        }
    }

    /**
     * Retrieve the SpidView shown by this detail. If this fragment isn't used for drawing any
     * SpidView, then this method returns null.
     *
     * @return the associated SpidView, or null if willDisplayASpidView() returns false
     */
    protected SpidView getSpidView() {
        // This check comes first so that a fragment showing no SpidView never reads its arguments.
        if (!willDisplayASpidView()) {
            return null;
        }
        // The extra is read only while the cache is empty, so later changes to the arguments are
        // not seen once a page is cached.
        if (spidView == null && getArguments() != null && getArguments().getSerializable(SpidActivity.SPID_VIEW_EXTRA) != null) {
            spidView = (SpidView) getArguments().getSerializable(SpidActivity.SPID_VIEW_EXTRA);
        }
        return spidView;
    }

    @Override
    public int getDetailLayout() {
        if (willDisplayASpidView()) {
            // The layout comes from the page, so the page must be in the arguments before the view
            // is created.
            return SpidUtils.retrieveTemplateFromSpidView(getSpidView());
        }
        return super.getDetailLayout();
    }

    @Override
    public boolean isDataAvailable() {
        if (!willDisplayASpidView()) {
            return true;
        }
        // Without the page in the arguments, the fragment reports that it has no data instead of
        // drawing.
        return getSpidView() != null;
    }

    @Override
    public void onCreateWithCache(Bundle savedInstanceState) {
        super.onCreateWithCache(savedInstanceState);
        if (willDisplayASpidView()) {
            // The page must be in the arguments here, because fillDetail reads getSpidView()
            // without a null check.
            SpidFragmentCommon.processSpidView(this, getSpidView());
            // Added once per fragment: the detail inflates its elements each time its view is
            // created.
            fillDetail();
        }
    }

    @Override
    public View onCreateMainViewWithCache(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateMainViewWithCache(inflater, container, savedInstanceState);
        if (willDisplayASpidView()) {
            // The common parts are added to the view returned by super on each call.
            SpidFragmentCommon.addCommonViewParts(this, v, getSpidView());
        }
        return v;
    }

    @Override
    protected View getEmptyView() {
        if (willDisplayASpidView()) {
            // A page without items is empty, not loading.
            return null;
        }
        return super.getEmptyView();
    }

    /**
     * Add the section header and the items of every section, in order.
     */
    private void fillDetail() {
        // A page without sections adds no elements.
        if (getSpidView().getSections() == null) {
            return;
        }
        for (SpidSection section : getSpidView().getSections()) {
            // Sections keep the server's order, and each section's header comes before its items.
            if (section.getSectionHeaderItem() != null) {
                // The holder is null because this fragment is a detail template, so the element
                // goes into its own list.
                addEIDetailElementToDefaultHolder(this, null, section.getSectionHeaderItem());
            }
            if (section.getItems() != null) {
                for (SpidItem item : section.getItems()) {
                    addEIDetailElementToDefaultHolder(this, null, item);
                }
            }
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
        // Every service reply opens the next page through SpidActivity, from the view that started
        // the call.
        SpidActivity.startWithSpidResponse(spidResponse, this, webServiceCall.getCallingView());
    }

    @Override
    protected int getErrorReloadLayoutId() {
        return 0;
    }

    /**
     * Dividers are drawn between elements, but none after the last element of a section.
     */
    @Override
    public boolean drawDividers() {
        return true;
    }

    @Override
    public boolean drawDividerForLastItemInSection() {
        return false;
    }

    /**
     * This is called for each element reported by notifyElementAdded, including items added to
     * header and footer holders.
     */
    @Override
    public void onDetailElementAdded(SpidItem spidItem, EIDetailElement detailElement) {
        // do nothing by default
    }
}
