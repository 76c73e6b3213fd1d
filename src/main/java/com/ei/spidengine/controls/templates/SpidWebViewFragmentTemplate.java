package com.ei.spidengine.controls.templates;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ei.controls.fragments.templates.EIWebViewFragmentTemplate;
import com.ei.spidengine.SpidApplication;
import com.ei.spidengine.bo.SpidView;
import com.ei.spidengine.bo.common.SpidLink;
import com.ei.spidengine.controls.SpidActivity;
import com.ei.spidengine.controls.templates.common.SpidFragmentCommon;
import com.ei.spidengine.controls.templates.common.SpidInheritanceInterface;
import com.ei.spidengine.utils.SpidUtils;
import com.ei.spidengine.webservice.SpidResponse;
import com.ei.spidengine.webservice.SpidWebServiceListener;
import com.ei.spidengine.webservice.common.SpidWebServiceInterface;

/**
 * Draws a WEB_VIEW SpidView: the page at the URL of the view's source link is loaded in the web
 * view, relative URLs hanging off {@link #getRootUrl()}.
 */
public abstract class SpidWebViewFragmentTemplate extends EIWebViewFragmentTemplate implements SpidWebServiceListener, SpidInheritanceInterface {

    /**
     * Cached SpidView, read from the arguments on first use and kept for the fragment's life.
     */
    private SpidView spidView;

    /**
     * Retrieve the SpidView shown by this web view. If this fragment isn't used for drawing any
     * SpidView, then this method returns null.
     *
     * @return the associated SpidView, or null if willDisplayASpidView() returns false
     */
    protected SpidView getSpidView() {
        if (!willDisplayASpidView()) {
            return null;
        }
        // The arguments are read only while nothing is cached, so the first SpidView found is the
        // one kept.
        if (spidView == null && getArguments() != null && getArguments().getSerializable(SpidActivity.SPID_VIEW_EXTRA) != null) {
            spidView = (SpidView) getArguments().getSerializable(SpidActivity.SPID_VIEW_EXTRA);
        }
        return spidView;
    }

    /**
     * The root that RELATIVE source links are appended to.
     *
     * @return the SPID root URL of the application
     */
    protected String getRootUrl() {
        // Subclasses can override this to load relative links from another root.
        return SpidApplication.getSpidApplication().getSpidRootUrl();
    }

    @Override
    public int getDetailLayout() {
        if (willDisplayASpidView()) {
            return SpidUtils.retrieveTemplateFromSpidView(getSpidView());
        }
        return super.getDetailLayout();
    }

    @Override
    public boolean isDataAvailable() {
        if (!willDisplayASpidView()) {
            return true;
        }
        return getSpidView() != null;
    }

    @Override
    public View onCreateMainViewWithCache(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateMainViewWithCache(inflater, container, savedInstanceState);
        if (willDisplayASpidView()) {
            // Needs the SpidView, its source and its link to be present; a missing one throws
            // NullPointerException here.
            SpidLink link = getSpidView().getSource().getLink();
            String url = link.getType() == SpidLink.SpidLinkType.RELATIVE ? getRootUrl() + link.getUrl() : link.getUrl();
            setURL(url, true);
            // setURL replaced the web view client; the link handler goes back on top of it.
            setClickable();
            // Called after setURL and setClickable, once the web view is set up.
            SpidFragmentCommon.addCommonViewParts(this, v, getSpidView());
        }
        return v;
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
        SpidActivity.startWithSpidResponse(spidResponse, this, webServiceCall.getCallingView());
    }

    @Override
    protected int getErrorReloadLayoutId() {
        return 0;
    }
}
