/*
 * Drives the permission fragment through a real activity: showPermissionScreen adds the fragment
 * with the original intent and its permission list, the shadow activity records the system
 * permission request, and answer sends back the grant state the shadow application holds. After
 * the answer the test checks whether the screen finishes, its result code and which screens it
 * started. It also reads which permissions EIPermissionUtils would still ask for, given grants and
 * the preferences of the screen.
 */
package com.ei.controls.fragments.templates;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ei.AppTestCase;
import com.ei.controls.permissions.EIPermission;
import com.ei.controls.permissions.EIPermissionUtils;
import com.ei.selfcare.controls.activities.SelfcareIdentActivity;
import com.ei.smm.controls.activities.SMMInvisibleMenuActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EIPermissionFragmentTest extends AppTestCase {

    /** A permission screen as a caller of the framework writes one; its explanation view has no button here. */
    public static class PermissionFragment extends EIPermissionFragment {

        /**
         * Set by fillView, so the test can tell that the explanation view was filled.
         */
        boolean explained;

        @Override
        protected int getLayoutId() {
            // A stock platform layout is enough, since fillView only records the call.
            return android.R.layout.simple_list_item_1;
        }

        @Override
        protected void fillView(View view, Collection<EIPermission> permissions) {
            explained = true;
        }
    }

    /**
     * The mandatory and optional permissions are asked together; with the mandatory one granted and the
     * optional one refused the original intent starts; a refused mandatory permission (asked after its
     * explanation) closes the screen without it.
     */
    @Test
    public void grantedMandatoryPermissionLeadsToOriginalIntent() throws Exception {
        Intent original = new Intent(Intent.ACTION_VIEW).setClassName("com.ei.selfcare", SelfcareIdentActivity.class.getName());
        // Mandatory and implicit: asked for at once, without the explanation view.
        EIPermission camera = new EIPermission("camera", EIPermission.MANDATORY, EIPermission.IMPLICIT, null,
                new String[] {Manifest.permission.CAMERA}, null);
        EIPermission location = new EIPermission("location", EIPermission.OPTIONNAL, EIPermission.IMPLICIT, null,
                new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, null);
        SMMInvisibleMenuActivity screen = showPermissionScreen(original, camera, location);
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(new HashSet<>(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION)),
                new HashSet<>(Arrays.asList(request.requestedPermissions)));
        // Only camera is granted; location stays refused.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        answer(screen, request);
        assertTrue(screen.isFinishing());
        // The granted mandatory permission is enough for RESULT_OK and the original intent, even
        // though the optional one was refused.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(Arrays.asList(SelfcareIdentActivity.class.getName()), startedScreens(screen));
        // The refused optional permission, once asked, is not asked again; a refused mandatory one always is.
        assertTrue(EIPermissionUtils.checkPermissions(screen, Arrays.asList(camera, location)).isEmpty());
        // Explicit: the fragment fills its explanation view first and asks the system only once
        // permissionsValidated is called.
        EIPermission contacts = new EIPermission("contacts", EIPermission.MANDATORY, EIPermission.EXPLICIT, null,
                new String[] {Manifest.permission.READ_CONTACTS}, null);
        // Marks contacts as already shown in the preferences, which does not keep a refused
        // mandatory permission off the list.
        EIPermissionUtils.setPermissionViewed(screen.getPreferences(), Arrays.asList(contacts));
        assertEquals(Arrays.asList(contacts), EIPermissionUtils.checkPermissions(screen, Arrays.asList(location, contacts)));

        screen = showPermissionScreen(original, contacts);
        PermissionFragment fragment = (PermissionFragment) screen.getSupportFragmentManager().findFragmentById(com.ei.R.id.fragment_holder);
        assertTrue(fragment.explained);
        // No system request yet, because the explicit permission waits for its explanation to be
        // validated.
        assertNull(shadowOf(screen).getLastRequestedPermission());
        fragment.permissionsValidated();
        // Contacts was never granted, so the answer is a refusal.
        answer(screen, shadowOf(screen).getLastRequestedPermission());
        assertTrue(screen.isFinishing());
        // The screen finishes without starting the original intent.
        assertTrue(startedScreens(screen).isEmpty());
    }

    private static SMMInvisibleMenuActivity showPermissionScreen(Intent original, EIPermission... permissions) {
        // setup takes the activity through create, start and resume.
        SMMInvisibleMenuActivity activity = Robolectric.buildActivity(SMMInvisibleMenuActivity.class).setup().get();
        activity.addOrReplaceSingleFragment(PermissionFragment.class,
                EIPermissionFragment.newBundle(original, null, new ArrayList<>(Arrays.asList(permissions))), false);
        // Idling commits the fragment transaction and lets the fragment ask or explain before the
        // caller checks it.
        shadowOf(activity.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        return activity;
    }

    /** The screens started by the activity, without the system's permission dialog. */
    private static List<String> startedScreens(Activity activity) {
        List<String> screens = new ArrayList<>();
        // Each getNextStartedActivity call removes the intent it returns, so the loop drains the
        // queue and ends at null.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null) {
                screens.add(intent.getComponent().getClassName());
            }
        }
        return screens;
    }

    /** The system's answer: each permission as the device now holds it. */
    private static void answer(Activity activity, ShadowActivity.PermissionsRequest request) {
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            // checkSelfPermission reports a grant only for permissions granted on the shadow
            // application, so the answer mirrors those grants.
            results[i] = activity.checkSelfPermission(request.requestedPermissions[i]);
        }
        // Passes back the request's own code, so the fragment receives the result of the request
        // it made.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }
}
