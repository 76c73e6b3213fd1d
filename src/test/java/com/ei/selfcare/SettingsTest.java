/*
 * Runs the settings screen against the test backend. The tab helper finds each tab's view by
 * fragment class, Screens.click taps controls by their label text, and results are read back from
 * SelfcarePreferences and the confirmation dialog. The help menu item is checked through the
 * backend's recorded request and the page it opens.
 */
package com.ei.selfcare;

import android.support.v4.app.Fragment;
import android.view.View;

import com.ei.AppTestCase;
import com.ei.selfcare.configuration.SelfcarePreferences;
import com.ei.selfcare.controls.activities.SelfcareSettingsActivity;
import com.ei.selfcare.controls.fragments.settings.SelfcareIdentSettingFragment;
import com.ei.selfcare.controls.fragments.settings.SelfcareNotificationSettingFragment;
import com.ei.smm.controls.activities.SMMInvisibleMenuActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static com.ei.selfcare.Screens.click;
import static com.ei.selfcare.Screens.dialog;
import static com.ei.selfcare.Screens.nextStarted;
import static com.ei.selfcare.Screens.openNext;
import static com.ei.selfcare.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestCase {

    /** The connection and alerts tabs store their choices; the help icon opens the help page. */
    @Test
    public void settingsTabsAndHelp() {
        startBackend();
        // A stored password lets the test see it emptied once remember-password is turned off.
        SelfcarePreferences.setPasswd("azerty12");
        SelfcareSettingsActivity settings = Robolectric.buildActivity(SelfcareSettingsActivity.class).setup().get();

        View connection = tab(settings, SelfcareIdentSettingFragment.class);
        click(connection, text(R.string.selfcare_ident_stay_connected));
        click(connection, text(R.string.selfcare_settings_background_dcnx));
        click(connection, text(R.string.common_action_validate));
        // Remember-password ends up on although it was not tapped here.
        assertTrue(SelfcarePreferences.isRememberPasswd());
        assertTrue(SelfcarePreferences.isStayConnected());
        assertTrue(SelfcarePreferences.isBackgroundDcnx());
        assertEquals(text(R.string.selfcare_changes_saved), String.valueOf(dialog(settings).getMessage()));
        // Taps toggle the current state, so this one turns remember-password off; stay-connected
        // then goes off too and the password is emptied.
        click(connection, text(R.string.selfcare_ident_remember_passwd));
        click(connection, text(R.string.common_action_validate));
        assertFalse(SelfcarePreferences.isRememberPasswd());
        assertFalse(SelfcarePreferences.isStayConnected());
        assertEquals("", SelfcarePreferences.getPasswd());

        View alerts = tab(settings, SelfcareNotificationSettingFragment.class);
        // One tap on category 1 turns only that alert off, while the other two stay on.
        click(alerts, text(R.string.selfcare_settings_alerts_category_1));
        click(alerts, text(R.string.common_action_validate));
        assertFalse(SelfcarePreferences.isNotificationType1Enabled());
        assertTrue(SelfcarePreferences.isNotificationType2Enabled());
        assertTrue(SelfcarePreferences.isNotificationType3Enabled());

        shadowOf(settings).clickMenuItem(R.id.action_help);
        waitUntil(() -> nextStarted() != null);
        // Index 0 means the help request is the first one the backend recorded in this test, so
        // building the settings screen sent nothing.
        assertEquals("GET spid/help", backend.getRequests().get(0));
        assertEquals("Aide", String.valueOf(openNext(SMMInvisibleMenuActivity.class).getTitle()));
    }

    private static View tab(SelfcareSettingsActivity settings, Class<? extends Fragment> type) {
        // Every tab's fragment must already be attached, since both tabs are found without
        // switching tabs; a missing one fails with its class name rather than a null view.
        for (Fragment fragment : settings.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no tab " + type.getSimpleName());
    }
}
