package com.ei.crypto;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.ei.roottools.RootTools;
import com.ei.utils.Log;

/**
 * Static helpers that read device identifiers. getOsId feeds key derivation in KeyProvider, so its
 * value must stay stable for stored data to decrypt.
 */
public class PhoneFingerprinting {
	/**
	 * Returns the address (unique identifier) of the wifi card in this device.
	 * 
	 * @return address in the form aa:bb:cc:dd:ee:ff, returns null on error
	 */
	public static String getWifiMacAddress(Context context) {
		try {
            WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

			// Any failure, including a missing service or missing connection info, is logged and
			// yields null.
			return manager.getConnectionInfo().getMacAddress();
		} catch (Exception e){
			Log.e(e);
		}

		return null;
	}

	/**
	 * Returns the address (unique identifier) of the bluetooth card in this device if present.
	 * 
	 * @return address in the form aa:bb:cc:dd:ee:ff, returns null if there is no adapter
	 */
	public static String getBTMacAddress() {
		// Null when the device has no Bluetooth adapter.
		if(BluetoothAdapter.getDefaultAdapter() == null){
			return null;
		}

		return BluetoothAdapter.getDefaultAdapter().getAddress();
	}

	/**
	 * Returns a unique id for telephony hardware, IMEI etc.
	 * 
	 * @return null on error or a string representing an id
	 */
	public static String getTelephonyId(Context context){
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            // Any exception, such as a SecurityException when phone state permission is absent, is
            // logged and yields null.
            return telephonyManager.getDeviceId();
        }
        catch (Exception e){
            Log.e(e);
        }

		return null;
	}

	/**
	 * Returns the os id, android_id.
	 * 
	 * @return the android_id secure setting
	 */
	public static String getOsId(Context context){
        // Not wrapped in try, so a null context throws. The result can differ per app signing key
        // and resets on factory reset.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

	/**
	 * Return whether the phone is rooted or not.
	 * 
	 * @return true if rooted, false otherwise
	 */
	public static boolean isPhoneRoot() {
		return RootTools.isRootAvailable();
	}

	/**
	 * Returns the android version with most details. Example:
	 * 
	 * REL 17 4.2
	 * 
	 * @return codename, sdk level and release separated by spaces
	 */
	public static String getPhoneVersionVerbose() {
		// 32 is only the initial capacity; longer text grows the builder.
		StringBuilder result = new StringBuilder(32);
		
		result.append(Build.VERSION.CODENAME);
		result.append(" ");
		result.append(Build.VERSION.SDK_INT);
		result.append(" ");
		result.append(Build.VERSION.RELEASE);
		
		return result.toString();
	}

	/**
	 * Returns the android release version. Example:
	 * 
	 * 4.2
	 * 
	 * @return the release version
	 */
	public static String getPhoneVersion() {
		return Build.VERSION.RELEASE;				
	}
	
	/**
	 * Returns the android model and product information. Example:
	 * 
	 * samsung GT-N7100 t03g samsung
	 * 
	 * @return manufacturer, model, product and brand separated by spaces
	 */
	public static String getPhoneModelVerbose() {
		StringBuilder result = new StringBuilder(32);
		
		result.append(Build.MANUFACTURER);
		result.append(" ");
		result.append(Build.MODEL);
		result.append(" ");
		result.append(Build.PRODUCT);
		result.append(" ");
		result.append(Build.BRAND);
		
		return result.toString();
	}
	
	/**
	 * Returns the android model number. Example:
	 * 
	 * GT-N7100
	 * 
	 * @return the model
	 */
	public static String getPhoneModel() {
		return Build.MODEL;				
	}
}
