/*
 * Shows the permission request fragment once, on first creation, with no sliding menu; the ident
 * screen redirects here when phone-state permission is missing.
 */
package com.ei.selfcare.controls.activities;

import android.os.Bundle;

import com.ei.controls.fragments.EIFragment;
import com.ei.selfcare.controls.fragments.SelfcarePermissionRequestFragment;

public class SelfcarePermissionRequestActivity extends SelfcareActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			addOrReplaceSingleFragment(SelfcarePermissionRequestFragment.class, false);
		}
	}

	@Override
	public Class<? extends EIFragment> getSlidingFragment() {
		return null;
	}
}
