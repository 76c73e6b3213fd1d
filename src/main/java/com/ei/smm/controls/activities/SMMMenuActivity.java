package com.ei.smm.controls.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.View;

/**
 * This class is the default class for the Spid models which require a dedicated activity, and which needs the menu.
 */
public class SMMMenuActivity extends SMMInvisibleMenuActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The drawer toggle is added only when a sliding fragment exists, because the drawer
        // layout is used only in that case.
        if (getSlidingFragment() != null) {
            addDrawerToggle();
        }
    }

    /**
     * Adds the drawer toggle to the toolbar and refreshes the options menu when the drawer opens or closes
     */
    protected void addDrawerToggle() {
        // The zero resource ids give the toggle no accessibility descriptions.
        final ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, getDrawerLayout(), getToolbar(), 0, 0) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Refreshing the options menu on open and close lets it be rebuilt for the new
                // drawer state.
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();
            }
        };
        getDrawerLayout().setDrawerListener(drawerToggle);
        // Syncs the toggle icon with the drawer's current open or closed state.
        drawerToggle.syncState();
    }

    @Override
    protected void configureHomeMenuAppearance() {
        super.configureHomeMenuAppearance();
        if (getSlidingFragment() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } else {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
    }

    @Override
    protected boolean onHomeClicked() {
        // Returning false leaves the home click to the default handling, where the drawer toggle
        // can act on it.
        return false;
    }
}
