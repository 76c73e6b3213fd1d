package com.ei.smm.controls.fragments.common;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ei.controls.fragments.EIFragment;
import com.ei.smm.R;
import com.ei.spidengine.bo.SpidView;
import com.ei.utils.Log;
import com.ei.webservice.WebService;
import com.ei.webservice.exceptions.WebServiceException;

import java.util.ArrayList;

/**
 * Behaviour shared by the SMM detail, form and list templates: the error layout, the floating
 * action buttons and the web-service hooks. Each fragment holds its own instance.
 */
public class SMMFragCommonImpl {

    /**
     * Receives the events of a floating action button.
     */
    public abstract static class FABListener {

        /**
         * Called once the button is in the fragment's view, before any click.
         *
         * @param fab the button
         */
        public void onFABButtonInflated(FloatingActionButton fab) {
            // nothing by default
        }

        /**
         * Called when the button is clicked.
         *
         * @param clickedFAB the button
         */
        public abstract void onFABButtonClicked(FloatingActionButton clickedFAB);
    }

    /**
     * A button asked for before the fragment's view existed.
     */
    private static class PendingFAB {
        private final int iconId;
        private final FABListener listener;

        PendingFAB(int iconId, FABListener listener) {
            this.iconId = iconId;
            this.listener = listener;
        }
    }

    private final EIFragment fragment;
    /**
     * These are buttons requested while fragment.getView() was null. onViewCreated inflates them
     * and then empties this list.
     */
    private final ArrayList<PendingFAB> pendingFABs = new ArrayList<>();
    /**
     * These are the buttons in the current view, enabled and disabled together by the service
     * hooks.
     */
    private final ArrayList<FloatingActionButton> fabs = new ArrayList<>();

    /**
     * @param fragment the fragment this helper works for
     */
    public SMMFragCommonImpl(EIFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Adds the buttons asked for before the view was created.
     *
     * @param view the root view of the fragment
     * @param savedInstanceState the saved state, unused
     */
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // A new view no longer holds the old buttons, so the list is reset. Buttons added directly
        // into an earlier view are not added again.
        fabs.clear();
        for (PendingFAB pending : pendingFABs) {
            // The root view must be a ViewGroup, otherwise this cast throws ClassCastException.
            inflateFAB((ViewGroup) view, pending.iconId, pending.listener);
        }
        // The list is cleared after the loop, so each pending button is inflated once, in the
        // order it was requested.
        pendingFABs.clear();
    }

    /**
     * @return the layout shown when the fragment's data could not be loaded
     */
    public int getErrorReloadLayoutId() {
        return R.layout.technical_error_reload_layout;
    }

    /**
     * @return false: only the SMM fragments made for server pages display a SpidView
     */
    public boolean willDisplayASpidView() {
        return false;
    }

    /**
     * Logs the failed call; the fragment shows the error.
     */
    public void onError(WebServiceException exception, WebService webService) {
        // webService must not be null. A null exception message prints as "null".
        Log.w("Service " + webService.getClass().getSimpleName() + " failed: " + exception.getMessage());
    }

    /**
     * Disables the floating action buttons while a call of the fragment runs, so it is not sent
     * twice.
     */
    public void onServiceStarted(WebService webService) {
        // Starts and finishes are not counted. With two overlapping calls, the first one to finish
        // enables the buttons again.
        setFABsEnabled(false);
    }

    /**
     * Enables the floating action buttons again once the call is over.
     */
    public void onServiceFinished(WebService webService) {
        setFABsEnabled(true);
    }

    private void setFABsEnabled(boolean enabled) {
        for (FloatingActionButton fab : fabs) {
            fab.setEnabled(enabled);
        }
    }

    /**
     * Adds a floating action button at the bottom end of the fragment's view; before the view
     * exists, the button is added by {@link #onViewCreated}.
     *
     * @param iconId the drawable of the button
     * @param listener receives the inflation and the clicks of the button
     */
    public void addFloatingActionButton(int iconId, FABListener listener) {
        // getView() is null before the view is created and after it is destroyed, so a request at
        // that time waits for onViewCreated.
        if (fragment.getView() == null) {
            pendingFABs.add(new PendingFAB(iconId, listener));
        } else {
            inflateFAB((ViewGroup) fragment.getView(), iconId, listener);
        }
    }

    private void inflateFAB(ViewGroup root, int iconId, final FABListener listener) {
        // attachToRoot is false so that inflate returns the button itself, which addView then
        // attaches exactly once.
        final FloatingActionButton fab = (FloatingActionButton) LayoutInflater.from(root.getContext())
                .inflate(R.layout.smm_floating_action_button, root, false);
        fab.setImageResource(iconId);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onFABButtonClicked(fab);
            }
        });
        root.addView(fab);
        fabs.add(fab);
        // This is called after the button is attached, tracked and has its click listener. If the
        // listener disables the button, the next onServiceFinished enables it again.
        listener.onFABButtonInflated(fab);
    }

    /**
     * Adds a top margin to the header of the first section, when it has one, so it does not stick
     * to the top of the page. The header is the first view of holder_VG.
     *
     * @param spidView the page shown
     * @param root the main view of the fragment
     */
    public static void addFirstSubHeaderMargin(SpidView spidView, View root) {
        if (spidView.getSections() == null || spidView.getSections().isEmpty()
                || spidView.getSections().get(0).getSectionHeaderItem() == null) {
            return;
        }
        // This needs holder_VG in root, with the header already added as its first child.
        View header = ((ViewGroup) root.findViewById(R.id.holder_VG)).getChildAt(0);
        if (header.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) header.getLayoutParams();
            // The margin is added to the current value, so every call grows it by another
            // large_margin_v. Call this only once per view.
            params.topMargin += root.getResources().getDimensionPixelSize(R.dimen.large_margin_v);
            // The params are set again so the parent lays the header out with the new margin.
            header.setLayoutParams(params);
        }
    }
}
