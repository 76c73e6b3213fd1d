/*
 * Drives the end of a session through the logged-in home screen. Each test starts the test
 * backend, reaches home with Screens.stayConnectedToHome, ends the session one way, and then calls
 * assertBackToLoginWithoutAutoLogin. That shared check expects the next started screen to carry
 * the after-disconnect flag, and expects the login screen it opens to send no request, so the
 * stay-connected state must not log the user back in. Time moves only through ShadowSystemClock,
 * and asynchronous results are awaited with waitUntil.
 */
package com.ei.selfcare;

import android.content.Intent;

import com.ei.AppTestCase;
import com.ei.controls.activities.EIActivity;
import com.ei.selfcare.configuration.SelfcarePreferences;
import com.ei.selfcare.controls.activities.SelfcareIdentActivity;
import com.ei.selfcare.controls.application.SelfcareApplication;
import com.ei.smm.controls.activities.SMMHomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import static com.ei.selfcare.Screens.click;
import static com.ei.selfcare.Screens.dialog;
import static com.ei.selfcare.Screens.nextStarted;
import static com.ei.selfcare.Screens.openNext;
import static com.ei.selfcare.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The session code reads the clock, so it runs on Robolectric's clock, which the tests move. */
@Config(instrumentedPackages = "com.ei.preferences")
public class SessionTest extends AppTestCase {

    /** The server's expiry shows its message, and the next touch goes back to login. */
    @Test
    public void serverExpiryBackToLogin() {
        startBackend();
        SMMHomeActivity home = Screens.stayConnectedToHome();
        // Sessions end on the backend only, so the app can learn of it only from the reply to a
        // later request, which the menu tap below causes.
        backend.expireSessions();
        click(home.findViewById(R.id.sliding_fragment_holder), text(R.string.menu_home));
        // The reply and its dialog arrive asynchronously after the click, so the test polls
        // instead of asserting at once.
        waitUntil(() -> dialog(home) != null);
        assertEquals(text(R.string.common_session_timeout), String.valueOf(dialog(home).getMessage()));

        home.onUserInteraction();
        assertBackToLoginWithoutAutoLogin();
    }

    /** The local session ends after 10 minutes, is not extended after that, and a touch then goes back to login. */
    @Test
    public void localExpiryBackToLogin() throws Exception {
        startBackend();
        SMMHomeActivity home = Screens.stayConnectedToHome();
        assertTrue(SelfcarePreferences.getInstance().isAuthenticated());

        // 9 minutes plus 1 minute 1 second makes 10 minutes 1 second since login, just past the
        // limit. The touch at 9 minutes must not move the deadline; otherwise only 1 minute 1
        // second would have passed since it, and the check below would fail.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(9));
        home.onUserInteraction();
        assertTrue(SelfcarePreferences.getInstance().isAuthenticated());
        assertEquals(null, nextStarted());
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1).plusSeconds(1));
        assertFalse(SelfcarePreferences.getInstance().isAuthenticated());
        // A timer refresh after expiry must leave the session ended.
        SelfcarePreferences.getInstance().updateSessionTimer();
        assertFalse(SelfcarePreferences.getInstance().isAuthenticated());
        home.onUserInteraction();
        assertBackToLoginWithoutAutoLogin();
    }

    /** The menu's disconnect, and a return from the background when asked for, end the session. */
    @Test
    public void disconnectAndBackgroundDisconnect() throws Exception {
        startBackend();
        SMMHomeActivity home = Screens.stayConnectedToHome();
        click(home.findViewById(R.id.sliding_fragment_holder), text(R.string.menu_disconnect));
        assertFalse(SelfcarePreferences.getInstance().isAuthenticated());
        assertBackToLoginWithoutAutoLogin();

        SelfcarePreferences.setBackgroundDcnx(true);
        // The second controller is built from the intent of a freshly logged-in home screen, now
        // with the background option on.
        Intent loggedIn = Screens.stayConnectedToHome().getIntent();
        ActivityController<SMMHomeActivity> again = Robolectric.buildActivity(SMMHomeActivity.class, loggedIn).setup();
        // Pausing and stopping sends the app to the background, and the application notes this
        // asynchronously, hence the wait below.
        again.pause().stop();
        SelfcareApplication application = (SelfcareApplication) RuntimeEnvironment.getApplication();
        waitUntil(application::isHasBeenInBackground);
        // Coming back to the foreground with the option on finishes this home screen and starts
        // the login.
        again.start().resume();
        assertTrue(again.get().isFinishing());
        assertBackToLoginWithoutAutoLogin();
    }

    private void assertBackToLoginWithoutAutoLogin() {
        // Peeking leaves the intent queued, so openNext can still open the login screen from it
        // afterwards.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertTrue(intent.getBooleanExtra(EIActivity.EXTRA_STARTED_AFTER_DISCONNECT, false));
        // Requests are counted before the login screen opens and again after the main looper has
        // run its pending work, so any automatic login attempt would raise the count.
        int sent = backend.getRequests().size();
        SelfcareIdentActivity login = openNext(SelfcareIdentActivity.class);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(sent, backend.getRequests().size());
        assertFalse(login.isFinishing());
    }
}
