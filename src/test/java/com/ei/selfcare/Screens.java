package com.ei.selfcare;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ei.dialogs.EIDialog;
import com.ei.selfcare.configuration.SelfcarePreferences;
import com.ei.selfcare.controls.activities.SelfcareIdentActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the app's tests do on its screens: find views, click them as a user does, read dialogs.
 */
final class Screens {

    private Screens() {
    }

    /** Opens the launcher once the terms are validated and the phone-state permission is granted. */
    static SelfcareIdentActivity openLogin() {
        SelfcarePreferences.validateTermsAndConditions();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        return Robolectric.buildActivity(SelfcareIdentActivity.class).setup().get();
    }

    static String text(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    /** The views of the given class under root, in layout order. */
    static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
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
    static TextView withText(View root, CharSequence text) {
        for (TextView view : find(root, TextView.class)) {
            if (text.toString().contentEquals(view.getText())) {
                return view;
            }
        }
        return null;
    }

    /** Stores the credentials a login with "stay connected" keeps, so that the launcher logs in alone. */
    static void storeStayConnected() {
        SelfcarePreferences.setLogin("0612345678");
        SelfcarePreferences.setPasswd("azerty12");
        SelfcarePreferences.setRememberPasswd(true);
        SelfcarePreferences.setStayConnected(true);
    }

    /** Clicks the text, or the nearest clickable parent of it, as a tap on it does. */
    static void click(Activity activity, CharSequence text) {
        click(activity.getWindow().getDecorView(), text);
    }

    /** Clicks the text shown under root, or the nearest clickable parent of it. */
    static void click(View root, CharSequence text) {
        View view = withText(root, text);
        assertNotNull("no view shows " + text, view);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The dialog the activity shows, other than a loading one, or null. */
    static EIDialog dialog(FragmentActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof EIDialog && fragment.isAdded()
                    && !(fragment instanceof com.ei.dialogs.EILoadingDialog)) {
                return (EIDialog) fragment;
            }
        }
        return null;
    }

    /** Takes the next activity the app started, checks its class, and runs it as the system would. */
    static <T extends Activity> T openNext(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The class name of the next activity the app started, without taking it off the list. */
    static String nextStarted() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }
}
