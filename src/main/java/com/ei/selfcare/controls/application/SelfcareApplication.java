/*
 * Supplies the SPID engine with this app's settings and factories: the root URL (a stored
 * override, else the bundled resource), the activity customizer, preferences, both webservice
 * types and the crash-report target. Link clicks with the native function names "identification"
 * and "settings" open the main menu or the settings screen before the base class handles the link.
 * Separately, a one-shot timer tracks whether the app went to the background. If
 * startActivityTransitionTimer is not followed by stopActivityTransitionTimer within 2000 ms, the
 * hasBeenInBackground flag turns true and stays true until setHasBeenInBackground resets it.
 */
package com.ei.selfcare.controls.application;

import android.content.Intent;
import android.view.View;

import com.ei.controls.common.EICommonInterface;
import com.ei.preferences.EIPreferences;
import com.ei.selfcare.R;
import com.ei.selfcare.configuration.SelfcarePreferences;
import com.ei.selfcare.controls.activities.SelfcareActivityCustomizer;
import com.ei.selfcare.controls.activities.SelfcareSettingsActivity;
import com.ei.selfcare.webservices.SelfcareMultipartSpidWebservice;
import com.ei.selfcare.webservices.SelfcareSpidWebservice;
import com.ei.smm.controls.activities.SMMActivityCustomizer;
import com.ei.smm.controls.application.SMMApplication;
import com.ei.spidengine.bo.common.SpidLink;
import com.ei.spidengine.controls.SpidActivity;
import com.ei.spidengine.webservice.MultipartSpidWebService;
import com.ei.spidengine.webservice.SpidWebServiceListener;
import com.ei.spidengine.webservice.SpidWebservice;
import com.ei.utils.Log;
import com.ei.webservice.RequestParameter;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SelfcareApplication extends SMMApplication {

    /**
     * Matched against the clicked link's URL in nativeFunctionRequested.
     */
    private static final String NATIVE_FUNCTION_IDENTIFICATION = "identification";
    private static final String NATIVE_FUNCTION_SETTINGS = "settings";

    /**
     * Delay in milliseconds before a started, not yet stopped, transition timer marks the app as
     * having been in the background.
     */
    private final int ACTIVITY_TRANSITION_DURATION_MS = 2000;
    private Timer activityTransitionTimer;
    private TimerTask activityTransitionTimerTask;
    /**
     * Volatile because the TimerTask writes it on the Timer's own thread while the getter reads it
     * on other threads.
     */
    private volatile boolean hasBeenInBackground = false;

    @Override
    public String getSpidRootUrl() {
        // A null or empty override falls back to the resource URL, so clearing the preference
        // restores the default root.
        String overrideRootUrl = SelfcarePreferences.getOverrideRootUrl();
        if (overrideRootUrl == null || overrideRootUrl.isEmpty()) {
            return getString(R.string.url_root);
        }
        return overrideRootUrl;
    }

    @Override
    public SMMActivityCustomizer getSpidActivityCustomizer(SpidActivity activity) {
        return new SelfcareActivityCustomizer(activity);
    }

    @Override
    protected EIPreferences createPreferences() {
        return SelfcarePreferences.createInstance(this);
    }

    @Override
    public String getLogcrashURL() {
        // Relative to the root URL, so the reports follow an override of it.
        return getSpidRootUrl() + getString(R.string.logcrash_url);
    }

    @Override
    public String getLogcrashAppName() {
        return getString(R.string.logcrash_name);
    }

    @Override
    public String getLogcrashUsername() {
        return SelfcarePreferences.getLogin();
    }

    @Override
    public SpidWebservice getSpidWebservice(SpidLink link, List<RequestParameter> params, SpidWebServiceListener listener) {
        return new SelfcareSpidWebservice(link, params, listener);
    }

    @Override
    public MultipartSpidWebService getMultipartSpidWebservice(SpidLink link, List<RequestParameter> params, SpidWebServiceListener listener) {
        return new SelfcareMultipartSpidWebservice(link, params, listener);
    }

    @Override
    public void nativeFunctionRequested(EICommonInterface fragment, SpidLink clickedLink, View clickedView) {
        // The constant is on the left of equals, so a link with a null URL matches neither branch
        // and goes straight to the superclass.
        if (NATIVE_FUNCTION_IDENTIFICATION.equals(clickedLink.getUrl())) {
            // The current activity is cast to SpidActivity, so this branch needs a SpidActivity in
            // front or the cast throws.
            SMMActivityCustomizer customizer = getSpidActivityCustomizer((SpidActivity) getCurrentActivity());
            Intent intent = customizer.getMainMenuIntent();
            getCurrentActivity().startActivity(intent);
        } else if (NATIVE_FUNCTION_SETTINGS.equals(clickedLink.getUrl())) {
            Intent intent = new Intent(this, SelfcareSettingsActivity.class);
            getCurrentActivity().startActivity(intent);
        }

        // Runs for every link, including the two launched above, so base-class handling always
        // follows.
        super.nativeFunctionRequested(fragment, clickedLink, clickedView);
    }


    //
    // ACTIVITY LIFECYCLE METHODS
    //

    public void startActivityTransitionTimer() {
        Log.v("startActivityTransitionTimer: start timer");
        // Each call builds a fresh Timer and task; the task runs once, 2000 ms later, unless
        // stopActivityTransitionTimer cancels it first.
        this.activityTransitionTimer = new Timer();
        this.activityTransitionTimerTask = new TimerTask() {
            @Override
            public void run() {
                Log.v("pass in background");
                hasBeenInBackground = true;
            }
        };
        this.activityTransitionTimer.schedule(activityTransitionTimerTask, ACTIVITY_TRANSITION_DURATION_MS);
    }

    /**
     * Both references are cancelled and nulled, so a second call or a call before any start does
     * nothing. The background flag is not cleared here.
     */
    public void stopActivityTransitionTimer() {
        Log.v("stop is called");
        if (this.activityTransitionTimerTask != null) {
            this.activityTransitionTimerTask.cancel();
            this.activityTransitionTimerTask = null;
        }

        if (this.activityTransitionTimer != null) {
            this.activityTransitionTimer.cancel();
            this.activityTransitionTimer = null;
        }
    }

    /**
     * Once set by the timer, this stays true until setHasBeenInBackground(false) is called.
     */
    public boolean isHasBeenInBackground() {
        return hasBeenInBackground;
    }

    public void setHasBeenInBackground(boolean hasBeenInBackground) {
        this.hasBeenInBackground = hasBeenInBackground;
    }

    @Override
    public String getFileDownloadedProviderPath() {
        return "media";
    }
}
