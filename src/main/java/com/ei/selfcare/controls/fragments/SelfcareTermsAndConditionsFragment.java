/*
 * Shows the terms-and-conditions web page with a single button. Opened for a first connection, the
 * button reads validate and reopens the identification activity with CLEAR_TOP; otherwise it reads
 * back. In both cases a click records acceptance in SelfcarePreferences and finishes the activity.
 */
package com.ei.selfcare.controls.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ei.selfcare.R;
import com.ei.selfcare.configuration.SelfcarePreferences;
import com.ei.selfcare.controls.activities.SelfcareIdentActivity;
import com.ei.smm.controls.fragments.spid.SMMWebViewFragment;

public class SelfcareTermsAndConditionsFragment extends SMMWebViewFragment {

    @Override
    public View onCreateMainViewWithCache(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateMainViewWithCache(inflater, container, savedInstanceState);

        setURL(getString(R.string.terms_and_condition_url), true);

        // Missing arguments or a missing extra both mean not a first connection.
        final boolean firstConnection = getArguments() != null
                && getArguments().getBoolean("EXTRA_FIRST_CONNECTION", false);

        final TextView button = view.findViewById(R.id.button);
        if (button != null) {
            button.setText(firstConnection ? R.string.common_action_validate : R.string.common_back);

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Acceptance is recorded before the activity check, so it is saved even if the
                    // fragment is already detached.
                    SelfcarePreferences.validateTermsAndConditions();
                    if (null != getActivity()) {
                        if (firstConnection) {
                            Intent intent = new Intent(getActivity(), SelfcareIdentActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }

                        getActivity().finish();
                    }
                }
            });
        }
        return view;
    }

    @Override
    public int getDetailLayout() {
        return R.layout.selfcare_terms_and_condition_layout;
    }

    @Override
    public boolean willDisplayASpidView() {
        return false;
    }
}
