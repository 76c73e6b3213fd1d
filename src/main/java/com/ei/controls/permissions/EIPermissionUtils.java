package com.ei.controls.permissions;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.ei.EIApplication;
import com.ei.controls.activities.EIActivity;
import com.ei.preferences.EIPreferences;
import com.ei.utils.Log;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class EIPermissionUtils {

	/******************************************************************************************************/
	/**
	 * Get the list of the non-granted {@link EIPermission}s of the next activity according to the {@link Intent} and some condition
	 * @param context the context in which the permissions are checked
	 * @param intent the intent of the new activity
	 * @return all the non-granted permissions for the activity of the given intent
	 */
	public static ArrayList<EIPermission> checkPermissionsFromIntent(Context context, Intent intent) {
		ArrayList<EIPermission> permissionsList = null;
		try {
			Class<?> clazz = Class.forName(intent.resolveActivity(context.getPackageManager()).getClassName());
			if (EIActivity.class.isAssignableFrom(clazz)) {
				// Calls a static no-argument getPermissions on the target class, found by
				// reflection.
				Method m = clazz.getMethod("getPermissions");
				permissionsList = (ArrayList<EIPermission>) m.invoke(null);
				permissionsList = checkPermissions(context, permissionsList);
			}
		}
		catch (NullPointerException | ClassNotFoundException | InvocationTargetException | IllegalAccessException | NoSuchMethodException e) {
			Log.w("An exception occured while trying to fetch required permissions from Intent. Assume no permissions are needed.");
			Log.w(e);
		}
		return permissionsList;
	}

	/**
	 * Return all the permissions that are not accepted by the user
	 * @param context The context in which the permission is tested
	 * @return every permission that is not accepted by the user
	 */
	public static ArrayList<EIPermission> checkPermissions(Context context, Collection<EIPermission> permissionsList) {
		return checkPermissions(context, permissionsList, true);
	}

	/**
	 * Return all the non-granted permissions that can still be asked
	 * @param context The context in which the permission is tested
	 * @param permissionsList The list of the permissions to test
	 * @param checkIfAlreadyAsked Whether or not return the permissions we have already asked to the user
	 * @return every permission that need to be checked
	 */
	public static ArrayList<EIPermission> checkPermissions(Context context, Collection<EIPermission> permissionsList, boolean checkIfAlreadyAsked) {
		if (permissionsList != null && !permissionsList.isEmpty()) {
			ArrayList<EIPermission> notGrantedPermissionsList = new ArrayList<>(permissionsList.size());
			EIPreferences prefs = null;
			try {
				// Without a current activity, nothing is read from or written to preferences, and
				// every optional permission counts as never asked.
				prefs = EIApplication.getApplication().getCurrentActivity().getPreferences();
			}
			catch (Exception e) {
				Log.w("Exception while fetching preferences ; we will assume that no permissions have already been asked");
			}
			Set<String> alreadyAskedPermissionList = null;
			if (prefs != null) {
				alreadyAskedPermissionList = prefs
						.retrieveObject(EIPermission.ALREADY_ASKED_PERMISSION, TypeToken.get(HashSet.class), new HashSet<String>());
			}
			else {
				alreadyAskedPermissionList = new HashSet<>();
			}
			int status;
			for (EIPermission permission : permissionsList) {
				status = PackageManager.PERMISSION_GRANTED;
//				If any of the permission is denied, the entire permission groups will be denied. Otherwise, all will be granted
				for (String permissionName : permission.getPermissions()) {
					status = ContextCompat.checkSelfPermission(context, permissionName);
					if (status == PackageManager.PERMISSION_DENIED) {
						break;
					}
				}
				// A denied permission is reported unless filtering is on, it is optional and it
				// was already asked. Mandatory ones are reported every time.
				if (status == PackageManager.PERMISSION_DENIED
						&& (!checkIfAlreadyAsked || permission.getPermissionRequiredType() != EIPermission.OPTIONNAL || !alreadyAskedPermissionList
								.contains(permission.getPermissionName()))) {
					notGrantedPermissionsList.add(permission);
				}
				else if (status == PackageManager.PERMISSION_GRANTED) {
					// A granted permission leaves the asked set, so if it is revoked later an
					// optional one can be asked again.
					alreadyAskedPermissionList.remove(permission.getPermissionName());
				}
			}
			if (prefs != null) {
				// Saved even when nothing changed, since granted entries may have been removed.
				prefs.storeObject(EIPermission.ALREADY_ASKED_PERMISSION, alreadyAskedPermissionList);
			}
			return notGrantedPermissionsList;
		}
		return null;
	}

	public static boolean hasExplicitPermission(Collection<EIPermission> permissionToAsk) {
		if (permissionToAsk != null && !permissionToAsk.isEmpty()) {
			for (EIPermission permission : permissionToAsk) {
				if (permission.getPermissionLaunchType() == EIPermission.EXPLICIT) {
					return true;
				}
			}
		}
		return false;
	}

	public static boolean hasMandatoryPermission(Collection<EIPermission> permissionToAsk) {
		if (permissionToAsk != null && !permissionToAsk.isEmpty()) {
			for (EIPermission permission : permissionToAsk) {
				if (permission.getPermissionRequiredType() == EIPermission.MANDATORY) {
					return true;
				}
			}
		}
		return false;
	}

	public static boolean hasOptionalPermission(Collection<EIPermission> permissionToAsk) {
		if (permissionToAsk != null && !permissionToAsk.isEmpty()) {
			for (EIPermission permission : permissionToAsk) {
				if (permission.getPermissionRequiredType() == EIPermission.OPTIONNAL) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Records the names so that checkPermissions skips these optional permissions next time; prefs
	 * must not be null.
	 */
	public static void setPermissionViewed(final EIPreferences prefs, final Collection<EIPermission> permissions) {
		if (permissions != null && !permissions.isEmpty()) {
			Set<String> alreadyAskedPermission = prefs
					.retrieveObject(EIPermission.ALREADY_ASKED_PERMISSION, TypeToken.get(HashSet.class), new HashSet<String>());
			for (EIPermission permission : permissions) {
				alreadyAskedPermission.add(permission.getPermissionName());
			}
			prefs.storeObject(EIPermission.ALREADY_ASKED_PERMISSION, alreadyAskedPermission);
		}
	}

	/**
	 * Checks the permissions the package requests in its manifest, not the ones granted at
	 * runtime.
	 */
	public static boolean hasPermissionInManifest(Context context, String permission) {
		final String packageName = context.getPackageName();
		try {
			final PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
			final String[] declaredPermissions = packageInfo.requestedPermissions;
			if (declaredPermissions != null && declaredPermissions.length > 0) {
				for (String p : declaredPermissions) {
					if (p.equals(permission)) {
						return true;
					}
				}
			}
		}
		catch (PackageManager.NameNotFoundException e) {
			Log.e(e);
		}
		return false;
	}
}
