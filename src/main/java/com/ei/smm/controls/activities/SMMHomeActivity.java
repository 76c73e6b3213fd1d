package com.ei.smm.controls.activities;

import com.ei.spidengine.bo.common.SpidNavigableContent;

/**
 * This class is used as activity class for the Spid models loaded as first models.
 */
public class SMMHomeActivity extends SMMMenuActivity {

    @Override
    protected void configureActivity(final SpidNavigableContent content, final boolean isHomeAsUpEnabled) {
        // Overrides the up button state set by the base configuration.
        super.configureActivity(content, isHomeAsUpEnabled);
        //Only show the home button when the drawer menu is available
        getSupportActionBar().setDisplayHomeAsUpEnabled(isHomeAsUpEnabled && getSlidingFragment() != null);
    }

    @Override
    public void onDestroy() {
        // Lets the application hand out SMMHomeActivity again for the next root navigation.
        getSMMApplication().resetHomeActivityInStack();
        super.onDestroy();
    }
}
