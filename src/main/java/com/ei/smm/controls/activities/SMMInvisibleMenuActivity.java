package com.ei.smm.controls.activities;

/**
 * This class is used as activity class for the Spid models needing a dedicated activity but without the menu displayed.
 */
public class SMMInvisibleMenuActivity extends SMMActivity {

    @Override
    protected boolean onHomeClicked() {
        // Home finishes this activity instead of opening a menu.
        finish();
        return true;
    }
}
