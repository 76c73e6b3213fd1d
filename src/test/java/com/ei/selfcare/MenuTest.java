/*
 * Logs in with kept "stay connected" credentials, then checks the drawer's user details and clicks
 * three of its entries in turn. Between clicks the started-activity list is cleared, so
 * nextStarted reports only what the latest entry started. The home entry needs a backend reply, so
 * it waits; the settings and terms entries are checked without waiting.
 */
package com.ei.selfcare;

import android.view.View;

import com.ei.AppTestCase;
import com.ei.selfcare.controls.activities.SelfcareSettingsActivity;
import com.ei.selfcare.controls.activities.SelfcareTermsAndConditionsActivity;
import com.ei.smm.controls.activities.SMMHomeActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static com.ei.selfcare.Screens.click;
import static com.ei.selfcare.Screens.nextStarted;
import static com.ei.selfcare.Screens.text;
import static com.ei.selfcare.Screens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class MenuTest extends AppTestCase {

    /** The drawer shows the user's name and login; its entries open a server page, a native screen, the terms. */
    @Test
    public void burgerMenuWithUser() {
        startBackend();
        SMMHomeActivity home = Screens.stayConnectedToHome();
        View drawer = home.findViewById(R.id.sliding_fragment_holder);
        // The name comes from the user info loaded at login, the number from the stored login.
        assertNotNull(withText(drawer, "Jean Dupont"));
        assertNotNull(withText(drawer, "0612345678"));

        // Screens.click finds text whether shown or not, so the entries can be clicked without
        // opening the drawer.
        click(drawer, text(R.string.menu_home));
        waitUntil(() -> nextStarted() != null);
        // The home entry reloads the home page from the backend rather than reusing the open one.
        assertEquals("GET spid/home", backend.getRequests().get(backend.getRequests().size() - 1));
        assertEquals(SMMHomeActivity.class.getName(), nextStarted());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        // Settings is a native screen: no request is expected and it starts without waiting.
        click(drawer, text(R.string.menu_settings));
        assertEquals(SelfcareSettingsActivity.class.getName(), nextStarted());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        click(drawer, text(R.string.terms_and_condition_title));
        assertEquals(SelfcareTermsAndConditionsActivity.class.getName(), nextStarted());
    }
}
