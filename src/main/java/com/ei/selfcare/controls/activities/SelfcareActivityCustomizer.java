/*
 * Adapts a Spid activity for the selfcare screens. It supplies the home intent, title, preferences
 * singleton, burger-menu fragment and layout, and applies configuration flags that wipe stored
 * credentials. onPause starts the application's transition timer and onResume stops it. If the
 * application then reports having been in the background, the flag is cleared and, when background
 * disconnection is enabled and the user is authenticated, the activity disconnects and finishes.
 */
package com.ei.selfcare.controls.activities;

import android.content.Intent;

import com.ei.controls.fragments.EIFragment;
import com.ei.preferences.NullPreferencesException;
import com.ei.selfcare.R;
import com.ei.selfcare.configuration.SelfcarePreferences;
import com.ei.selfcare.controls.application.SelfcareApplication;
import com.ei.selfcare.controls.fragments.SelfcareBurgerMenuFragment;
import com.ei.smm.controls.activities.SMMActivityCustomizer;
import com.ei.spidengine.controls.SpidActivity;
import com.ei.utils.Log;

import java.util.HashMap;
import java.util.Map;

public class SelfcareActivityCustomizer extends SMMActivityCustomizer {
    private static final String CLEAR_LOCAL_CACHE_PASSWORD = "clearLocalCachePassword";

    public SelfcareActivityCustomizer(SpidActivity activity) {
        super(activity);
    }

    @Override
    public Intent getMainMenuIntent() {
        Intent intent = new Intent(activity, SelfcareIdentActivity.class);
        // CLEAR_TOP closes any activities stacked above an existing ident screen in the task, so
        // "home" returns to that screen rather than pushing a new one on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    public String getActivityTitle() {
        return activity.getResources().getString(R.string.app_name);
    }

    @Override
    public SelfcarePreferences getPreferences() throws NullPreferencesException {
        return SelfcarePreferences.getInstance();
    }

    @Override
    public Class<? extends EIFragment> getSlidingFragment() {
        return SelfcareBurgerMenuFragment.class;
    }

    @Override
    public int getLayoutId() {
        // The drawer layout is used only when the activity declares a sliding fragment; activities
        // returning null get the plain single-fragment layout.
        if (activity.getSlidingFragment() != null) {
            return R.layout.selfcare_activity_drawer_single_fragment;
        } else {
            return R.layout.selfcare_activity_layout_single_fragment;
        }
    }

    @Override
    public void configureActivity(HashMap<String, String> configuration) {
        // Keys other than the clear-password key are ignored.
        for(Map.Entry<String, String> configurationEntry: configuration.entrySet()) {
            switch (configurationEntry.getKey()) {
                case CLEAR_LOCAL_CACHE_PASSWORD:
                    // Boolean.valueOf is true only for a case-insensitive "true"; any other value,
                    // including null, leaves the preferences untouched.
                    if (Boolean.valueOf(configurationEntry.getValue())){
                        // The password is blanked and both remember-password and stay-connected
                        // are switched off in the same step.
                        SelfcarePreferences.setPasswd("");
                        SelfcarePreferences.setRememberPasswd(false);
                        SelfcarePreferences.setStayConnected(false);
                    }
                    break;
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // STOP TIMER FOR BG DETECTION
        ((SelfcareApplication) activity.getApplication()).stopActivityTransitionTimer();
        // CHECK COMING FROM BG TO DISCONNECT IF REQUIRED
        if (((SelfcareApplication) activity.getApplication()).isHasBeenInBackground()) {
            Log.v("Was in background");
            ((SelfcareApplication) activity.getApplication()).setHasBeenInBackground(false);
            // If the preferences instance is unavailable, the exception is swallowed and the user
            // stays connected.
            try {
                if (SelfcarePreferences.isBackgroundDcnx() && SelfcarePreferences.getInstance().isAuthenticated()) {
                    activity.disconnect();
                    activity.finish();
                }
            } catch (NullPreferencesException e) {
                // Nothing to do
            }
        }
    }

    @Override
    public void onPause() {
        // START TIMER FOR BG DETECTION
        ((SelfcareApplication) activity.getApplication()).startActivityTransitionTimer();
        super.onPause();
    }
}
