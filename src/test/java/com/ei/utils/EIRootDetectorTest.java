package com.ei.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.ei.AppTestCase;
import com.ei.crypto.PhoneFingerprinting;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class EIRootDetectorTest extends AppTestCase {

    /** Nothing is found on a clean device; an installed root manager is. */
    @Test
    public void rootFoundOnlyWithRootManager() {
        // The detector looks at the host's file system: when the tests run as root, the host's "/"
        // is writable, and that is all it finds.
        String host = new File("/").canWrite() ? "folder / is writable" : null;
        assertEquals(host, EIRootDetector.detectRoot());
        // isPhoneRoot stays false here even when detectRoot reports a writable "/".
        assertFalse(PhoneFingerprinting.isPhoneRoot());

        // The expected text holds even when "/" is writable, so a found package is reported in
        // place of the writable folder.
        PackageInfo superUser = new PackageInfo();
        superUser.packageName = "eu.chainfire.supersu";
        superUser.applicationInfo = new ApplicationInfo();
        superUser.applicationInfo.packageName = superUser.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(superUser);
        assertEquals("found package: eu.chainfire.supersu", EIRootDetector.detectRoot());
    }
}
