/*
 * Checks that DeviceCapacities.hasTelephony follows the package manager's telephony feature flag,
 * run under Robolectric with a plain Application.
 */
package com.ei.compatibility;

import android.app.Application;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DeviceCapacitiesTest {

    /** A phone has telephony; a tablet without telephony hardware has not. */
    @Test
    public void telephonyOnlyWithItsHardware() {
        Application application = RuntimeEnvironment.getApplication();
        // The shadow package manager switches the feature without any device, and the same
        // application is reused, so the flag is the only thing that changes between the two
        // asserts.
        shadowOf(application.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        assertTrue(DeviceCapacities.hasTelephony(application));
        shadowOf(application.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
        assertFalse(DeviceCapacities.hasTelephony(application));
    }
}
