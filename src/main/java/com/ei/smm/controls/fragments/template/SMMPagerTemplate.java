/*
 * Pager template whose tabs display no SPID view and return a null title for every position.
 */
package com.ei.smm.controls.fragments.template;

import com.ei.spidengine.controls.templates.tabs.SpidPagerFragmentTemplate;

public class SMMPagerTemplate extends SpidPagerFragmentTemplate {

    @Override
    public boolean willDisplayASpidView() {
        return false;
    }

    @Override
    public String getTitle(int position) {
        return null;
    }
}
