/*
 * Shows a spid detail view; once the parent template has built the main view, it adds a margin
 * above the first sub-header.
 */
package com.ei.smm.controls.fragments.spid;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ei.smm.controls.fragments.common.SMMFragCommonImpl;
import com.ei.smm.controls.fragments.template.SMMDetailTemplate;

public class SMMDetailFragment extends SMMDetailTemplate {

    @Override
    public boolean willDisplayASpidView() {
        return true;
    }

    @Override
    public View onCreateMainViewWithCache(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateMainViewWithCache(inflater, container, savedInstanceState);
        // Runs after super so that both the spid view and its root view already exist.
        SMMFragCommonImpl.addFirstSubHeaderMargin(this.getSpidView(), view);
        return view;
    }
}
