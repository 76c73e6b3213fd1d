package com.ei.roottools;

import java.io.File;

/**
 * Tools about the root access of the device.
 */
public class RootTools {

    /** directories of the Android system where a su binary may be installed */
    private static final String[] BINARY_PATHS = new String[]{"/sbin/", "/system/bin/",
            "/system/xbin/", "/system/sbin/", "/vendor/bin/", "/su/bin/", "/magisk/.core/bin/",
            "/data/local/xbin/", "/data/local/bin/", "/data/local/", "/system/sd/xbin/",
            "/system/bin/failsafe/"};

    /**
     * @return true if a su binary is installed, i.e. root access is available
     */
    public static boolean isRootAvailable() {
        return findBinary("su");
    }

    /**
     * @param binaryName the name of the binary to look for
     * @return true if the binary exists in one of the Android binary directories
     */
    private static boolean findBinary(String binaryName) {
        // Paths are tried in array order, and the search stops at the first one that exists. A
        // file that exists but cannot be run still counts.
        for (String path : BINARY_PATHS) {
            // Each path already ends with a slash, so plain concatenation gives, for example,
            // /system/xbin/su.
            if (new File(path + binaryName).exists()) {
                return true;
            }
        }
        return false;
    }
}
