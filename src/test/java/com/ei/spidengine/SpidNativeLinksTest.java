/*
 * Checks that links on server-driven pages become the matching Android intents, reading each
 * started intent from the tapped activity's Robolectric shadow and comparing its action, data URI
 * or target class. The first test logs in, taps the dial, mail and web links of the help page in
 * turn, then disconnects from the home menu and checks the authenticated flag on each side of that
 * tap. The second starts from the login screen without logging in and cancels the
 * forgotten-password form.
 */
package com.ei.spidengine;

import android.app.Activity;
import android.content.Intent;

import com.ei.selfcare.LoggedInTestCase;
import com.ei.selfcare.Screens;
import com.ei.selfcare.configuration.SelfcarePreferences;
import com.ei.selfcare.controls.activities.SelfcareIdentActivity;

import org.junit.Test;

import static com.ei.selfcare.Screens.click;
import static com.ei.selfcare.Screens.clickMenuItem;
import static com.ei.selfcare.Screens.openNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Native links of the server pages (settings is in SpidNavigationTest's menu link). */
public class SpidNativeLinksTest extends LoggedInTestCase {

    /** tel, mailto and browser links fire the phone's intents; disconnect ends the session and goes back to login. */
    @Test
    public void phoneMailBrowserAndDisconnectLinks() throws Exception {
        Activity home = loginToHome("0612345678", "azerty12");
        click(home, "Aide");
        Activity help = openNext();

        click(help, "Appeler le 3900");
        // getNextStartedActivity removes the intent from the shadow's queue, so each tap is
        // checked against its own intent rather than an earlier one.
        Intent dial = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:3900", dial.getDataString());
        click(help, "Écrire à assistance@example.org");
        Intent mail = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:assistance@example.org", mail.getDataString());
        click(help, "Aide en ligne");
        Intent browser = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example.org/aide", browser.getDataString());

        // Checked before the menu tap so that the false value afterwards shows the disconnect link
        // itself ended the session.
        assertTrue(SelfcarePreferences.getInstance().isAuthenticated());
        clickMenuItem(home, "Se déconnecter");
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(SelfcareIdentActivity.class.getName(), login.getComponent().getClassName());
        assertFalse(SelfcarePreferences.getInstance().isAuthenticated());
    }

    /** The identification link of the forgotten-password form goes back to the login screen. */
    @Test
    public void identificationLinkGoesBackToLogin() {
        startBackend();
        Activity ident = Screens.openLogin();
        click(ident, "Mot de passe oublié ?");
        Activity form = openNext();
        click(form, "Annuler");
        Intent login = shadowOf(form).getNextStartedActivity();
        assertEquals(SelfcareIdentActivity.class.getName(), login.getComponent().getClassName());
        // Masking keeps any other flags on the intent from failing the check; only CLEAR_TOP has
        // to be set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }
}
