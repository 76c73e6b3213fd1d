/*
 * Shows a settings form of three notification category rows, each a custom row with title, detail
 * text and a checkbox. Rows are built by getSettingsCheckbox, start from the stored per-category
 * flags and can be toggled by tapping anywhere on the row. Changes stay in the widgets until the
 * form is validated; formWasValidated then writes each box to its matching SelfcarePreferences
 * flag and shows a confirmation dialog.
 */
package com.ei.selfcare.controls.fragments.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ei.form.item.EICheckboxFormItem;
import com.ei.selfcare.R;
import com.ei.selfcare.configuration.SelfcarePreferences;
import com.ei.smm.controls.fragments.template.SMMFormTemplate;

public class SelfcareNotificationSettingFragment extends SMMFormTemplate {

    private EICheckboxFormItem category1Checkbox;
    private EICheckboxFormItem category2Checkbox;
    private EICheckboxFormItem category3Checkbox;

    @Override
    public void onViewCreatedWithCache(View view, Bundle savedInstanceState) {
        super.onViewCreatedWithCache(view, savedInstanceState);
        fillForm();
    }

    private void fillForm() {

        // A subtitle line is placed above the category rows.
        addText(R.layout.material_formitem_textview, getEIString(R.string.selfcare_settings_alerts_subtitle));

        // Each row takes its own title and detail string resources and the current stored flag for
        // that category; the form item returned is kept so its state can be read on validation.
        category1Checkbox = addEiFormItem(getSettingsCheckbox(R.string.selfcare_settings_alerts_category_1,
                                                              R.string.selfcare_settings_alerts_category_1_detail,
                                                              SelfcarePreferences.isNotificationType1Enabled()));
        category2Checkbox = addEiFormItem(getSettingsCheckbox(R.string.selfcare_settings_alerts_category_2,
                                                              R.string.selfcare_settings_alerts_category_2_detail,
                                                              SelfcarePreferences.isNotificationType2Enabled()));

        category3Checkbox = addEiFormItem(getSettingsCheckbox(R.string.selfcare_settings_alerts_category_3,
                                                              R.string.selfcare_settings_alerts_category_3_detail,
                                                              SelfcarePreferences.isNotificationType3Enabled()));

        addValidateCancelButtons(getEIString(R.string.common_action_validate), null);
    }


    /**
     * Builds one row from the settings checkbox layout and wraps it as a form item whose value is
     * the checkbox state.
     */
    private EICheckboxFormItem getSettingsCheckbox(int title,
                                                   int description,
                                                   Boolean activated){
        final View v = getViewRoot(R.layout.settings_form_checkbox);
        final CheckBox checkbox = (CheckBox) v.findViewById(R.id.checkbox);

        // activated is unboxed here, so a null value throws a NullPointerException.
        checkbox.setChecked(activated);

        TextView titleTV = (TextView) v.findViewById(R.id.title_TV);
        // title and description are string resource ids, so setText(int) resolves them from
        // resources.
        titleTV.setText(title);


        TextView descriptionTV = (TextView) v.findViewById(R.id.description_TV);
        descriptionTV.setText(description);

        // The whole row toggles the checkbox: a checked box becomes unchecked after one tap on the
        // row and checked again after a second.
        v.setClickable(true);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkbox.setChecked(!checkbox.isChecked());
            }
        });

        // The form item pairs the checkbox, which carries the value, with the row view that is
        // shown.
        return new EICheckboxFormItem(checkbox, v);
    }

    @Override
    public void formWasValidated() {
        // Categories 1 to 3 map one to one onto the three stored notification flags.
        SelfcarePreferences.setNotificationType1Enabled(category1Checkbox.isChecked());
        SelfcarePreferences.setNotificationType2Enabled(category2Checkbox.isChecked());
        SelfcarePreferences.setNotificationType3Enabled(category3Checkbox.isChecked());
        showDefaultInfoDialog(getEIString(R.string.selfcare_changes_saved));
    }

    @Override
    public int getFormLayout() {
        return R.layout.holder_form_default;
    }
}
