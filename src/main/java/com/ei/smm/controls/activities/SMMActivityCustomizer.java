/*
 * Per-activity strategy consulted by SMMActivity. Subclasses must supply preferences, title and
 * main menu intent, and may override the other hooks. The defaults read the activity's Spid
 * content configuration map: "noMenu" set to true removes the drawer, and "refreshOnDisplay" set
 * to true reloads the content on each resume after the first. The instance holds the activity and
 * a first-resume flag, so refresh detection needs the same instance to receive every resume.
 */
package com.ei.smm.controls.activities;

import android.content.Intent;
import android.support.annotation.LayoutRes;
import android.support.annotation.MenuRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ei.controls.activities.EIActivity;
import com.ei.controls.fragments.EIFragment;
import com.ei.preferences.EIPreferences;
import com.ei.preferences.NullPreferencesException;
import com.ei.smm.R;
import com.ei.spidengine.controls.SpidActivity;

import java.util.HashMap;

public abstract class SMMActivityCustomizer {

    /**
     * Configuration keys whose values are parsed with Boolean.valueOf. Only "true", in any letter
     * case, enables them; a missing key, null or any other text counts as false.
     */
    protected static final String NO_MENU = "noMenu";
    protected static final String REFRESH_ON_DISPLAY = "refreshOnDisplay";
    protected final SpidActivity activity;

    protected boolean firstResume = true;

    public SMMActivityCustomizer(SpidActivity activity) {
        this.activity = activity;
    }

    public @MenuRes int getAuthenticatedMenuId() {
        return EIActivity.NO_MENU;
    }

    public @LayoutRes int getLayoutId() {
        // The drawer layout needs both a sliding fragment and an enabled menu. Since
        // getSlidingFragment returns null by default, the base default is the plain
        // single-fragment layout.
        if (getSlidingFragment() != null && !disableMenu()) {
            return R.layout.activity_drawer_single_fragment;
        } else {
            return R.layout.activity_layout_single_fragment;
        }
    }

    public boolean disableMenu() {
        // Each step of the chain is null-checked, so a null activity, content or map simply means
        // the menu stays enabled.
        return (activity != null && activity.getSpidContent() != null && activity.getSpidContent().getConfigurations() != null && activity.getSpidContent()
                                                                                                                                          .getConfigurations()
                                                                                                                                          .containsKey(NO_MENU) && Boolean.valueOf(activity.getSpidContent().getConfigurations().get(NO_MENU)));
    }

    @NonNull
    public abstract <T extends EIPreferences> T getPreferences() throws NullPreferencesException;

    public Class<? extends EIFragment> getSlidingFragment() {
        return null;
    }

    public void configureActivity(HashMap<String, String> configurations) {
        //Nothing to do here
    }

    public abstract String getActivityTitle();

    public void onResume() {
        // Testing firstResume first means the initial resume never triggers a reload; only later
        // resumes with the flag set to true do.
        if (!firstResume && activity != null && activity.getSpidContent() != null && activity.getSpidContent().getConfigurations() != null && activity.getSpidContent()
                                                                                                                                          .getConfigurations()
                                                                                                                                          .containsKey(REFRESH_ON_DISPLAY) && Boolean.valueOf(activity.getSpidContent().getConfigurations().get(REFRESH_ON_DISPLAY))) {
            activity.reloadSpidWebservice();
        }
        // Cleared on every resume, including ones that did not reload.
        firstResume = false;
    }

    public void onPause() {
        //Nothing to do on onPause
    }

    public boolean disconnectOnUserAction() {
        return true;
    }

    @Nullable
    public abstract Intent getMainMenuIntent();
}
