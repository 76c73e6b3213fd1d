/*
 * Shows the account settings form with three checkboxes, each starting from its stored preference,
 * plus a validate button. Two listeners couple the remember-password and stay-connected boxes so
 * that staying connected cannot be left on without remembering the password. Nothing is saved
 * while boxes change; formWasValidated writes all three states to SelfcarePreferences in one pass
 * and then shows a confirmation dialog.
 */
package com.ei.selfcare.controls.fragments.settings;

import android.os.Bundle;
import android.view.View;

import com.ei.form.item.EICheckboxFormItem;
import com.ei.form.item.EIGenericFormItem;
import com.ei.selfcare.R;
import com.ei.selfcare.configuration.SelfcarePreferences;
import com.ei.smm.controls.fragments.template.SMMFormTemplate;

public class SelfcareIdentSettingFragment extends SMMFormTemplate {
    private EICheckboxFormItem       rememberPasswd;
    private EICheckboxFormItem       stayConnected;
    private EICheckboxFormItem       autoDisconnect;

    @Override
    public void onViewCreatedWithCache(View view, Bundle savedInstanceState) {
        super.onViewCreatedWithCache(view, savedInstanceState);
        fillForm();
    }

    private void fillForm() {
        // Each checkbox starts from its stored preference, so the form shows the last saved state.
        rememberPasswd = addCheckbox(getEIString(R.string.selfcare_ident_remember_passwd), SelfcarePreferences.isRememberPasswd());
        stayConnected = addCheckbox(getEIString(R.string.selfcare_ident_stay_connected), SelfcarePreferences.isStayConnected());

        // Unchecking remember password also unchecks stay connected, since staying connected needs
        // a remembered password.
        rememberPasswd.addListener(new EIGenericFormItem.EIFormItemListener() {
            @Override
            public void onItemValueChanged(Object newValue) {
                if (Boolean.FALSE.equals(newValue)) {
                    stayConnected.getWidget().setChecked(false);
                }
            }
        });
        // The reverse half of the same pairing: checking stay connected forces remember password
        // on.
        stayConnected.addListener(new EIGenericFormItem.EIFormItemListener() {
            @Override
            public void onItemValueChanged(Object newValue) {
                if (Boolean.TRUE.equals(newValue)) {
                    rememberPasswd.getWidget().setChecked(true);
                }
            }
        });

        // The background disconnect box has no listener and is not linked to the other two.
        autoDisconnect = addCheckbox(getEIString(R.string.selfcare_settings_background_dcnx),
                                     SelfcarePreferences.isBackgroundDcnx());

        addValidateCancelButtons(getEIString(R.string.common_action_validate), null);
    }

    @Override
    public void formWasValidated() {
        // The stored password is cleared before the flags are written, so no password is kept once
        // remembering is turned off.
        if (!rememberPasswd.isChecked()){
            SelfcarePreferences.setPasswd("");
        }
        SelfcarePreferences.setRememberPasswd(rememberPasswd.isChecked());
        SelfcarePreferences.setStayConnected(stayConnected.isChecked());
        SelfcarePreferences.setBackgroundDcnx(autoDisconnect.isChecked());
        showDefaultInfoDialog(getEIString(R.string.selfcare_changes_saved));
    }

    @Override
    public int getFormLayout() {
        return R.layout.holder_form_default;
    }
}
