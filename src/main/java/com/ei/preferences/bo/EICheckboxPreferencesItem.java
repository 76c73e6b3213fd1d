/*
 * Holds a checkbox preference's enabled flag and reads its checked state from the current
 * activity's stored preferences, using a boolean resource named after the preference as the
 * default.
 */
package com.ei.preferences.bo;

import com.ei.EIApplication;
import com.ei.preferences.NullPreferencesException;
import com.ei.utils.Log;
import com.ei.utils.ResourcesUtils;
import com.google.gson.reflect.TypeToken;

/**
 * PreferencesItem bean class for CheckboxPreference cases
 */
public class EICheckboxPreferencesItem extends EIPreferencesItem {

	/**
	 * Starts as true and changes only through setEnable.
	 */
	private boolean enable = true;

	public EICheckboxPreferencesItem(final String title,
			final String preferenceName, final String summary) {
		super(title, preferenceName, summary);
	}

	/**
	 * Method creates and returns correct checked state for the current checkbox
	 * 
	 * @return checked state
	 */
	public boolean isPreferencesChecked() {
		try {
			// The fallback value is a boolean resource looked up by the preference name.
			boolean defaultCheckboxCheckedState = ResourcesUtils.getBoolean(
					EIApplication.getResourcesContext(),
					getPreferenceName());

			return EIApplication.getApplication().getCurrentActivity().getPreferences()
					.retrieveObject(getPreferenceName(),
							TypeToken.get(Boolean.class),
							defaultCheckboxCheckedState);
		} catch (NullPreferencesException e) {
			// A cleared preferences object makes the checkbox read as unchecked, whatever the
			// resource default says.
			Log.d("Preferences object has been cleand");
			return false;
		}
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

}
