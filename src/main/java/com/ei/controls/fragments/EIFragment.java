package com.ei.controls.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ei.EIApplication;
import com.ei.R;
import com.ei.adapters.items.RecyclerItem;
import com.ei.containers.Date;
import com.ei.controls.activities.EIActivity;
import com.ei.controls.common.EICommonInterface;
import com.ei.controls.fragments.common.EIFragmentCommonImpl;
import com.ei.controls.fragments.templates.listener.EIFragmentFilterListener;
import com.ei.dialogs.EIDatePickerDialog;
import com.ei.dialogs.EIDialog;
import com.ei.dialogs.EIInfoDialog;
import com.ei.dialogs.EIListDialog;
import com.ei.dialogs.EILoadingDialog;
import com.ei.dialogs.EITimePickerDialog;
import com.ei.dialogs.EIValidateDialog;
import com.ei.dialogs.listener.EIListDialogListener;
import com.ei.dialogs.listener.EIValidateDialogListener;
import com.ei.menu.item.EISubmenuItem;
import com.ei.preferences.EIPreferences;
import com.ei.preferences.NullPreferencesException;
import com.ei.webservice.WebService;
import com.ei.webservice.WebServiceCallPolicy;
import com.ei.webservice.exceptions.WebServiceException;

import java.io.File;
import java.util.ArrayList;

/**
 * Base fragment of the library. Subclasses build their view in {@link #onCreateMainView} and use
 * the "WithCache" hooks, which run only while {@link #isDataAvailable()} is true and get the saved
 * state of the fragment, or the last state it saved when the instance is reused. The main view
 * sits in a frame that also holds the error/reload view of {@link #getErrorReloadLayoutId()}.
 * <p>
 * Dialogs are shown by the host activity (or by the current activity once this fragment is
 * detached); the web services are tracked by the fragment, which handles the flags of its main
 * one.
 */
public abstract class EIFragment extends Fragment implements EICommonInterface {

    private final EIFragmentCommonImpl commonImpl = new EIFragmentCommonImpl(this);

    private final ArrayList<WebService> webServices = new ArrayList<>();
    private WebService mainWebService;
    private int mainWebServiceFlags;

    private FrameLayout rootView;
    private View mainView;
    private View errorReloadView;
    private boolean errorReloadViewShown;
    private boolean createdWithCache;
    private Bundle cachedState;

    // ========================================================================
    // LIFECYCLE
    // ========================================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before isDataAvailable() is asked, so that check can rely on fields restored from
        // the saved state.
        restoreInstanceState(savedInstanceState);
        // The fragment asks for option menu callbacks only when it contributes to the action bar.
        setHasOptionsMenu(willContributeToActionBar());
        if (isDataAvailable()) {
            // Set before the hook runs, so addMainView never calls onCreateWithCache a second time
            // on this instance.
            createdWithCache = true;
            onCreateWithCache(getCachedState(savedInstanceState));
        }
    }

    /**
     * Called from onCreate when the data of the fragment is available.
     *
     * @param savedInstanceState the saved state, or the last state saved by this instance
     */
    public void onCreateWithCache(Bundle savedInstanceState) {
        // nothing by default
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new frame for every view creation; it holds the main view and the error/reload view.
        rootView = new FrameLayout(inflater.getContext());
        // These may still point to views of an earlier hierarchy; clearing them keeps refresh and
        // displayErrorReloadView off views that are no longer shown.
        mainView = null;
        errorReloadView = null;
        if (isDataAvailable()) {
            addMainView(inflater, getCachedState(savedInstanceState));
        } else {
            errorReloadViewShown = true;
        }
        // The flag outlives onDestroyView, and showErrorReloadView may set it before any view
        // exists. So the error view comes back whenever the view is rebuilt, even over a main view
        // that was just built.
        if (errorReloadViewShown) {
            displayErrorReloadView();
        }
        return rootView;
    }

    /**
     * Builds the main view of the fragment; called only when its data is available.
     *
     * @param inflater the inflater
     * @param container the frame the view is added to
     * @param savedInstanceState the saved state, or the last state saved by this instance
     * @return the main view
     */
    public View onCreateMainViewWithCache(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateMainView(inflater, container);
    }

    /**
     * Builds the main view of the fragment.
     *
     * @param inflater the inflater
     * @param container the frame the view is added to; inflate without attaching to it
     * @return the main view
     */
    public abstract View onCreateMainView(LayoutInflater inflater, ViewGroup container);

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A null main view means the data was missing or onCreateMainView returned null. The hook
        // is then deferred to refresh.
        if (mainView != null) {
            onViewCreatedWithCache(view, getCachedState(savedInstanceState));
        }
    }

    /**
     * Called from onViewCreated when the main view was built.
     *
     * @param view the root view of the fragment
     * @param savedInstanceState the saved state, or the last state saved by this instance
     */
    public void onViewCreatedWithCache(View view, Bundle savedInstanceState) {
        // nothing by default
    }

    /**
     * Dialogs left on screen would come back without their listeners after a recreation.
     */
    @Override
    public void onPause() {
        hideMainAndLoadingDialogs();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Only the views are dropped. The error flag, createdWithCache and cachedState stay with
        // the instance for the next onCreateView.
        rootView = null;
        mainView = null;
        errorReloadView = null;
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        EIActivity.saveAnnotatedFields(this, outState);
        // Keeps the same Bundle the framework filled, after super and the annotated fields, so a
        // later onCreate or onCreateView that gets a null state on this reused instance can still
        // hand the "WithCache" hooks the last saved state.
        cachedState = outState;
    }

    /**
     * Restores the fields marked with com.ei.annotations.Save; called from onCreate.
     *
     * @param savedInstanceState the saved state, may be null
     */
    public void restoreInstanceState(Bundle savedInstanceState) {
        EIActivity.restoreAnnotatedFields(this, savedInstanceState);
    }

    /**
     * @return true when the back key was handled by this fragment; false by default
     */
    public boolean onBackPressed() {
        return false;
    }

    private Bundle getCachedState(Bundle savedInstanceState) {
        // The framework's state wins; the cached one is used only when it is null. It is also null
        // on the very first creation, when nothing was ever saved.
        return savedInstanceState != null ? savedInstanceState : cachedState;
    }

    private void addMainView(LayoutInflater inflater, Bundle state) {
        // If the data was not available in onCreate, onCreateWithCache runs here instead, the
        // first time the main view can be built. It runs at most once per instance.
        if (!createdWithCache) {
            createdWithCache = true;
            onCreateWithCache(state);
        }
        mainView = onCreateMainViewWithCache(inflater, rootView, state);
        // A view that already has a parent is not added again, since addView throws
        // IllegalStateException for a view that has a parent. A null main view leaves the frame
        // empty.
        if (mainView != null && mainView.getParent() == null) {
            rootView.addView(mainView);
        }
    }

    // ========================================================================
    // ERROR / RELOAD VIEW
    // ========================================================================

    /**
     * @return the layout shown in place of the main view when the data cannot be loaded, or 0 for
     *         none; a click on it, or on its R.id.reload_BT, calls {@link #refresh()}
     */
    protected abstract int getErrorReloadLayoutId();

    /**
     * @return true when the fragment has what it needs to build its main view; true by default
     */
    public boolean isDataAvailable() {
        return true;
    }

    /**
     * Shows the error/reload view in place of the main view; before the view exists, it is shown
     * once the view is created.
     */
    public void showErrorReloadView() {
        // The flag is kept even without a view, so onCreateView shows the error view once the view
        // exists.
        errorReloadViewShown = true;
        if (rootView != null) {
            displayErrorReloadView();
        }
    }

    /**
     * Removes the error/reload view and shows the main view again.
     */
    public void hideErrorReloadView() {
        errorReloadViewShown = false;
        if (rootView != null && errorReloadView != null) {
            rootView.removeView(errorReloadView);
            errorReloadView = null;
        }
        if (mainView != null) {
            mainView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reloads the fragment: hides the error/reload view and builds the main view if it could not
     * be built before and the data is now available.
     */
    public void refresh() {
        hideErrorReloadView();
        // The main view is built only if it never was. When it exists, refresh only hides the
        // error view. No framework state exists here, so the cached state is passed, which may be
        // null.
        if (rootView != null && mainView == null) {
            if (isDataAvailable()) {
                addMainView(LayoutInflater.from(rootView.getContext()), cachedState);
                if (mainView != null) {
                    // Passes the root frame as the view, the same view onViewCreated receives.
                    onViewCreatedWithCache(rootView, cachedState);
                }
            } else {
                // The data is still missing, so the error view is shown again and the flag set
                // again.
                showErrorReloadView();
            }
        }
    }

    private void displayErrorReloadView() {
        if (mainView != null) {
            // The main view is only hidden, not removed, so hideErrorReloadView can show it again.
            mainView.setVisibility(View.GONE);
        }
        // Inflates at most once while the view lives. With a layout id of 0 the main view is still
        // hidden, leaving an empty frame until hideErrorReloadView.
        if (errorReloadView == null && getErrorReloadLayoutId() != 0) {
            // Inflated without attaching so the result is the layout's own root, not the frame,
            // and can get the listeners before addView.
            errorReloadView = LayoutInflater.from(rootView.getContext()).inflate(getErrorReloadLayoutId(), rootView, false);
            View.OnClickListener reloadListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refresh();
                }
            };
            errorReloadView.setOnClickListener(reloadListener);
            View reloadButton = errorReloadView.findViewById(R.id.reload_BT);
            if (reloadButton != null) {
                reloadButton.setOnClickListener(reloadListener);
            }
            // Added last, so it is drawn above any main view in the frame.
            rootView.addView(errorReloadView);
        }
    }

    // ========================================================================
    // ACCESSORS
    // ========================================================================

    @Override
    public EIActivity getEIActivity() {
        // Null once the fragment is detached.
        return (EIActivity) getActivity();
    }

    /**
     * @return the content view of the host activity, or null once detached
     */
    public View getEIActivityView() {
        return getEIActivity() != null ? getEIActivity().getView() : null;
    }

    /**
     * @return the host activity, or the application once detached
     */
    public Context getEIResourcesContext() {
        // Falls back to the application's resources context once detached.
        return getActivity() != null ? getActivity() : EIApplication.getResourcesContext();
    }

    /**
     * @return the resources, also available once detached
     */
    public Resources getEIResources() {
        return getEIResourcesContext().getResources();
    }

    /**
     * @param resId a string resource
     * @return the string, also available once detached
     */
    public String getEIString(int resId) {
        return getEIResources().getString(resId);
    }

    /**
     * @return the preferences of the host activity, or of the application once detached
     * @throws NullPreferencesException when no preferences were created
     */
    public EIPreferences getPreferences() throws NullPreferencesException {
        return getEIActivity() != null ? getEIActivity().getPreferences() : EIPreferences.getInstance();
    }

    /**
     * The activity that shows the dialogs: the host, or the current activity once detached.
     */
    private EIActivity getDialogActivity() {
        if (getEIActivity() != null) {
            return getEIActivity();
        }
        // Null when there is no application or no current activity. The dialog methods then return
        // null or do nothing.
        return EIApplication.getApplication() != null ? EIApplication.getApplication().getCurrentActivity() : null;
    }

    // ========================================================================
    // ACTION BAR
    // ========================================================================

    /**
     * @return the menu resource added to the action bar, EIActivity.NO_MENU by default
     */
    public int getActionBarMenuId() {
        return commonImpl.getActionBarMenuId();
    }

    /**
     * @return true (the default) if the fragment adds items to the action bar
     */
    public boolean willContributeToActionBar() {
        return commonImpl.willContributeToActionBar();
    }

    /**
     * Adds a filter submenu to the action bar, or changes its entries.
     *
     * @see com.ei.controls.fragments.common.EIFragmentCommonInterface#addFilter
     */
    public void addFilter(String title, int icon, ArrayList<EISubmenuItem> filterList, boolean append, EIFragmentFilterListener listener) {
        commonImpl.addFilter(title, icon, filterList, append, listener);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        commonImpl.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The common implementation gets the item first; super sees it only if that returned
        // false.
        return commonImpl.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    // ========================================================================
    // DIALOGS
    // ========================================================================

    @Override
    public EIInfoDialog showDefaultErrorDialog(CharSequence message) {
        EIActivity activity = getDialogActivity();
        return activity != null ? activity.showDefaultErrorDialog(message) : null;
    }

    @Override
    public EIInfoDialog showDefaultInfoDialog(CharSequence message) {
        EIActivity activity = getDialogActivity();
        return activity != null ? activity.showDefaultInfoDialog(message) : null;
    }

    @Override
    public void showDefaultInfoDialogAndKillMe(CharSequence message) {
        EIActivity activity = getDialogActivity();
        if (activity != null) {
            activity.showDefaultInfoDialogAndKillMe(message);
        }
    }

    @Override
    public void showDefaultInfoDialogAndGoHome(CharSequence message) {
        EIActivity activity = getDialogActivity();
        if (activity != null) {
            activity.showDefaultInfoDialogAndGoHome(message);
        }
    }

    @Override
    public EIValidateDialog showDefaultValidateDialog(CharSequence message, EIValidateDialogListener listener) {
        EIActivity activity = getDialogActivity();
        return activity != null ? activity.showDefaultValidateDialog(message, listener) : null;
    }

    @Override
    public EIDatePickerDialog showDefaultDatePickerDialog(Date selecteddate, CharSequence validateText, CharSequence cancelText, int layoutId,
            EIValidateDialogListener listener) {
        EIActivity activity = getDialogActivity();
        return activity != null ? activity.showDefaultDatePickerDialog(selecteddate, validateText, cancelText, layoutId, listener) : null;
    }

    @Override
    public EIDatePickerDialog showDefaultDatePickerDialog(Date selecteddate, String datePattern, CharSequence validateText, CharSequence cancelText,
            int layoutId, EIValidateDialogListener listener, EIDatePickerDialog.EIDatePickerFields fields) {
        EIActivity activity = getDialogActivity();
        return activity != null
                ? activity.showDefaultDatePickerDialog(selecteddate, datePattern, validateText, cancelText, layoutId, listener, fields)
                : null;
    }

    /**
     * Shows a time picker dialog with the given layout.
     *
     * @param hourOfDay the hour shown first
     * @param minute the minute shown first
     * @param validateText the text of the validate button
     * @param cancelText the text of the cancel button
     * @param layoutId the layout of the dialog
     * @param listener receives the buttons and the dismissal
     * @return the shown dialog, or null without an activity
     */
    public EITimePickerDialog showDefaultTimePickerDialog(int hourOfDay, int minute, String validateText, String cancelText, int layoutId,
            EIValidateDialogListener listener) {
        EIActivity activity = getDialogActivity();
        return activity != null ? activity.showDefaultTimePickerDialog(hourOfDay, minute, validateText, cancelText, layoutId, listener) : null;
    }

    @Override
    public EIListDialog showDefaultListDialog(CharSequence title, CharSequence subtitle, ArrayList<RecyclerItem> items, EIListDialogListener listener) {
        EIActivity activity = getDialogActivity();
        return activity != null ? activity.showDefaultListDialog(title, subtitle, items, listener) : null;
    }

    @Override
    public EILoadingDialog showDefaultLoadingDialog(CharSequence message) {
        EIActivity activity = getDialogActivity();
        return activity != null ? activity.showDefaultLoadingDialog(message) : null;
    }

    @Override
    public EIInfoDialog showInfoDialog(int titleResId, CharSequence title, CharSequence message, CharSequence buttonText) {
        EIActivity activity = getDialogActivity();
        return activity != null ? activity.showInfoDialog(titleResId, title, message, buttonText) : null;
    }

    @Override
    public void showInfoDialogAndKillMe(int titleResId, CharSequence title, CharSequence message, CharSequence buttonText) {
        EIActivity activity = getDialogActivity();
        if (activity != null) {
            activity.showInfoDialogAndKillMe(titleResId, title, message, buttonText);
        }
    }

    @Override
    public EIListDialog showListDialog(int titleResId, CharSequence title, CharSequence subtitle, ArrayList<RecyclerItem> items,
            EIListDialogListener listener) {
        EIActivity activity = getDialogActivity();
        return activity != null ? activity.showListDialog(titleResId, title, subtitle, items, listener) : null;
    }

    @Override
    public EILoadingDialog showLoadingDialog(int titleResId, CharSequence message) {
        EIActivity activity = getDialogActivity();
        return activity != null ? activity.showLoadingDialog(titleResId, message) : null;
    }

    @Override
    public EIValidateDialog showValidateDialog(int titleResId, CharSequence title, CharSequence message, CharSequence positiveText,
            CharSequence negativeText, EIValidateDialogListener listener) {
        EIActivity activity = getDialogActivity();
        return activity != null ? activity.showValidateDialog(titleResId, title, message, positiveText, negativeText, listener) : null;
    }

    @Override
    public EIDialog showCustomDialog(EIDialog dialog) {
        EIActivity activity = getDialogActivity();
        return activity != null ? activity.showCustomDialog(dialog) : null;
    }

    @Override
    public void hideMainAndLoadingDialogs() {
        EIActivity activity = getDialogActivity();
        if (activity != null) {
            activity.hideMainAndLoadingDialogs();
        }
    }

    @Override
    public void forceHideMainAndLoadingDialogs() {
        EIActivity activity = getDialogActivity();
        if (activity != null) {
            activity.forceHideMainAndLoadingDialogs();
        }
    }

    @Override
    public void waitForErrorDialogDismissed() {
        EIActivity activity = getDialogActivity();
        if (activity != null) {
            activity.waitForErrorDialogDismissed();
        }
    }

    // ========================================================================
    // WEB SERVICES
    // ========================================================================

    @Override
    public ArrayList<WebService> getWebServices() {
        // Returns the live list that this fragment adds to and removes from.
        return webServices;
    }

    @Override
    public WebService getMainWebService() {
        return mainWebService;
    }

    /**
     * Starts the web service; each call extends a running session.
     */
    @Override
    public void callWebService(WebService webService) {
        // The same service called again is tracked once; contains compares with equals.
        if (!webServices.contains(webService)) {
            webServices.add(webService);
        }
        EIActivity activity = getDialogActivity();
        if (activity != null) {
            // The session is extended before the service starts.
            activity.extendSession();
        }
        webService.start();
    }

    /**
     * Starts the web service as the main one, with EIActivity.DEFAULT_MAIN_WEBSERVICE_FLAGS.
     */
    @Override
    public void callMainWebService(WebService webService) {
        callMainWebService(webService, EIActivity.DEFAULT_MAIN_WEBSERVICE_FLAGS);
    }

    /**
     * Starts the web service as the main one; its callbacks to this fragment are handled as the
     * flags say.
     *
     * @param newMainWebService the web service
     * @param flags a WebServiceCallPolicy combination
     */
    @Override
    public void callMainWebService(WebService newMainWebService, int flags) {
        // The previous main service, if any, is replaced: its later callbacks are no longer
        // treated as main, and its flags are overwritten. Set before the start so onServiceStarted
        // can recognise it.
        mainWebService = newMainWebService;
        mainWebServiceFlags = flags;
        callWebService(newMainWebService);
    }

    /**
     * Ends the handling of the given web service when it is the main one: hides its loading
     * dialog and frees the UI, as the flags say.
     */
    @Override
    public void handleMainWSFlags(WebService ws, int flags) {
        // Compared by identity, and a null service is ignored. Clearing the main reference first
        // means a second finish or handle call for the same service does nothing.
        if (ws != null && ws == mainWebService) {
            mainWebService = null;
            EIActivity activity = getDialogActivity();
            if (activity != null) {
                activity.applyMainWSEndFlags(ws, flags);
            }
        }
    }

    @Override
    public void onServiceStarted(WebService ws) {
        EIActivity activity = getDialogActivity();
        // Start flags apply only to the current main service.
        if (ws == mainWebService && activity != null) {
            activity.applyMainWSStartFlags(ws, mainWebServiceFlags);
        }
    }

    @Override
    public void onServiceFinished(WebService ws) {
        webServices.remove(ws);
        // Removal comes first; the end flags then apply only if this was the main service, using
        // the flags given when it started.
        handleMainWSFlags(ws, mainWebServiceFlags);
    }

    /**
     * Reports the failure of the main web service as its flags say, and shows the error/reload
     * view unless IGNORE_RELOAD_VIEW is set.
     */
    @Override
    public void onError(WebServiceException e, WebService ws) {
        // Errors of services other than the main one are not handled here.
        if (ws == mainWebService) {
            EIActivity activity = getDialogActivity();
            if (activity != null) {
                activity.applyMainWSErrorFlags(e, ws, mainWebServiceFlags);
            }
            // If the view does not exist yet, the flag makes it appear once the view is created.
            if (!WebServiceCallPolicy.ignoreReloadView(mainWebServiceFlags)) {
                showErrorReloadView();
            }
        }
    }

    @Override
    public void onDownloadStart(WebService ws, int fileSize) {
        EIActivity activity = getDialogActivity();
        if (activity != null) {
            activity.onDownloadStart(ws, fileSize);
        }
    }

    @Override
    public void onDownloadProgress(WebService ws, int downloadedBytes, int fileSize) {
        EIActivity activity = getDialogActivity();
        if (activity != null) {
            activity.onDownloadProgress(ws, downloadedBytes, fileSize);
        }
    }

    @Override
    public void onDownloadFinished(WebService ws, File file, String mimeType) {
        EIActivity activity = getDialogActivity();
        if (activity != null) {
            activity.onDownloadFinished(ws, file, mimeType);
        }
    }
}
