/*
 * Tests EIFormFragmentTemplate through forms written as a caller would write them. ItemsForm adds
 * one item of each kind in onViewCreated, and the template reports results through
 * formWasValidated, formValidationFailed and buttonClicked, which the form stores in fields for
 * the asserts. The validate button runs each item's requirements; the other buttons go to
 * buttonClicked. Date and time items open picker dialogs whose validate button writes the chosen
 * value back into the item. Item values are also kept across activity recreation, and the form is
 * rebuilt with the same items.
 */
package com.ei.controls.fragments.templates;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ei.AppTestCase;
import com.ei.R;
import com.ei.dialogs.EIDatePickerDialog;
import com.ei.dialogs.EITimePickerDialog;
import com.ei.form.error.EIFormError;
import com.ei.form.item.EICheckboxFormItem;
import com.ei.form.item.EIDateChooserFormItem;
import com.ei.form.item.EIPasswordFormItem;
import com.ei.form.item.EIRadioGroupFormItem;
import com.ei.form.item.EISeekBarFormItem;
import com.ei.form.item.EISpinnerFormItem;
import com.ei.form.item.EITextInputFormItem;
import com.ei.form.item.EITimeChooserFormItem;
import com.ei.form.item.type.EIButtonType;
import com.ei.form.requirements.EIStandardRequirements;
import com.ei.smm.controls.activities.SMMInvisibleMenuActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EIFormFragmentTemplateTest extends AppTestCase {

    /** A form as a caller of the framework writes it, with one item of each kind. */
    public static class ItemsForm extends EIFormFragmentTemplate {
        /**
         * The item fields are assigned in onViewCreated, so they are null until the view exists
         * and are set again when the view is rebuilt.
         */
        EITextInputFormItem name;
        EIPasswordFormItem password;
        EICheckboxFormItem news;
        EISpinnerFormItem<String> plan;
        EIRadioGroupFormItem<String> contact;
        EIDateChooserFormItem birth;
        EITimeChooserFormItem time;
        /**
         * Set by the spinner's listener, so the test can compare what the listener saw with the
         * item's value.
         */
        String selectedPlan;
        String selectedContact;
        /**
         * The errors from the last failed validation; each error points to its item and message.
         */
        ArrayList<EIFormError> errors;
        int validated;
        EIButtonType clicked;

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            name = addTextInput(R.layout.material_formitem_textinput, "Name", "Your name");
            // An empty name breaks this requirement, so validating with nothing typed gives
            // exactly one error, carrying this message.
            name.addRequirement(EIStandardRequirements.getNotNullEILengthRequirement(), "Name required");
            password = addPassword(R.layout.material_formitem_textinput, "Password");
            news = addCheckbox(R.layout.material_formitem_checkbox, "News", false, R.id.spid_technical_input);
            plan = addSpinner(R.layout.material_formitem_spinner, android.R.layout.simple_spinner_item, "Plan",
                    Arrays.asList("S", "M", "L"), new EISpinnerFormItem.OnItemSelectedListener<String>() {
                        @Override
                        public void onItemSelected(String selectedItem) {
                            selectedPlan = selectedItem;
                        }
                    });
            // The radio buttons come from the adapter in list order, so child 1 is "Phone".
            contact = addRadioGroup(R.layout.lisa_formitem_radiogroup, "Contact",
                    new ArrayAdapter<>(getActivity(), R.layout.lisa_formitem_radiobutton, Arrays.asList("Mail", "Phone")),
                    new EIRadioGroupFormItem.OnItemSelectedListener<String>() {
                        @Override
                        public void onItemSelected(String selectedValue) {
                            selectedContact = selectedValue;
                        }
                    });
            birth = addDateChooser(R.layout.lisa_formitem_datechooser, R.layout.dialog_datepicker, "Birth", "OK", "Cancel", null);
            // The time item has no add method of its own here, so the date chooser's layout is
            // inflated and its date_TV is reused as the time text.
            View timeView = getViewRoot(R.layout.lisa_formitem_datechooser);
            // addEiFormItem returns the item passed to it, so the field holds the item now
            // registered in the form.
            time = addEiFormItem(new EITimeChooserFormItem((TextView) timeView.findViewById(R.id.date_TV), timeView));
            // The picker dialog has to be attached before a click on the item can open it.
            time.setTimePickerDialog(this, "OK", "Cancel", R.layout.dialog_timepicker);
            // The buttons are tagged with their EIButtonType, which button() below relies on.
            addValidateModifyCancelButtons(R.layout.common_formitem_button_holder, R.layout.common_formitem_button_validation,
                    "Validate", "Cancel", null);
        }

        @Override
        public void formWasValidated() {
            // Counts successful validations, which should happen once the requirements all hold.
            validated++;
        }

        @Override
        public void formValidationFailed(ArrayList<EIFormError> errors) {
            this.errors = errors;
        }

        @Override
        public void buttonClicked(Button button, EIButtonType index) {
            clicked = index;
        }

        @Override
        protected int getErrorReloadLayoutId() {
            return 0;
        }

        Button button(EIButtonType type) {
            // Finds a button by its tag, which here is the EIButtonType itself.
            return (Button) getView().findViewWithTag(type);
        }
    }

    /** A form whose one seek bar is added through the template, in a layout built by the screen itself. */
    public static class SeekBarForm extends EIFormFragmentTemplate {
        EISeekBarFormItem threshold;

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // Min 10, max 50, step 5. The layout id 0 is never inflated, because
            // getViewRootAndSetTitle below builds the row itself.
            threshold = addSeekBar(0, "Seuil d'alerte", 10, 50, 5, "Go");
        }

        @Override
        protected View getViewRootAndSetTitle(int layoutId, String title) {
            // Builds in code a row holding the ids the seek bar item looks up. Both the layout id
            // and the title are ignored, so title_TV stays empty.
            LinearLayout row = new LinearLayout(getActivity());
            for (int id : new int[] {R.id.title_TV, R.id.value_TV, R.id.unit_TV}) {
                TextView text = new TextView(getActivity());
                text.setId(id);
                row.addView(text);
            }
            SeekBar seekBar = new SeekBar(getActivity());
            seekBar.setId(R.id.seekbar);
            row.addView(seekBar);
            return row;
        }

        @Override
        public void formWasValidated() {
        }

        @Override
        public void formValidationFailed(ArrayList<EIFormError> errors) {
        }

        @Override
        public void buttonClicked(Button button, EIButtonType buttonType) {
        }

        @Override
        protected int getErrorReloadLayoutId() {
            return 0;
        }
    }

    private static void idle() {
        // Runs all pending main-looper work, such as fragment transactions and posted selection
        // callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends Fragment> T dialog(ItemsForm form, Class<T> type) {
        // Returns the first fragment of the given type in the form's activity, and fails the test
        // when none is shown.
        for (Fragment fragment : form.getActivity().getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    /** Each item takes the user's input; the validate button runs the requirements, cancel goes to the caller. */
    @Test
    public void itemsTakeInputAndFormValidates() {
        ItemsForm form = show(ItemsForm.class);

        // Nothing typed yet, so validation fails on the name requirement alone.
        form.button(EIButtonType.VALIDATE).performClick();
        assertEquals(1, form.errors.size());
        assertSame(form.name, form.errors.get(0).getItem());
        assertEquals("Name required", form.errors.get(0).getErrorMessage());

        form.name.getWidget().setText("Alice");
        form.password.getWidget().setText("secret");
        // The password widget's input type is one that isPasswordInputType recognises, so its text
        // is masked.
        assertTrue(EIPasswordFormItem.isPasswordInputType(form.password.getWidget().getInputType()));
        form.news.getWidget().performClick();
        form.plan.getWidget().setSelection(2);
        // The spinner reports its selection through a posted callback, so the looper is idled
        // before the listener's field is read.
        idle();
        form.contact.getWidget().getChildAt(1).performClick();

        // Clicking the date item opens its picker dialog through a fragment transaction, hence the
        // idle before the dialog is looked up.
        form.birth.getWidget().performClick();
        idle();
        EIDatePickerDialog datePicker = dialog(form, EIDatePickerDialog.class);
        ((DatePicker) datePicker.getView().findViewById(R.id.datepicker)).updateDate(2001, 1, 3);
        // DatePicker months count from zero, so the date set just above, with month 1, is 3
        // February 2001. Validating writes it back into the item.
        datePicker.getView().findViewById(R.id.validate).performClick();

        form.time.getWidget().performClick();
        idle();
        EITimePickerDialog timePicker = dialog(form, EITimePickerDialog.class);
        TimePicker picker = (TimePicker) timePicker.getView().findViewById(R.id.timepicker);
        // 14 and 30 are expected back as "14:30" in the item's text view.
        picker.setCurrentHour(14);
        picker.setCurrentMinute(30);
        timePicker.getView().findViewById(R.id.validate).performClick();
        idle();

        // All requirements now hold, so formWasValidated runs once and no further error is
        // reported.
        form.button(EIButtonType.VALIDATE).performClick();
        assertEquals(1, form.validated);
        assertEquals("Alice", form.name.getValue());
        assertEquals("secret", form.password.getValue());
        assertEquals(true, form.news.getValue());
        assertEquals("L", form.selectedPlan);
        assertEquals("L", form.plan.getValue());
        assertEquals("Phone", form.selectedContact);
        assertEquals("Phone", form.contact.getValue());
        // Only the first eight characters, yyyyMMdd, are compared, so whatever the value holds
        // after the date does not matter.
        assertEquals("20010203", ((String) form.birth.getValue()).substring(0, 8));
        assertEquals("14:30", form.time.getWidget().getText().toString());

        // Cancel does not validate the form; it only goes to buttonClicked with its type.
        form.button(EIButtonType.CANCEL).performClick();
        assertEquals(EIButtonType.CANCEL, form.clicked);
    }

    /** A seek bar added with min 10, max 50 and step 5 moves over that range, on the step grid counted from 10. */
    @Test
    public void seekBarKeepsItsRange() {
        EISeekBarFormItem threshold = show(SeekBarForm.class).threshold;
        TextView value = (TextView) threshold.getLayout().findViewById(R.id.value_TV);
        assertEquals(10, threshold.getMinSeekbarValue());
        assertEquals(50, threshold.getMaxSeekbarValue());
        // The widget runs from 0 to max - min = 50 - 10 = 40, and the shown value starts at the
        // minimum, 10.
        assertEquals(40, threshold.getWidget().getMax());
        assertEquals("10", value.getText().toString());

        // Progress 12 is 10 + 12 = 22, which is put on the 5-step grid counted from 10 as 20. Both
        // the label and getValue follow.
        threshold.getWidget().setProgress(12);
        assertEquals("20", value.getText().toString());
        assertEquals(20, threshold.getValue());
    }

    /** A date picker placed in a screen's layout, not shown as a dialog, is shown there. */
    @Test
    public void datePickerShowsInLayout() {
        SMMInvisibleMenuActivity activity = Robolectric.buildActivity(SMMInvisibleMenuActivity.class).setup().get();
        // The same dialog fragment is added here as a plain fragment in the screen's layout
        // instead of being shown as a dialog.
        EIDatePickerDialog picker = activity.getDefaultDatePickerDialog(null);
        // commitNow adds the fragment at once, so its view exists for the asserts without idling
        // the looper.
        activity.getSupportFragmentManager().beginTransaction().add(R.id.fragment_holder, picker).commitNow();
        assertSame(activity.findViewById(R.id.fragment_holder), picker.getView().getParent());
        assertTrue(picker.getView().findViewById(R.id.datepicker) instanceof DatePicker);
    }

    /** After a rotation the rebuilt form gets back the values typed, checked and chosen before. */
    @Test
    public void valuesSurviveRotation() {
        ActivityController<SMMInvisibleMenuActivity> controller = Robolectric.buildActivity(SMMInvisibleMenuActivity.class).setup();
        // Adding the form by its class lets the rebuilt form be found again below by its class
        // name as tag.
        controller.get().addOrReplaceSingleFragment(ItemsForm.class, false);
        idle();
        ItemsForm form = (ItemsForm) controller.get().getSupportFragmentManager().findFragmentByTag(ItemsForm.class.getName());
        form.name.getWidget().setText("Alice");
        form.news.getWidget().performClick();
        // Selection 1 is "M", the value expected after rotation.
        form.plan.getWidget().setSelection(1);
        idle();
        form.contact.getWidget().getChildAt(1).performClick();

        // Recreation destroys both the activity and the form. The form is rebuilt from the saved
        // state, and onViewCreated makes new items.
        controller.recreate();
        idle();
        ItemsForm rebuilt = (ItemsForm) controller.get().getSupportFragmentManager().findFragmentByTag(ItemsForm.class.getName());
        // The rebuilt form's new items got back the typed text, the check, and both selections.
        assertEquals("Alice", rebuilt.name.getInputText());
        assertEquals(true, rebuilt.news.isChecked());
        assertEquals("M", rebuilt.plan.getValue());
        assertEquals("Phone", rebuilt.contact.getValue());
        // Seven items (name, password, news, plan, contact, birth and time) are registered again
        // after the rebuild.
        assertEquals(7, rebuilt.getEiForm().getItems().size());
    }
}
