/*
 * Hosts the diagnosis fragment on a single-fragment screen with the ident title, no sliding menu
 * and an empty home-menu appearance hook.
 */
package com.ei.selfcare.controls.activities;

import android.os.Bundle;

import com.ei.controls.fragments.EIFragment;
import com.ei.selfcare.R;
import com.ei.selfcare.controls.fragments.SelfcareDiagnosisFragment;

public class SelfcareDiagnosisActivity extends SelfcareActivity {
	@Override
	public String getActivityTitle() {
		return getString(R.string.selfcare_ident_title);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment is added only on first creation, because after recreation the framework
		// restores it and adding it again would create a duplicate.
		if (savedInstanceState == null) {
			addOrReplaceSingleFragment(SelfcareDiagnosisFragment.class, false);
		}
	}

	@Override
	public Class<? extends EIFragment> getSlidingFragment() {
		return null;
	}

	@Override
	protected void configureHomeMenuAppearance() {
	}

	@Override
	public int getLayoutId() {
		return R.layout.selfcare_activity_layout_single_fragment;
	}
}
