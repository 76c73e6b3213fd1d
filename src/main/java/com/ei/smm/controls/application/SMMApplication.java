/*
 * Application base that creates preferences at startup and picks which activity class displays
 * each Spid view or tab set. It also maps each Spid template to its SMM fragment class. The first
 * root content gets SMMHomeActivity and sets a flag that SMMHomeActivity clears in onDestroy.
 * Later root content gets SMMHomeActivity only when the calling activity has a sliding fragment,
 * and all other content gets SMMInvisibleMenuActivity. Root intents are marked clear-top and
 * home-as-up. Subclasses provide the per-activity customizer and the crash URL, and may provide a
 * disconnect web service.
 */
package com.ei.smm.controls.application;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ei.controls.activities.EIActivity;
import com.ei.controls.common.EICommonInterface;
import com.ei.smm.R;
import com.ei.smm.controls.activities.SMMActivityCustomizer;
import com.ei.smm.controls.activities.SMMHomeActivity;
import com.ei.smm.controls.activities.SMMInvisibleMenuActivity;
import com.ei.smm.controls.fragments.spid.SMMDetailFragment;
import com.ei.smm.controls.fragments.spid.SMMFormFragment;
import com.ei.smm.controls.fragments.spid.SMMListFragment;
import com.ei.smm.controls.fragments.spid.SMMPagerFragment;
import com.ei.smm.controls.fragments.spid.SMMTabPlaceholderFragment;
import com.ei.smm.controls.fragments.spid.SMMWebViewFragment;
import com.ei.smm.ui.SMMTemplateMappingConfig;
import com.ei.smm.ui.SMMUIProcessing;
import com.ei.spidengine.SpidApplication;
import com.ei.spidengine.bo.SpidNavigationType;
import com.ei.spidengine.bo.SpidView;
import com.ei.spidengine.bo.common.SpidLink;
import com.ei.spidengine.bo.common.SpidNavigableContent;
import com.ei.spidengine.bo.tabs.SpidTabView;
import com.ei.spidengine.bo.tabs.SpidTabs;
import com.ei.spidengine.config.SpidTemplateMappingConfig;
import com.ei.spidengine.controls.SpidActivity;
import com.ei.spidengine.controls.templates.SpidDetailFragmentTemplate;
import com.ei.spidengine.controls.templates.SpidFormFragmentTemplate;
import com.ei.spidengine.controls.templates.SpidListFragmentTemplate;
import com.ei.spidengine.controls.templates.SpidWebViewFragmentTemplate;
import com.ei.spidengine.controls.templates.tabs.SpidPagerFragmentTemplate;
import com.ei.spidengine.controls.templates.tabs.SpidPlaceholderLoadingFragment;
import com.ei.webservice.WebService;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public abstract class SMMApplication extends SpidApplication {

    /**
     * Process-wide flag shared by every activity. It is set when a home activity is chosen and
     * cleared by SMMHomeActivity.onDestroy through resetHomeActivityInStack.
     */
    protected boolean hasHomeActivityInStack = false;

    @Override
    protected Locale getApplicationLocale() {
        return Locale.getDefault();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Preferences are created once, after the base application setup has run.
        createPreferences();
    }

    @Override
    public Class<? extends SpidActivity> getSpidActivityClass(SpidView spidNavigableContent, HashMap<String, Serializable> navigationContext, final View origin, final Bundle navigationParams, final EIActivity activity) {
        // Views and tab sets both go through the same selection rule below.
        return getSpidActivityClassInternal(spidNavigableContent, navigationContext, origin, navigationParams, activity);
    }

    @Override
    public Class<? extends SpidActivity> getSpidActivityClass(final SpidTabs spidNavigableContent, final HashMap<String, Serializable> navigationContext, final View origin, final Bundle navigationParams, final EIActivity activity) {
        return getSpidActivityClassInternal(spidNavigableContent, navigationContext, origin, navigationParams, activity);
    }

    public void resetHomeActivityInStack() {
        hasHomeActivityInStack = false;
    }

    public Class<? extends SpidActivity> getSpidActivityClassInternal(final SpidNavigableContent spidNavigableContent, final HashMap<String, Serializable> navigationContext, final View origin, final Bundle navigationParams, final EIActivity activity) {
        // Example: the first ROOT content sets the flag and gets SMMHomeActivity. A second ROOT
        // content opened from an activity with no sliding fragment gets SMMInvisibleMenuActivity.
        // Content of any other navigation type gets SMMInvisibleMenuActivity regardless of the
        // flag.
        if (spidNavigableContent.getNavigationType() == SpidNavigationType.ROOT) {
            if (!hasHomeActivityInStack) {
                hasHomeActivityInStack = true;
                return SMMHomeActivity.class;
            } else {
                // The activity argument must be non-null on this path, since it is dereferenced
                // here.
                if (activity.getSlidingFragment() != null) {
                    return SMMHomeActivity.class;
                }
                return SMMInvisibleMenuActivity.class;
            }
        } else {
            return SMMInvisibleMenuActivity.class;
        }
    }

    @Override
    public List<Intent> onRootIntentCreated(Intent intent, final SpidNavigableContent spidNavigableContent) {
        // setFlags replaces any flags already on the intent rather than adding to them. With
        // CLEAR_TOP, an existing instance of the target is brought forward and the activities
        // above it are finished.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Asks the target activity to show the up button. SMMHomeActivity still hides it when
        // there is no sliding fragment.
        intent.putExtra(SpidActivity.SPID_DISPLAY_HOME_AS_UP, true);
        return null;
    }

    @Override
    public Class<? extends SpidFormFragmentTemplate> getSpidFormFragmentTemplateClass(SpidView form, Bundle bundle) {
        return SMMFormFragment.class;
    }

    @Override
    public Class<? extends SpidListFragmentTemplate> getSpidListFragmentTemplateClass(SpidView list, Bundle bundle) {
        return SMMListFragment.class;
    }

    @Override
    public Class<? extends SpidDetailFragmentTemplate> getSpidDetailFragmentTemplateClass(SpidView detail, Bundle bundle) {
        return SMMDetailFragment.class;
    }

    @Override
    public Class<? extends SpidWebViewFragmentTemplate> getSpidWebViewFragmentTemplateClass(SpidView webview, Bundle bundle) {
        return SMMWebViewFragment.class;
    }

    @Override
    public Class<? extends SpidPagerFragmentTemplate> getSpidTabFragmentTemplateClass(SpidTabs tab, Bundle bundle) {
        return SMMPagerFragment.class;
    }

    @Override
    public Class<? extends SpidPlaceholderLoadingFragment> getSpidTabLoadingFragmentTemplateClass(SpidTabView tab, Bundle bundle) {
        return SMMTabPlaceholderFragment.class;
    }

    @Override
    public int[] getVisibilityAwareLayouts() {
        // Only the simple generic item layout is declared as visibility-aware.
        return new int[]{R.layout.item_generic_simple};
    }

    @Override
    protected void cleanCaches() {
        //Nothing to clean
    }

    @Override
    public void onSpidViewProcessed(SpidView spidView) {
        SMMUIProcessing.processSpidView(spidView);
    }

    @Override
    public SpidTemplateMappingConfig getTemplateMappingConfig() {
        // A new mapping configuration is built on each call.
        return new SMMTemplateMappingConfig();
    }

    public abstract SMMActivityCustomizer getSpidActivityCustomizer(SpidActivity activity);

    @Override
    public void nativeFunctionRequested(EICommonInterface common, SpidLink spidLink, View origin) {
        //Nothing to do, override to add custom functions
    }

    /**
     * Returning null makes SMMActivity.disconnect skip the web service call.
     */
    public WebService getDisconnectWebservice() {
        return null;
    }

    @Override
    public abstract String getLogcrashURL();
}
