package com.ei.selfcare;

import android.Manifest;
import android.content.Intent;

import com.ei.AppTestCase;
import com.ei.selfcare.configuration.SelfcarePreferences;
import com.ei.selfcare.controls.activities.SelfcareIdentActivity;
import com.ei.selfcare.controls.activities.SelfcarePermissionRequestActivity;
import com.ei.selfcare.controls.activities.SelfcareTermsAndConditionsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class StartUpTest extends AppTestCase {

    /** A1: the launcher routes to the terms first, then to the permission screen. */
    @Test
    public void launcherRoutesToTermsThenPermission() {
        SelfcareIdentActivity first = Robolectric.buildActivity(SelfcareIdentActivity.class).setup().get();
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(SelfcareTermsAndConditionsActivity.class.getName(), next.getComponent().getClassName());

        SelfcarePreferences.validateTermsAndConditions();
        SelfcareIdentActivity second = Robolectric.buildActivity(SelfcareIdentActivity.class).setup().get();
        next = shadowOf(second).getNextStartedActivity();
        assertEquals(SelfcarePermissionRequestActivity.class.getName(), next.getComponent().getClassName());
    }
}
