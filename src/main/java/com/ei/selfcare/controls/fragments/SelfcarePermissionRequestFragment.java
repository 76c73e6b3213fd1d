/*
 * Shows a screen asking for READ_PHONE_STATE. The accept button starts the system permission
 * request, the exit button closes the activity, and a grant reopens the identification activity
 * with CLEAR_TOP while finishing this one. Back is swallowed, so only these buttons or a grant
 * leave the screen.
 */
package com.ei.selfcare.controls.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ei.EIApplication;
import com.ei.selfcare.R;
import com.ei.selfcare.controls.activities.SelfcareIdentActivity;
import com.ei.smm.controls.fragments.template.SMMFormTemplate;

public class SelfcarePermissionRequestFragment extends SMMFormTemplate {

    /**
     * Request code matched in onRequestPermissionsResult; results with any other code go to the
     * base class.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 42;

    @Override
    public View onCreateMainViewWithCache(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Buttons are looked up in the inflated layout, and any that are missing are simply left
        // without a listener.
        View view = super.onCreateMainViewWithCache(inflater, container, savedInstanceState);

        View buttonAccept = view.findViewById(R.id.button_accept);
        if (buttonAccept != null) {
            buttonAccept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
                }
            });
        }
        View buttonExit = view.findViewById(R.id.button_exit);
        if (buttonExit != null) {
            buttonExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != getActivity()) {
                        getActivity().finish();
                    }
                }
            });
        }
        return view;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // A denial or an empty result array leaves the user on this screen, where accept can ask
        // again.
        if (requestCode == MY_PERMISSIONS_REQUEST_READ_PHONE_STATE) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED && null != getActivity()) {

                // Permission granted: go back to the identification screen

                Intent intent = new Intent(getActivity(), SelfcareIdentActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                getActivity().finish();

            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Static, so callers can check a permission without a fragment instance; it uses the
     * application's resources context.
     */
    public static boolean isPermissionGranted(String permission) {
        return ContextCompat.checkSelfPermission(EIApplication.getResourcesContext(),
                permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returning true marks back as handled, so it does nothing here.
     */
    @Override
    public boolean onBackPressed() {
        // Cancel manual back from this screen
        return true;
    }

    @Override
    public int getFormLayout() {
        return R.layout.selfcare_permission_request_layout;
    }

    @Override
    public boolean willDisplayASpidView() {
        return false;
    }
}
