package com.ei.compatibility;

import android.content.Context;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.speech.RecognizerIntent;
import android.telephony.TelephonyManager;

import java.util.List;

/**
 * This class contains some static methods that allow to detect the capacities of the device.
 *
 */
public class DeviceCapacities {

	/**
	 * Check if the AR is supported by the device.
	 *
	 * @param pm
	 *            the Package manager that get the list of the feature.
	 */
	public static boolean isARSupported(PackageManager pm) {
		boolean isCameraSupported = false;
		boolean isGPSSupported = false;
		boolean isAccelerometerSupported = false;
		boolean isARSupported = false;

		// Recovering a list of features supported by the OS
		FeatureInfo[] featuresList = null;
		// Flags start false, so an empty list makes this method return false.
		featuresList = pm.getSystemAvailableFeatures();

		for (FeatureInfo element : featuresList) {
			if (element != null && element.name != null) {
				if (element.name.equals(PackageManager.FEATURE_CAMERA)) {
					isCameraSupported = true;
				}
				else if (element.name.equals(PackageManager.FEATURE_LOCATION_GPS)) {
					isGPSSupported = true;
				}
				else if (element.name.equals(PackageManager.FEATURE_SENSOR_COMPASS)) {
					// The flag named for the accelerometer is set from the compass feature.
					isAccelerometerSupported = true;
				}
			}
		}

		// All three features are needed; missing any one of them gives false.
		if (isCameraSupported && isGPSSupported && isAccelerometerSupported ) {
			isARSupported = true;
		}
		return isARSupported;
	}

	/**
	 * Check if the vocal recognition is supported by the device.
	 *
	 * @param pm
	 *            the Package manager that get the list of the feature.
	 */
	public static boolean isVocalRecognitionSupported(PackageManager pm) {

		boolean isSupported;
		List<ResolveInfo> vocalActivities = null;
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		// Flags 0 means no match filtering, so any activity that handles the speech intent counts
		// as support.
		vocalActivities = pm.queryIntentActivities(intent, 0);

		if (vocalActivities.size() == 0) {
			isSupported = false;
		}
		else {
			isSupported = true;
		}

		return isSupported;
	}

	/**
	 * Returns true if the Android API is equals or greater than the given one.
	 */
	public static boolean isPostOrEqualsApi(int androidApi) {
		if (Build.VERSION.SDK_INT >= androidApi) {
			return true;
		}
		return false;
	}

	/**
	 * Returns true if the Android API is strictly lower than the given one.
	 */
	public static boolean isStrictlyBeforeApi(int androidApi) {
		if (Build.VERSION.SDK_INT < androidApi) {
			return true;
		}
		return false;
	}

	/**
	 * Returns true if the Android device handles Telephony.
	 */
	public static boolean hasTelephony(final Context context) {
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// The service object exists even on a device without telephony hardware, so the feature is
		// checked too; a SIM card or network is not.
		return manager != null
				&& context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
	}

	/**
	 * @return true if the app is running on ARC Welder
	 */
	public static boolean isEmulator() {
		return isArcWelder();
	}

	/**
	 * @return true if the app is running on ARC Welder
	 */
	public static boolean isArcWelder() {
		// Both BRAND and MANUFACTURER must contain "chromium", and the match is case-sensitive.
		return Build.BRAND.contains("chromium") && Build.MANUFACTURER.contains("chromium");
	}

	public static boolean hasGooglePlayServices() {
		// Returns false on Amazon devices, matched case-insensitively, or on ARC Welder.
		return !Build.MANUFACTURER.equalsIgnoreCase("Amazon") && !isArcWelder();
	}
}
