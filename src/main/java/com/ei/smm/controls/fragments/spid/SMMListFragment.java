package com.ei.smm.controls.fragments.spid;

import com.ei.smm.controls.fragments.template.SMMListFragmentTemplate;

/**
 * Class used to create the fragment view associated to a SpidList object in an activity.
 */

public class SMMListFragment extends SMMListFragmentTemplate {
    /**
     * List page rendered from a Spid view.
     */
    @Override
    public boolean willDisplayASpidView() {
        return true;
    }
}
