package com.ei.smm.controls.fragments.spid;

import android.support.design.widget.TabLayout;

import com.ei.smm.R;
import com.ei.smm.controls.fragments.template.SMMPagerTemplate;
import com.ei.spidengine.bo.common.SpidOutput;

/**
 * Class used to create a list of fragments for a SpidTab object.
 */
public class SMMPagerFragment extends SMMPagerTemplate {

    /**
     * Binds the tabs to the pager only once an adapter is set; the view must already exist here.
     */
    @Override
    protected void onPagerAdapterSet() {
        super.onPagerAdapterSet();

        TabLayout tabLayout = (TabLayout) getView().findViewById(R.id.tablayout);
        tabLayout.setupWithViewPager(getViewPager());
    }

    // ************************************************************************************************************
    // PROTECTED METHODS
    // ************************************************************************************************************

    protected SpidOutput getOutput(String position, int tabNumber) {
        // tabNumber must be a valid tab index; the outputs are searched in order and the first
        // with a matching position wins.
        for (SpidOutput output : getSpidTabs().getTabViews().get(tabNumber).getTabItem().getOutputs()) {
            if (output.getPosition().equals(position)) {
                return output;
            }
        }
        // Returned when no output matches; getTitle then gives the tab no title.
        return null;
    }

    // ************************************************************************************************************
    // INTERFACE METHODS
    // ************************************************************************************************************

    private static final String TITLE = "title";

    @Override
    public boolean willDisplayASpidView() {
        return true;
    }

    @Override
    public String getTitle(int tabNumber) {
        // The tab title is the value of the output whose position is "title"; without one the tab has no title.
        SpidOutput output = getOutput(TITLE, tabNumber);
        return output != null ? output.getValue() : null;
    }
}
