/*
 * Acts as the gated entry screen. On first creation it sends the user to terms and conditions if
 * they are not yet accepted, then to the permission screen if phone-state permission is missing.
 * Otherwise it checks for a SIM change and shows the ident fragment. A SIM change resets the
 * stored login, password, connection flags and diagnosis state, then shows a dialog. An optional
 * notification URL extra is forwarded to the fragment.
 */
package com.ei.selfcare.controls.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.ei.controls.fragments.EIFragment;
import com.ei.selfcare.R;
import com.ei.selfcare.configuration.SelfcarePreferences;
import com.ei.selfcare.controls.fragments.SelfcareIdentFragment;
import com.ei.selfcare.controls.fragments.SelfcarePermissionRequestFragment;
import com.ei.utils.Log;

import java.util.List;

public class SelfcareIdentActivity extends SelfcareActivity {

	private static final String SPID_NOTIFICATION_URL = "com.ei.selfcare.controls.activities.SelfcareIdentActivity.SPID_NOTIFICATION_URL";

	@Override
	public String getActivityTitle() {
		return getString(R.string.selfcare_ident_title);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState == null) {
			if (!SelfcarePreferences.hasValidatedTermsAndConditions()) {
				startActivity(SelfcareTermsAndConditionsActivity.newIntent(this, true));
				// Finishing means Back cannot return to this screen before the terms are accepted.
				finish();
			} else {
				if (!SelfcarePermissionRequestFragment.isPermissionGranted(Manifest.permission.READ_PHONE_STATE)) {
					Intent intent = new Intent(this, SelfcarePermissionRequestActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				} else {
					fillView();
				}
			}
		}
	}

	private void fillView() {
		// The SIM check runs before the fragment is added, so the fragment is built after any
		// credential reset.
		checkSIMChanged();

		Bundle arguments = null;
		// Without the extra, arguments stay null and the fragment gets none.
		if (getIntent().hasExtra(SPID_NOTIFICATION_URL)) {
			arguments = SelfcareIdentFragment.newBundle(getIntent().getStringExtra(SPID_NOTIFICATION_URL));
		}

		addOrReplaceSingleFragment(SelfcareIdentFragment.class, arguments, false);
	}

	private void checkSIMChanged() {
		String serialNumber = "";
		// From Q onward a subscription ID is used instead of the SIM serial. The last non-null
		// entry wins: active subscriptions 1 and 2 give "2".
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
			SubscriptionManager subscriptionManager = (SubscriptionManager) getSystemService(TELEPHONY_SUBSCRIPTION_SERVICE);
			List<SubscriptionInfo> activeSubscriptionInfoList = subscriptionManager.getActiveSubscriptionInfoList();
			if (activeSubscriptionInfoList != null) {
				for (SubscriptionInfo subscriptionInfo : activeSubscriptionInfoList) {
					if (subscriptionInfo != null) {
						serialNumber = String.valueOf(subscriptionInfo.getSubscriptionId());
					}
				}
			}
		} else {
			TelephonyManager tMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			serialNumber = tMgr.getSimSerialNumber();
		}
		// Null from either source becomes "", so the equals call below cannot throw.
		if (serialNumber == null) {
			serialNumber = "";
		}
		// Check if getLastIMSI has never been settled before
		if ("".equals(SelfcarePreferences.getLastIMSI())) {
			SelfcarePreferences.setLastIMSI(serialNumber);
		}
		// Check if sim has changed
		if (!SelfcarePreferences.getLastIMSI().equals(serialNumber)) {
			Log.i("SIM has changed, reset preferences");
			SelfcarePreferences.setLastIMSI(serialNumber);
			SelfcarePreferences.setLogin("");
			SelfcarePreferences.setPasswd("");
			SelfcarePreferences.setRememberPasswd(false);
			SelfcarePreferences.setStayConnected(false);
			SelfcarePreferences.setDiagnosisAlreadyRun(false);
			showDefaultInfoDialog(getString(R.string.selfcare_ident_sim_changed));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		getSMMApplication().resetHomeActivityInStack();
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
