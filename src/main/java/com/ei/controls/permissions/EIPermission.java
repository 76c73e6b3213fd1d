/*
 * Describes one permission as the app presents it: a display name, whether it is mandatory or
 * optional, whether it is asked implicitly or explicitly, a platform permission group, the Android
 * permission strings it covers, and free-form metadata. It is Serializable so it can travel in
 * intents and bundles. The group's label, description and icon are looked up through the
 * PackageManager; when the group is unknown the error is logged and null is returned. The string
 * constants are keys shared with the permission helpers, such as the preferences key under which
 * already-asked permission names are kept.
 */
package com.ei.controls.permissions;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntDef;

import com.ei.utils.Log;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;

public class EIPermission implements Serializable {
	/**
	 * Source-retained IntDef annotations let lint check the ints passed where they are used; they
	 * do not exist at runtime.
	 */
	@Retention(RetentionPolicy.SOURCE)
	@IntDef({ MANDATORY, OPTIONNAL })
	public @interface EIPermissionRequiredType {

	}

	@Retention(RetentionPolicy.SOURCE)
	@IntDef({ IMPLICIT, EXPLICIT })
	public @interface EIPermissionLaunchType {

	}

	/**
	 * These values overlap with MANDATORY and OPTIONNAL, so a bare int cannot tell which kind of
	 * type it is.
	 */
	public static final int IMPLICIT = 1;
	public static final int EXPLICIT = 2;

	//Permission must be accepted
	public static final int MANDATORY = 1;
	public static final String ALREADY_ASKED_PERMISSION = "com.ei.controls.permissions.EIPermission.ALREADY_ASKED_PERMISSION";
	//Permission may be declined
	public static final int OPTIONNAL = 2;

	public static final String ORIGINAL_INTENT = "com.ei.controls.permissions.EIPermission.ORIGINAL_INTENT";

	public static final String ORIGINAL_OPTIONS = "com.ei.controls.permissions.EIPermission.ORIGINAL_OPTIONS";
	public static final String NEEDED_PERMISSION = "com.ei.controls.permissions.EIPermission.NEEDED_PERMISSION";
	private final String permissionName;
	@EIPermissionRequiredType
	private final int permissionRequiredType;
	@EIPermissionLaunchType
	private final int permissionLaunchType;
	private final String permissionGroup;
	/**
	 * Any Serializable value, so the whole object stays serializable; getMetaData hands it back as
	 * a plain Object.
	 */
	private final Serializable metaData;
	private final ArrayList<String> permissions;

	public EIPermission(String permissionName, int permissionRequiredType, int permissionLaunchType, String permissionGroup,
			ArrayList<String> permissions, Serializable metaData) {
		this.permissionName = permissionName;
		this.permissionRequiredType = permissionRequiredType;
		this.permissionLaunchType = permissionLaunchType;
		this.metaData = metaData;
		this.permissionGroup = permissionGroup;
		// The caller's list is kept as is, and getPermissions returns this same list.
		this.permissions = permissions;
	}

	public EIPermission(String permissionName, int permissionRequiredType, int permissionLaunchType, String permissionGroup,
			String[] permissions, Serializable metaData) {
		this.permissionName = permissionName;
		this.permissionRequiredType = permissionRequiredType;
		this.permissionLaunchType = permissionLaunchType;
		this.metaData = metaData;
		this.permissionGroup = permissionGroup;
		// The array is copied into a new ArrayList, so the list can grow independently of the
		// array.
		this.permissions = new ArrayList<>(Arrays.asList(permissions));
	}

	public String getPermissionName() {
		return permissionName;
	}

	public int getPermissionLaunchType() {
		return permissionLaunchType;
	}

	public ArrayList<String> getPermissions() {
		return permissions;
	}

	@Override
	public String toString() {
		return "EIPermission: " + getPermissionName();
	}

	public CharSequence getPermissionGroupLabel(PackageManager packageManager) {
		CharSequence res = null;
		try {
			// An unknown group name throws NameNotFoundException, which leaves res null.
			res = packageManager.getPermissionGroupInfo(permissionGroup, 0).loadLabel(packageManager);
		}
		catch (PackageManager.NameNotFoundException e) {
			Log.e(e);
		}
		return res;
	}

	public CharSequence getPermissionGroupDescription(PackageManager packageManager) {
		CharSequence res = null;
		try {
			res = packageManager.getPermissionGroupInfo(permissionGroup, 0).loadDescription(packageManager);
		}
		catch (PackageManager.NameNotFoundException e) {
			Log.e(e);
		}
		return res;
	}

	public Drawable getPermissionIcon(PackageManager packageManager) {
		Drawable res = null;
		try {
			res = packageManager.getPermissionGroupInfo(permissionGroup, 0).loadIcon(packageManager);
		}
		catch (PackageManager.NameNotFoundException e) {
			Log.e(e);
		}
		return res;
	}

	public Object getMetaData() {
		return metaData;
	}

	public int getPermissionRequiredType() {
		return permissionRequiredType;
	}

	public String getPermissionGroup() {
		return permissionGroup;
	}
}
