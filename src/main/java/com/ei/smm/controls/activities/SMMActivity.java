/*
 * Base activity that hands most of the Spid engine's per-screen hooks to a customizer supplied by
 * the SMMApplication. That covers lifecycle, title, layout, preferences, the sliding menu and the
 * configuration map. It builds the options menu, adding an extra menu only for an authenticated
 * user, and tints the resulting icons. It takes its default dialogs from SMMDialogBuilder and
 * turns exceptions into user messages. On disconnect it first calls the application's optional
 * disconnect web service and then runs the base disconnect.
 */
package com.ei.smm.controls.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.view.Menu;

import com.ei.containers.Date;
import com.ei.controls.fragments.EIFragment;
import com.ei.controls.permissions.EIPermission;
import com.ei.dialogs.EIDatePickerDialog;
import com.ei.dialogs.EIInfoDialog;
import com.ei.dialogs.EIListDialog;
import com.ei.dialogs.EILoadingDialog;
import com.ei.dialogs.EIProgressDialog;
import com.ei.dialogs.EITimePickerDialog;
import com.ei.dialogs.EIValidateDialog;
import com.ei.preferences.EIPreferences;
import com.ei.preferences.NullPreferencesException;
import com.ei.smm.R;
import com.ei.smm.controls.application.SMMApplication;
import com.ei.smm.dialog.SMMDialogBuilder;
import com.ei.smm.utils.MenuTintUtils;
import com.ei.spidengine.bo.common.SpidNavigableContent;
import com.ei.spidengine.controls.SpidActivity;
import com.ei.webservice.WebService;
import com.ei.webservice.exceptions.ConnectionException;
import com.ei.webservice.exceptions.ServiceException;
import com.ei.webservice.exceptions.SessionException;

import java.util.ArrayList;

/**
 * This class is used as the base activity class for the application. Custom behavior can be defined overriding method used by the SpidActivity
 */
public class SMMActivity extends SpidActivity {

    /**
     * The customizer told of the resumes, kept so that it knows the first resume from the later ones.
     */
    private SMMActivityCustomizer resumeCustomizer;

    /**
     * The customizer is fetched lazily on the first resume and then reused, so the same instance
     * receives every later resume of this activity.
     */
    @CallSuper
    @Override
    public void onResume() {
        super.onResume();
        if (resumeCustomizer == null) {
            resumeCustomizer = getSMMApplication().getSpidActivityCustomizer(this);
        }
        // Runs after the base resume. On resumes after the first, the customizer may reload the
        // Spid content when its configuration asks for it.
        resumeCustomizer.onResume();
    }

    @CallSuper
    @Override
    public void onPause() {
        // The customizer is told before the base pause runs, the reverse of the order used in
        // onResume.
        getSMMApplication().getSpidActivityCustomizer(this)
                           .onPause();
        super.onPause();
    }

    @Nullable
    @Override
    public Intent getMainMenuIntent() {
        // Each delegating method asks the application for a customizer on every call; only the
        // resumes go to the one kept above.
        return getSMMApplication().getSpidActivityCustomizer(this)
                                  .getMainMenuIntent();
    }

    @Override
    public String getActivityTitle() {
        return getSMMApplication().getSpidActivityCustomizer(this)
                                  .getActivityTitle();
    }

    @Override
    public int getLayoutId() {
        return getSMMApplication().getSpidActivityCustomizer(this)
                                  .getLayoutId();
    }

    @Override
    public EIPreferences getPreferences() throws NullPreferencesException {
        return getSMMApplication().getSpidActivityCustomizer(this)
                                  .getPreferences();
    }

    @Nullable
    @Override
    public Intent getHomeIntent() {
        // No home intent is offered by this activity.
        return null;
    }

    @Override
    public Class<? extends EIFragment> getSlidingFragment() {
        // When the content configuration disables the menu, no sliding fragment is reported, even
        // if the customizer defines one. SMMMenuActivity then adds no drawer toggle, and the
        // customizer's default layout falls back to the non-drawer layout in the same case.
        if (getSMMApplication().getSpidActivityCustomizer(this)
                               .disableMenu()) {
            return null;
        } else {
            return getSMMApplication().getSpidActivityCustomizer(this)
                                      .getSlidingFragment();
        }
    }

    @Override
    protected void configureActivity(final SpidNavigableContent content, final boolean isHomeAsUpEnabled) {
        super.configureActivity(content, isHomeAsUpEnabled);
        // The customizer is called only with a non-null, non-empty configuration map. Content
        // without configurations gets the base setup only.
        if (content != null && content.getConfigurations() != null && !content.getConfigurations()
                                                                              .isEmpty()) {
            getSMMApplication().getSpidActivityCustomizer(this)
                               .configureActivity(content.getConfigurations());
        }
    }

    @Override
    public int getActionBarMenuId() {
        // No action bar menu resource is declared here. Extra items come from the authenticated
        // menu inflated in onCreateOptionsMenu.
        return NO_MENU;
    }

    @CallSuper
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean menuCreated = super.onPrepareOptionsMenu(menu);
        if (menuCreated) {
            // Icons are tinted only when the base reports the menu should be shown, so a menu that
            // will not be displayed is left as is.
            MenuTintUtils.tintAllIcons(menu, getResources().getColor(R.color.toolbar_icon_tint));
        }
        return menuCreated;
    }

    @CallSuper
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first keeps repeated creation, for instance after invalidateOptionsMenu from
        // the drawer toggle, from stacking duplicate items.
        menu.clear();
        super.onCreateOptionsMenu(menu);
        // Two conditions must both hold for the menu to be inflated: the customizer defines a
        // menu, and the preferences report an authenticated user. If the preferences are missing,
        // nothing is inflated.
        if (getSMMApplication().getSpidActivityCustomizer(this)
                               .getAuthenticatedMenuId() != NO_MENU) {
            try {
                EIPreferences preferences = getPreferences();
                if (preferences.isAuthenticated()) {
                    getMenuInflater().inflate(getSMMApplication().getSpidActivityCustomizer(this)
                                                                 .getAuthenticatedMenuId(), menu);
                }
            } catch (NullPreferencesException npe) {
                // Ignore menu creation in that case
            }
        }
        // Returns true even when nothing was inflated, so the menu is still shown.
        return true;
    }

    @Override
    public void disconnect() {
        // A null web service means only the base disconnect runs. Otherwise the call is issued
        // before the base disconnect.
        WebService disconnectWebservice = getSMMApplication().getDisconnectWebservice();
        if (disconnectWebservice != null) {
            callWebService(disconnectWebservice);
        }
        super.disconnect();
    }

    protected SMMApplication getSMMApplication() {
        // Assumes the application object is an SMMApplication; any other Application subclass
        // makes this cast throw ClassCastException.
        return (SMMApplication) getApplication();
    }

    /****************************************************************************************************
     ************************************ Dialogs management ********************************************
     ****************************************************************************************************/
    @Override
    public EILoadingDialog getDefaultLoadingDialog() {
        return SMMDialogBuilder.buildLoadingDialog(this);
    }

    @Override
    public EIInfoDialog getDefaultInfoDialog() {
        return SMMDialogBuilder.buildInfoDialog(null, this);
    }

    @Override
    public EIInfoDialog getDefaultErrorDialog() {
        return SMMDialogBuilder.buildErrorDialog(null, this);
    }

    @Override
    public EIValidateDialog getDefaultValidateDialog() {
        return SMMDialogBuilder.buildValidateDialog(null, this, null);
    }

    @Override
    public EIDatePickerDialog getDefaultDatePickerDialog(Date date) {
        return SMMDialogBuilder.buildDatePickerDialog(date, this, null);
    }

    @Override
    public EITimePickerDialog getDefaultTimePickerDialog(Date date) {
        return SMMDialogBuilder.buildTimePickerDialog(date, this, null);
    }

    @Override
    public EIListDialog getDefaultListDialog() {
        return null;
    }

    @Override
    public EIProgressDialog getDefaultProgressDialog() {
        return SMMDialogBuilder.buildDefaultProgressDialog(this);
    }

    @Override
    public String getErrorMessageForException(Throwable e) {
        // Checks run in order, so a throwable matching several types gets the first matching
        // message. A service error shows its own result message. Session errors show the timeout
        // text. Connection errors and any other throwable, for example an IllegalStateException,
        // show the generic network error.
        if (e instanceof ServiceException) {
            return ((ServiceException) e).resultMessage;
        } else if (e instanceof ConnectionException) {
            return getString(R.string.common_network_error);
        } else if (e instanceof SessionException) {
            return getString(R.string.common_session_timeout);
        } else {
            return getString(R.string.common_network_error);
        }
    }

    @Override
    public boolean disconnectUser() {
        // Whether a user action disconnects is left to the customizer, whose default answers true.
        return getSMMApplication().getSpidActivityCustomizer(this)
                                  .disconnectOnUserAction();
    }

    @Override
    public Pair<Intent, Bundle> newPermissionIntent(Context context, Intent originalIntent, Bundle bundle, ArrayList<EIPermission> allPermissions) {
        // No permission screen is provided; both permission hooks return null.
        return null;
    }

    @Override
    protected Intent newPermissionIntent(Context context, ArrayList<EIPermission> missingPermissions) {
        return null;
    }
}
