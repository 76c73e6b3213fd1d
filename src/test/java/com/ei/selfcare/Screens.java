package com.ei.selfcare;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ei.AppTestCase;
import com.ei.dialogs.EIDialog;
import com.ei.dialogs.EILoadingDialog;
import com.ei.selfcare.configuration.SelfcarePreferences;
import com.ei.selfcare.controls.activities.SelfcareIdentActivity;
import com.ei.smm.controls.activities.SMMHomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the app's tests do on its screens: open the login, find views, click them as a user does, read dialogs, and
 * open the screens the app starts.
 */
public final class Screens {

    private Screens() {
    }

    /** Opens the launcher once the terms are validated and the phone-state permission is granted. */
    public static SelfcareIdentActivity openLogin() {
        // Set before the activity is built, so they hold from its first lifecycle step.
        SelfcarePreferences.validateTermsAndConditions();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        return Robolectric.buildActivity(SelfcareIdentActivity.class).setup().get();
    }

    /** Stores the credentials a login with "stay connected" keeps, so that the launcher logs in alone. */
    public static void storeStayConnected() {
        SelfcarePreferences.setLogin("0612345678");
        SelfcarePreferences.setPasswd("azerty12");
        SelfcarePreferences.setRememberPasswd(true);
        SelfcarePreferences.setStayConnected(true);
    }

    /** Logs in with kept "stay connected" credentials, as the launcher does alone, and opens the home page. */
    public static SMMHomeActivity stayConnectedToHome() {
        storeStayConnected();
        // The login activity is not kept. What is awaited is the home start that the launcher
        // makes by itself.
        openLogin();
        AppTestCase.waitUntil(() -> SMMHomeActivity.class.getName().equals(nextStarted()));
        return openNext(SMMHomeActivity.class);
    }

    public static String text(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    /** The views of the given class under root, in layout order. */
    public static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // The root itself counts. Parents come before their children, in child order.
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** The first text view showing the text, or null. */
    public static TextView withText(View root, CharSequence text) {
        for (TextView view : find(root, TextView.class)) {
            // The whole text has to match; contentEquals compares characters only, so styled text
            // still matches.
            if (text.toString().contentEquals(view.getText())) {
                return view;
            }
        }
        return null;
    }

    /** Texts of the shown text views with the given id name under root, in layout order. */
    public static List<String> texts(View root, String idName) {
        // The id is looked up by name in the app's package; an unknown name gives 0.
        int id = root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName());
        List<String> found = new ArrayList<>();
        for (TextView view : find(root, TextView.class)) {
            // isShown also needs every ancestor visible, so rows under a hidden parent are left
            // out.
            if (view.getId() == id && view.isShown()) {
                found.add(view.getText().toString());
            }
        }
        return found;
    }

    /** Clicks the text, or the nearest clickable parent of it, as a tap on it does. */
    public static void click(Activity activity, CharSequence text) {
        click(activity.getWindow().getDecorView(), text);
    }

    /** Clicks the text under root, shown or not (as in a closed drawer), or the nearest clickable parent of it. */
    public static void click(View root, CharSequence text) {
        View view = withText(root, text);
        assertNotNull("no view shows " + text, view);
        // Walks up to the first clickable ancestor. If there is none, the topmost view is clicked.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** Clicks the options-menu item with the given title, as a tap on it does. */
    public static void clickMenuItem(Activity activity, String title) {
        Menu menu = shadowOf(activity).getOptionsMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (title.equals(String.valueOf(menu.getItem(i).getTitle()))) {
                // Menu does not declare performItemAction, so it is called by reflection, with no
                // flags.
                ReflectionHelpers.callInstanceMethod(menu, "performItemAction",
                        ClassParameter.from(MenuItem.class, menu.getItem(i)), ClassParameter.from(int.class, 0));
                return;
            }
        }
        fail("no menu item " + title);
    }

    /** The dialog the activity shows, other than a loading one, or null. */
    public static EIDialog dialog(FragmentActivity activity) {
        // Idling first lets pending fragment transactions add the dialog.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Loading dialogs are skipped, so a wait for a message is not met by the spinner.
            if (fragment instanceof EIDialog && fragment.isAdded() && !(fragment instanceof EILoadingDialog)) {
                return (EIDialog) fragment;
            }
        }
        return null;
    }

    /** The texts of the dialog shown last. */
    public static List<String> latestDialogTexts() {
        List<String> found = new ArrayList<>();
        for (TextView view : find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class)) {
            found.add(view.getText().toString());
        }
        return found;
    }

    /** Takes the next activity the app started, checks its class, and runs it as the system would. */
    public static <T extends Activity> T openNext(Class<T> type) {
        // peek leaves the intent on the list; startNext then takes it off.
        assertNotNull("no activity started", nextStarted());
        assertEquals(type.getName(), nextStarted());
        return type.cast(startNext().get());
    }

    /** Waits for the app to start an activity, then creates, starts and resumes it as the system would. */
    public static Activity openNext() {
        return openNextController().get();
    }

    /** As {@link #openNext()}, giving the controller of the new activity. */
    public static ActivityController<? extends Activity> openNextController() {
        // Waits for any start; the class is not checked here.
        AppTestCase.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return startNext();
    }

    /** The class name of the next activity the app started, without taking it off the list. */
    public static String nextStarted() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** The activity class the intent starts. */
    public static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            // An unknown class fails the test rather than being skipped.
            throw new AssertionError(e);
        }
    }

    /** Takes the next activity the app started and creates, starts and resumes it. */
    private static ActivityController<? extends Activity> startNext() {
        // Taking the intent off the list means each start is opened only once.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(activityClass(intent), intent).setup();
    }
}
