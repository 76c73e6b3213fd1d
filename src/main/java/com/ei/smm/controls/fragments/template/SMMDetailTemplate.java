/*
 * Adapts the SPID detail fragment template to this app by forwarding lifecycle, error-layout,
 * view-display and web-service callbacks to a shared SMMFragCommonImpl helper, and by rendering
 * the page's main action as a visible button. Each service callback reaches the helper before the
 * base template, while onViewCreated lets the base class set up the view first. Floating action
 * buttons are also delegated to the helper.
 */
package com.ei.smm.controls.fragments.template;

import android.os.Bundle;
import android.view.View;

import com.ei.smm.R;
import com.ei.smm.controls.fragments.common.SMMFragCommonImpl;
import com.ei.spidengine.bo.SpidAction;
import com.ei.spidengine.controls.templates.SpidDetailFragmentTemplate;
import com.ei.spidengine.utils.SpidUtils;
import com.ei.views.EIButton;
import com.ei.webservice.WebService;
import com.ei.webservice.exceptions.WebServiceException;

public class SMMDetailTemplate extends SpidDetailFragmentTemplate {

    /**
     * Helper bound to this fragment at construction; every delegating method below shares this one
     * instance.
     */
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


    // Link handling //

    @Override
    public void onMainLinkActionRequested(final SpidAction mainAction, View detailButtons) {
        //Main link
        final EIButton mainLink = (EIButton) detailButtons.findViewById(R.id.main_link);
        mainLink.setText(mainAction.getTitle());
        mainLink.setVisibility(View.VISIBLE);
        // On click, the action's link goes to SpidUtils.handleLinkClick with this fragment and the
        // tapped button, and the second argument is always null here.
        mainLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpidUtils.handleLinkClick(mainAction.getLink(), null, SMMDetailTemplate.this, mainLink);
            }
        });
    }

    // Service callbacks //

    @Override
    public void onError(WebServiceException exception, WebService webService) {
        // The helper runs before the base class handles the error, and the same order holds for
        // the start and finish callbacks below.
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

}
