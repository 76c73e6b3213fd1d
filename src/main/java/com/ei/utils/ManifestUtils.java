package com.ei.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Reads the application information declared in the manifest.
 */
public class ManifestUtils {

    /**
     * @param context a context of the application
     * @return the versionName of the application, or null if it cannot be read
     */
    public static String getVersionName(Context context) {
        try {
            // The application's own package is looked up, and flag 0 asks for no extra package
            // information.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(e);
            return null;
        }
    }
}
