package com.ei.smm.controls.fragments.spid;

import com.ei.EIApplication;
import com.ei.smm.controls.application.SMMApplication;
import com.ei.smm.controls.fragments.template.SMMWebViewTemplate;

/**
 * Class used to create the web view associated to a SpidWebView object in an activity.
 */
public class SMMWebViewFragment extends SMMWebViewTemplate {

    @Override
    protected String getRootUrl() {
        // Relative URLs resolve against the application's Spid root URL; this needs the
        // application to be an SMMApplication.
        return ((SMMApplication) EIApplication.getApplication()).getSpidRootUrl();
    }

    @Override
    public boolean willDisplayASpidView() {
        return true;
    }

}
