/*
 * Follows the launch path of SelfcareIdentActivity. It sends the user to the terms screen until
 * they are validated, then to the phone-state permission screen until it is granted, and only then
 * shows the login fragment; a changed SIM clears the kept credentials at launch. Each test builds
 * fresh activities with Robolectric, sets state through SelfcarePreferences, shadow permission
 * grants and shadow subscriptions, and reads the intents the screens start. answerPermission
 * replies to a permission request as the system would, and sim builds a subscription with only an
 * id.
 */
package com.ei.selfcare;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.widget.TextView;

import com.ei.AppTestCase;
import com.ei.selfcare.configuration.SelfcarePreferences;
import com.ei.selfcare.controls.activities.SelfcareIdentActivity;
import com.ei.selfcare.controls.activities.SelfcarePermissionRequestActivity;
import com.ei.selfcare.controls.activities.SelfcareTermsAndConditionsActivity;
import com.ei.selfcare.controls.fragments.SelfcareIdentFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSubscriptionManager;

import static com.ei.selfcare.Screens.click;
import static com.ei.selfcare.Screens.dialog;
import static com.ei.selfcare.Screens.nextStarted;
import static com.ei.selfcare.Screens.openNext;
import static com.ei.selfcare.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartUpTest extends AppTestCase {

    /** The launcher routes to the terms first, then to the permission screen, then shows the login. */
    @Test
    public void launcherRoutesToTermsThenPermission() {
        // Neither the terms nor the permission are in place yet, and the redirect goes to the
        // terms, so they are checked first.
        SelfcareIdentActivity first = Robolectric.buildActivity(SelfcareIdentActivity.class).setup().get();
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(SelfcareTermsAndConditionsActivity.class.getName(), next.getComponent().getClassName());

        SelfcarePreferences.validateTermsAndConditions();
        SelfcareIdentActivity second = Robolectric.buildActivity(SelfcareIdentActivity.class).setup().get();
        next = shadowOf(second).getNextStartedActivity();
        assertEquals(SelfcarePermissionRequestActivity.class.getName(), next.getComponent().getClassName());

        // Granting on the shadow application makes the permission check report it as granted for
        // later activities.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        SelfcareIdentActivity third = Robolectric.buildActivity(SelfcareIdentActivity.class).setup().get();
        assertNull(shadowOf(third).getNextStartedActivity());
        // With both conditions met, nothing is started and the login fragment is added with its
        // class name as tag.
        assertNotNull(third.getSupportFragmentManager().findFragmentByTag(SelfcareIdentFragment.class.getName()));
    }

    /** On the first run validating the terms leads to the login; later, from the login, the button goes back. */
    @Test
    public void termsFirstRunThenFromLogin() {
        Robolectric.buildActivity(SelfcareIdentActivity.class).setup();
        SelfcareTermsAndConditionsActivity terms = openNext(SelfcareTermsAndConditionsActivity.class);
        // On the first run the button reads validate; opened from the login it reads back, as
        // checked below.
        assertEquals(text(R.string.common_action_validate), ((TextView) terms.findViewById(R.id.button)).getText().toString());
        terms.findViewById(R.id.button).performClick();
        assertTrue(SelfcarePreferences.hasValidatedTermsAndConditions());
        assertTrue(terms.isFinishing());
        assertEquals(SelfcareIdentActivity.class.getName(), nextStarted());
        // Clearing the queue keeps this intent from being read by the nextStarted checks further
        // down.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        SelfcareIdentActivity login = Screens.openLogin();
        click(login, text(R.string.selfcare_ident_terms_and_conditions));
        SelfcareTermsAndConditionsActivity later = openNext(SelfcareTermsAndConditionsActivity.class);
        assertEquals(text(R.string.common_back), ((TextView) later.findViewById(R.id.button)).getText().toString());
        later.findViewById(R.id.button).performClick();
        assertTrue(later.isFinishing());
        // Nothing new is started: the terms screen just finishes and the login stays open
        // underneath.
        assertNull(nextStarted());
        assertFalse(login.isFinishing());
    }

    /** Back does not leave the permission screen, nor does a refusal; the permission granted reopens the login. */
    @Test
    public void permissionGate() {
        SelfcarePreferences.validateTermsAndConditions();
        Robolectric.buildActivity(SelfcareIdentActivity.class).setup();
        SelfcarePermissionRequestActivity gate = openNext(SelfcarePermissionRequestActivity.class);
        gate.onBackPressed();
        assertFalse(gate.isFinishing());

        // Accept starts the permission request for a result; answerPermission takes that pending
        // request and replies to it.
        gate.findViewById(R.id.button_accept).performClick();
        answerPermission(gate, PackageManager.PERMISSION_DENIED);
        // A refusal keeps the gate open, so the accept button can ask again below.
        assertFalse(gate.isFinishing());

        gate.findViewById(R.id.button_accept).performClick();
        // The grant is set on the application as well as in the reply, so the permission check and
        // the result array agree.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        answerPermission(gate, PackageManager.PERMISSION_GRANTED);
        assertTrue(gate.isFinishing());
        openNext(SelfcareIdentActivity.class);
    }

    /** Another SIM clears the kept credentials and auto-login, and says so; nothing is sent. */
    @Test
    public void simChangeClearsCredentials() {
        startBackend();
        ShadowSubscriptionManager subscriptions = shadowOf(RuntimeEnvironment.getApplication().getSystemService(SubscriptionManager.class));
        // The credentials are stored while subscription 1 is active, and the relaunch below sees
        // subscription 2.
        subscriptions.setActiveSubscriptionInfos(sim(1));
        Screens.openLogin();
        Screens.storeStayConnected();

        subscriptions.setActiveSubscriptionInfos(sim(2));
        SelfcareIdentActivity login = Robolectric.buildActivity(SelfcareIdentActivity.class).setup().get();
        assertEquals(text(R.string.selfcare_ident_sim_changed), String.valueOf(dialog(login).getMessage()));
        assertEquals("", SelfcarePreferences.getLogin());
        assertEquals("", SelfcarePreferences.getPasswd());
        assertFalse(SelfcarePreferences.isRememberPasswd());
        assertFalse(SelfcarePreferences.isStayConnected());
        // No request at all shows that the clearing happens at launch, before any automatic login
        // is tried.
        assertTrue(backend.getRequests().isEmpty());
    }

    /** Answers the phone-state permission request the screen made, as the system's permission screen does. */
    private static void answerPermission(Activity activity, int result) {
        // The two extras use the keys under which the platform returns the requested permission
        // names and their results; the arrays match by index.
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[] {Manifest.permission.READ_PHONE_STATE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {result}));
    }

    private static SubscriptionInfo sim(int id) {
        // Only the id is set; two different ids are enough to make the active SIM differ.
        return ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder().setId(id).buildSubscriptionInfo();
    }
}
