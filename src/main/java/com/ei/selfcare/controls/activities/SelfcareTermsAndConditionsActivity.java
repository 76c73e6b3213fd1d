/*
 * Shows the terms and conditions fragment and tells it whether this is a first connection.
 * newIntent builds the launch intent, which the ident screen creates with true when the terms are
 * not yet accepted. onCreate copies the flag from the intent extra into the fragment's arguments.
 */
package com.ei.selfcare.controls.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ei.controls.fragments.EIFragment;
import com.ei.selfcare.R;
import com.ei.selfcare.controls.fragments.SelfcareTermsAndConditionsFragment;

public class SelfcareTermsAndConditionsActivity extends SelfcareActivity {

	public static final String EXTRA_FIRST_CONNECTION = "EXTRA_FIRST_CONNECTION";

	public static Intent newIntent(Context context, boolean isFirstConnection) {
		Intent intent = new Intent(context, SelfcareTermsAndConditionsActivity.class);
		intent.putExtra(EXTRA_FIRST_CONNECTION, isFirstConnection);
		// CLEAR_TOP is set only for a first connection, clearing any activities above an existing
		// instance in the task.
		if (isFirstConnection) {
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		return intent;
	}

	@Override
	public String getActivityTitle() {
		return getString(R.string.terms_and_condition_title);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState == null) {
			Bundle arguments = new Bundle();
			// A missing extra defaults to false, which is treated as not a first connection.
			arguments.putBoolean(EXTRA_FIRST_CONNECTION, getIntent().getBooleanExtra(EXTRA_FIRST_CONNECTION, false));
			addOrReplaceSingleFragment(SelfcareTermsAndConditionsFragment.class, arguments, false);

		}
	}

	@Override
	public Class<? extends EIFragment> getSlidingFragment() {
		return null;
	}
}
