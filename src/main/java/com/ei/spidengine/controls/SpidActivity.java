package com.ei.spidengine.controls;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.ei.EIApplication;
import com.ei.annotations.Save;
import com.ei.controls.activities.EIActivity;
import com.ei.controls.common.EICommonInterface;
import com.ei.controls.fragments.EIFragment;
import com.ei.spidengine.R;
import com.ei.spidengine.SpidApplication;
import com.ei.spidengine.bo.SpidNavigationType;
import com.ei.spidengine.bo.SpidView;
import com.ei.spidengine.bo.common.SpidLink;
import com.ei.spidengine.bo.common.SpidNavigableContent;
import com.ei.spidengine.bo.tabs.SpidTabs;
import com.ei.spidengine.utils.SpidPerformanceWatcher;
import com.ei.spidengine.utils.SpidUtils;
import com.ei.spidengine.utils.debug.SpidDebugHelper;
import com.ei.spidengine.webservice.SpidResponse;
import com.ei.spidengine.webservice.SpidWebServiceListener;
import com.ei.spidengine.webservice.common.SpidWebServiceInterface;
import com.ei.utils.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The main activity for Spid contents.
 * 
 */
public abstract class SpidActivity extends EIActivity implements SpidWebServiceListener {

    /**
     * Intent extra for {@link com.ei.spidengine.bo.SpidView}.
     */
    public static String SPID_VIEW_EXTRA = "SpidViewExtra";

    /**
     * Intent extra for {@link com.ei.spidengine.bo.tabs.SpidTabs}.
     */
    public static String SPID_TABS_EXTRA = "SpidTabsExtra";

    /**
     * Intent extra for the originating {@link SpidLink}.
     */
    public static String SPID_FROM_LINK_EXTRA = "SpidFromLinkExtra";

    /**
     * Intent extra for whether the current activity displays the home item as Up.
     */
    public static String SPID_DISPLAY_HOME_AS_UP = "SPID_DISPLAY_HOME_AS_UP";

    /**
     * Private extra to indicate whether a fade transition animation should be used for starting the
     * new activity.
     */
    private static final String USE_FADE_TRANSITION_ANIMATION =
        "com.ei.spidengine.controls.SpidActivity.USE_FADE_TRANSITION_ANIMATION";

    /**
     * The associated {@link SpidNavigableContent}.
     */
    @Save
    private SpidNavigableContent spidContent;

    /**
     * Used to keep track of reloading asynchronous tasks.
     */
    private SpidWebServiceInterface reloadWebservice;

    /**
     * Returns the {@link #spidContent}.
     * @return The associated {@link SpidNavigableContent}.
     */
    public SpidNavigableContent getSpidContent() {
        return spidContent;
    }

    /**
     * Sets the {@link #spidContent}.
     * @param spidContent The associated {@link SpidNavigableContent} to set.
     */
    public void setSpidContent(final SpidNavigableContent spidContent) {
        this.spidContent = spidContent;
    }

    /**
     * Uses the information from a {@link SpidResponse} to start the appropriate {@link SpidActivity}
     * for the result. The possible classes are defined in the {@link SpidApplication}'s methods
     * {@code getSpid*Class}.
     * @param spidResponse The {@link SpidResponse} with new SPID content that needs opening.
     * @param currentActivity The current {@link SpidActivity}.
     * @param callingView The calling View or {@code null}.
     * @return Always returns {@code true}.
     */
    public static boolean startWithSpidResponse(final SpidResponse spidResponse,
        final SpidActivity currentActivity, final View callingView) {
        return startWithSpidResponse(spidResponse, currentActivity, callingView, false);
    }

    /**
     * Uses the information from a {@link SpidResponse} to start the appropriate {@link SpidActivity}
     * for the result. The possible classes are defined in the {@link SpidApplication}'s methods
     * {@code getSpid*Class}.
     * @param spidResponse The {@link SpidResponse} with new SPID content that needs opening.
     * @param currentActivity The current {@link SpidActivity}.
     * @param callingView The calling View or {@code null}.
     * @param fromReloading Whether the webservice was called for reloading the current screen.
     * @return Always returns {@code true}.
     */
    public static boolean startWithSpidResponse(final SpidResponse spidResponse,
        final SpidActivity currentActivity, final View callingView, final boolean fromReloading) {
        // Reset timestamp for measuring performance
        SpidPerformanceWatcher.resetTimestamp(spidResponse.getUuid());

        Bundle bundle = new Bundle();
        Intent intent = getSpidIntent(spidResponse, callingView, bundle);
        // Transmit the information as to whether the fade transition animation should be used for
        // starting
        // the new activity
        intent.putExtra(USE_FADE_TRANSITION_ANIMATION, fromReloading);
        // Update stack
        ArrayList<Intent> intents = updateStack(spidResponse, currentActivity, intent);
        // The intents are started together, with any breadcrumb intents first and the new screen
        // last. The bundle was filled during the activity class lookup in getSpidIntent.
        ActivityCompat.startActivities(
            currentActivity,
            intents.toArray(new Intent[intents.size()]),
            bundle);
        // Event
        currentActivity.onNewActivityStarted(spidResponse, intent);
        // Return
        return true;
    }

    /**
     * Uses the information from a {@link SpidResponse} to start the appropriate {@link SpidActivity}
     * for the result. The possible classes are defined in the {@link SpidApplication}'s methods
     * {@code getSpid*Class}.
     * @param spidResponse The {@link SpidResponse} with new SPID content that needs opening.
     * @param currentFragment The current {@link EIFragment}.
     * @param callingView The calling View or {@code null}.
     * @return {@code true} if the new activity was started.
     */
    public static boolean startWithSpidResponse(final SpidResponse spidResponse,
        final EIFragment currentFragment, final View callingView) {
        return startWithSpidResponse(spidResponse, currentFragment, callingView, false);
    }

    /**
     * Uses the information from a {@link SpidResponse} to start the appropriate {@link SpidActivity}
     * for the result. The possible classes are defined in the {@link SpidApplication}'s methods
     * {@code getSpid*Class}.
     * <p>Does nothing and returns {@code false} when the fragment is not attached to an activity.</p>
     * @param spidResponse The {@link SpidResponse} with new SPID content that needs opening.
     * @param currentFragment The current {@link EIFragment}.
     * @param callingView The calling View or {@code null}.
     * @param fromReloading Whether the webservice was called for reloading the current screen.
     * @return {@code true} if the new activity was started.
     */
    public static boolean startWithSpidResponse(final SpidResponse spidResponse,
        final EIFragment currentFragment, final View callingView, final boolean fromReloading) {
        // Reset timestamp for measuring performance
        SpidPerformanceWatcher.resetTimestamp(spidResponse.getUuid());

        Bundle bundle = new Bundle();
        Intent intent = getSpidIntent(spidResponse, callingView, bundle);
        // Transmit the information as to whether the fade transition animation should be used for
        // starting
        // the new activity
        intent.putExtra(USE_FADE_TRANSITION_ANIMATION, fromReloading);
        // Update stack
        ArrayList<Intent> intents =
            updateStack(spidResponse, currentFragment.getEIActivity(), intent);
        // A detached fragment has no activity to start from, so nothing is started and false is
        // returned.
        if (currentFragment != null && currentFragment.getActivity() != null) {
            ActivityCompat.startActivities(
                currentFragment.getActivity(),
                intents.toArray(new Intent[intents.size()]),
                bundle);
            // Event
            ((SpidActivity) currentFragment.getActivity()).onNewActivityStarted(spidResponse, intent);
            return true;
        }
        return false;
    }

    /**
     * Analyses the response view.
     * @param spidResponse The incoming view.
     * @param eici The application interface.
     * @return {@code true} if it is allowed to display the view.
     */
    private static boolean analyseViewAndAllowDisplay(final SpidResponse spidResponse,
        final EICommonInterface eici) {
        // Bypass check if no full SPID view
        if (spidResponse.getView() == null) {
            // Tabs content bypasses the grammar check and is always allowed to be displayed.
            Log.w("No validity checks are currently made on tabs content.");
            return true;
        }
        // Check grammar
        StringBuilder description = new StringBuilder();
        boolean checkResult = SpidDebugHelper.analyseSpidView(spidResponse.getView(), description);
        String message = description.toString();
        // Any text from the grammar check is logged and shown to the user in a dialog, whether or
        // not the check passed.
        if (message != null && message.length() > 0) {
            Log.w(message);
            eici.showDefaultInfoDialog(message);
        }
        return checkResult;
    }

    /**
     * Builds the intent for the activity displaying the SPID response.
     * @param spidResponse The response.
     * @param callingView The calling view.
     * @param argsBundle The bundle passed to the activity class lookup.
     * @return the {@link Intent}.
     */
    private static Intent getSpidIntent(final SpidResponse spidResponse, final View callingView,
        final Bundle argsBundle) {
        Intent intent;
        // The activity class lookup can fill this map, and every entry becomes an extra on the
        // intent.
        HashMap<String, Serializable> serializables = new HashMap<String, Serializable>();
        if (spidResponse.getView() != null) {
            Class activityClass = SpidApplication
                .getSpidApplication()
                .getSpidActivityClass(
                    spidResponse.getView(),
                    serializables,
                    callingView,
                    argsBundle,
                    (EIApplication.getApplication().getCurrentActivity()));
            intent = new Intent(EIApplication.getResourcesContext(), activityClass);
            // Only one of the view and tabs extras is set. onInit checks the view extra first.
            intent.putExtra(SpidActivity.SPID_VIEW_EXTRA, spidResponse.getView());
        } else {
            Class activityClass = SpidApplication
                .getSpidApplication()
                .getSpidActivityClass(
                    spidResponse.getTabs(),
                    serializables,
                    callingView,
                    argsBundle,
                    (EIApplication.getApplication().getCurrentActivity()));
            intent = new Intent(EIApplication.getResourcesContext(), activityClass);
            intent.putExtra(SpidActivity.SPID_TABS_EXTRA, spidResponse.getTabs());
        }
        // The originating link is stored so that reloadSpidWebservice can call the same webservice
        // again.
        intent.putExtra(SpidActivity.SPID_FROM_LINK_EXTRA, spidResponse.getFromLink());
        for (String extra : serializables.keySet()) {
            intent.putExtra(extra, serializables.get(extra));
        }
        return intent;
    }

    /**
     * Updates back stack.
     * @param spidResponse The response.
     * @param currentActivity The current activity.
     * @param intent The intent.
     * @return The intents to start, the passed intent last.
     */
    private static ArrayList<Intent> updateStack(final SpidResponse spidResponse,
        final EIActivity currentActivity, final Intent intent) {
        ArrayList<Intent> intents = new ArrayList<Intent>();
        SpidNavigableContent content = spidResponse.getContent();
        // A missing navigation type defaults to ADD. This changes the response content itself.
        if (null == content.getNavigationType()) {
            content.setNavigationType(SpidNavigationType.ADD);
        }
        switch (content.getNavigationType()) {
            case REPLACE:
                // Close current screen
                if (currentActivity != null) {
                    currentActivity.finish();
                } else {
                    Log.e("Previous activity should have been finished when displaying "
                        + content
                        + " but calling fragment was not attached to it anymore.");
                }
                break;
            case ROOT:
                // NEW_TASK together with CLEAR_TASK clears the existing task, so the new content
                // becomes the only screen left.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                List<Intent> breadCrumbIntents =
                    SpidApplication.getSpidApplication().onRootIntentCreated(intent,
                        content);
                // When breadcrumb intents are returned, they are started below the new screen, so
                // the new screen shows Up; the task-clearing flags then move to the first of them,
                // so that the breadcrumb screens are not cleared. Otherwise Up is turned off
                // unless the intent already sets it.
                if (null != breadCrumbIntents && !breadCrumbIntents.isEmpty()) {
                    int taskFlags = intent.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    breadCrumbIntents.get(0).addFlags(taskFlags);
                    intent.setFlags(intent.getFlags() & ~taskFlags);
                    intents.addAll(breadCrumbIntents);
                    intent.putExtra(SpidActivity.SPID_DISPLAY_HOME_AS_UP, true);
                } else if (!intent.hasExtra(SPID_DISPLAY_HOME_AS_UP)) {
                    intent.putExtra(SPID_DISPLAY_HOME_AS_UP, false);
                }
                break;
            case ADD:
            default:
                break;
        }
        // The main intent always goes last, so it ends up on top of the started stack.
        intents.add(intent);
        // Return
        return intents;
    }

    @Override
    public void onInit(final Bundle savedInstanceState) {
        super.onInit(savedInstanceState);
        // Restore serializable extra
        SpidNavigableContent spidNavigableContent = null;
        // The view extra wins when both extras are present. If neither is present, spidContent
        // keeps its current value, which may be null.
        if (getIntent().getSerializableExtra(SPID_VIEW_EXTRA) != null) {
            spidNavigableContent =
                (SpidView) getIntent().getSerializableExtra(SPID_VIEW_EXTRA);
        } else if (getIntent().getSerializableExtra(SPID_TABS_EXTRA) != null) {
            spidNavigableContent =
                (SpidTabs) getIntent().getSerializableExtra(SPID_TABS_EXTRA);
        }
        if (spidNavigableContent != null) {
            setSpidContent(spidNavigableContent);
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Configure content view with SPID View or Tabs
        if (getSpidContent() instanceof SpidView) {
            configureWithSpidView(savedInstanceState, (SpidView) getSpidContent());
        } else if (getSpidContent() instanceof SpidTabs) {
            configureWithTabs(savedInstanceState, (SpidTabs) getSpidContent());
        }

        // Configure action bar
        if (getSpidContent() != null) {
            // Up
            boolean displayHomeAsUp = getIntent().getBooleanExtra(SPID_DISPLAY_HOME_AS_UP, true);
            configureActivity(getSpidContent(), displayHomeAsUp);
        }
        // Animation
        if (getIntent().getBooleanExtra(USE_FADE_TRANSITION_ANIMATION, false)) {
            // Overriding the transition here, in onCreate, replaces the default animation used to
            // open this activity.
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics
        if (getSpidContent() instanceof SpidView) {
            SpidView spidView = (SpidView) getSpidContent();
            // Analytics are reported on every resume, not only the first time the screen is shown.
            if (spidView.getAnalytics() != null && !spidView.getAnalytics().isEmpty()) {
                SpidApplication.getSpidApplication().onAnalyticsReceived(this,
                    spidView.getAnalytics(), false);
            }
        }
    }

    /**
     * Configures activity.
     * @param spidContent The SPID content that is rendered.
     * @param displayHomeAsUp Whether the current activity displays the up icon for home functions.
     */
    protected void configureActivity(final SpidNavigableContent spidContent,
        final boolean displayHomeAsUp) {
        // Up button
        getSupportActionBar().setDisplayHomeAsUpEnabled(displayHomeAsUp);

        // spidContent must not be null here; the caller in onCreate checks this first.
        setTitle(spidContent.getTitle());
    }

    /**
     * Configures with a SPID View.
     *
     * @param savedInstanceState The instance state.
     * @param spidView The Spid View.
     */
    private void configureWithSpidView(final Bundle savedInstanceState, final SpidView spidView) {
        // After the activity is recreated from saved state, the fragment is not added again.
        if (savedInstanceState == null) {
            Bundle bundle = new Bundle();
            // Set the extra of spid view in bundle used to send arguments to fragment.
            bundle.putSerializable(SpidActivity.SPID_VIEW_EXTRA, spidView);
            // For any other view type, no fragment is added.
            switch (spidView.getType()) {
                case DETAIL:
                    addOrReplaceSingleFragment(SpidApplication.getSpidApplication()
                        .getSpidDetailFragmentTemplateClass(spidView, bundle), bundle, false);
                    break;
                case FORM:
                    addOrReplaceSingleFragment(SpidApplication.getSpidApplication()
                        .getSpidFormFragmentTemplateClass(spidView, bundle), bundle, false);
                    break;
                case LIST:
                    addOrReplaceSingleFragment(SpidApplication.getSpidApplication()
                        .getSpidListFragmentTemplateClass(spidView, bundle), bundle, false);
                    break;
                case WEB_VIEW:
                    addOrReplaceSingleFragment(SpidApplication.getSpidApplication()
                        .getSpidWebViewFragmentTemplateClass(spidView, bundle), bundle, false);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Configures with a SPID Tabs Element.
     *
     * @param savedInstanceState The instance state.
     * @param spidTabs The tabs data.
     */
    private void configureWithTabs(final Bundle savedInstanceState, final SpidTabs spidTabs) {
        if (savedInstanceState == null) {
            Bundle bundle = new Bundle();
            // Set the extra of spid tab in bundle used to send arguments to fragment.
            bundle.putSerializable(SpidActivity.SPID_TABS_EXTRA, spidTabs);
            Class tabFragmentClass =
                SpidApplication.getSpidApplication().getSpidTabFragmentTemplateClass(spidTabs,
                    bundle);
            // When the application returns no tab fragment class, no fragment is added.
            if (tabFragmentClass != null) {
                addOrReplaceSingleFragment(tabFragmentClass, bundle, false);
            }
        }
    }

    /**
     * Callback when a new {@link SpidActivity} is started.
     * @param spidResponse The {@link SpidResponse} that lead to starting the new activity.
     * @param intent The {@link Intent} that should be used for the new activity.
     */
    public void onNewActivityStarted(final SpidResponse spidResponse, final Intent intent) {
        // Log performance
        SpidPerformanceWatcher.logPerformance("start activity for view "
            + spidResponse.getContent().getTitle(), spidResponse.getUuid());
    }

    @Override
    protected boolean onHomeClicked() {
        // Pop back stack unless the content is a root
        if (getSpidContent() != null && !getSpidContent().isRoot()) {
            popToLastBackStack();
        }
        // Return
        return super.onHomeClicked();
    }

    /**
     * Reloads the current content by calling again the webservice of the originating link.
     */
    public void reloadSpidWebservice() {
        reloadWebservice =
            SpidUtils.callSpidWebService(this, (SpidLink) getIntent().getSerializableExtra(
                SPID_FROM_LINK_EXTRA), null, this, getView());
    }

    @Override
    public void onSpidServiceResponse(final SpidResponse spidResponse,
        final SpidWebServiceInterface webservice) {
        // Comparing the webservice object with the stored reload call tells a reload apart from
        // other responses, so only a reload gets the fade transition and takes this screen's place.
        startWithSpidResponse(spidResponse, this, webservice.getCallingView(), webservice == reloadWebservice);
        if (webservice == reloadWebservice) {
            finish();
        }
    }
}
