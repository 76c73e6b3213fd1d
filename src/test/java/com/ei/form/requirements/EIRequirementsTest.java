/*
 * Tests form requirements through NameForm, an SMMFormTemplate subclass with one required name
 * field and a validate button that counts formWasValidated calls. The first test goes through the
 * validate button and reads the error on the field's TextInputLayout. The other tests replace the
 * field's requirements or add more items to the same form, then call isValid directly through
 * valid, trying accepted and refused inputs for each requirement.
 */
package com.ei.form.requirements;

import android.support.design.widget.TextInputLayout;
import android.widget.Button;

import com.ei.AppTestCase;
import com.ei.R;
import com.ei.containers.Date;
import com.ei.form.error.EIFormError;
import com.ei.form.item.EICheckboxFormItem;
import com.ei.form.item.EIDateChooserFormItem;
import com.ei.form.item.EIGenericFormItem;
import com.ei.form.item.EITextInputFormItem;
import com.ei.form.item.type.EIButtonType;
import com.ei.smm.controls.fragments.template.SMMFormTemplate;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class EIRequirementsTest extends AppTestCase {

    /** A form as an app writes it: one required name field and a validate button. */
    public static class NameForm extends SMMFormTemplate {
        /**
         * Set in onViewCreatedWithCache; the tests read it right after show returns.
         */
        EITextInputFormItem name;
        /**
         * Counts formWasValidated calls; it stays unchanged while any requirement fails.
         */
        int validated;

        @Override
        public void onViewCreatedWithCache(android.view.View view, android.os.Bundle savedInstanceState) {
            super.onViewCreatedWithCache(view, savedInstanceState);
            name = addTextInput("Name");
            name.addRequirement(EIStandardRequirements.getNotNullEILengthRequirement(), "Name required");
            addValidateCancelButtons("OK", null);
        }

        @Override
        public void formWasValidated() {
            validated++;
        }

        @Override
        public void buttonClicked(Button button, EIButtonType index) {
        }

        void clickValidate() {
            // Validation runs through the real button, as it does for a user tap.
            validateButton.performClick();
        }
    }

    private static boolean valid(EIGenericFormItem item) {
        // A fresh error list is passed on each call and then dropped; only the boolean result is
        // used.
        return item.isValid(new ArrayList<EIFormError>());
    }

    /** An empty required field shows its message on validate; once filled, the form validates. */
    @Test
    public void requiredFieldShowsErrorThenValidates() {
        NameForm form = show(NameForm.class);
        TextInputLayout til = (TextInputLayout) form.name.getLayout().findViewById(R.id.input_TIL);

        form.clickValidate();
        // getError returns a CharSequence, so it is turned into a String for the comparison.
        assertEquals("Name required", String.valueOf(til.getError()));
        assertEquals(0, form.validated);

        form.name.setInputText("Alice");
        form.clickValidate();
        // A successful validation clears the earlier error.
        assertNull(til.getError());
        assertEquals(1, form.validated);
    }

    /** Length, same-field and phone (French mobile) requirements on the form's text input. */
    @Test
    @Config(qualifiers = "fr-rFR")
    public void textRequirementsAcceptGoodAndRefuseBad() {
        // This test runs under the fr-rFR locale qualifier set on it.
        NameForm form = show(NameForm.class);
        EITextInputFormItem field = form.name;
        // The not-null requirement is dropped so that only the length requirement decides.
        field.removeAllRequirements();
        // "a b c" and "abcde" both have five characters, yet only the first passes, and it has 3
        // non-space characters; so with these arguments the length is counted without spaces and
        // must be from 2 to 4.
        field.addRequirement(new EILengthRequirement(2, 4, true));
        field.setInputText("a b c");
        assertTrue(valid(field));
        field.setInputText("abcde");
        assertFalse(valid(field));

        EITextInputFormItem confirm = form.addTextInput("Confirm");
        // The confirm field is checked against the field's current text, "abcde".
        confirm.addRequirement(new EISameFieldRequirement(field));
        confirm.setInputText("abcde");
        assertTrue(valid(confirm));
        confirm.setInputText("abcdf");
        assertFalse(valid(confirm));

        field.removeAllRequirements();
        // With these flags a French mobile number in international form passes, while a French
        // landline and a UK mobile number fail.
        field.addRequirement(new EIPhoneNumberRequirement(true, true, true));
        field.setInputText("+33 6 12 34 56 78");
        assertTrue(valid(field));
        field.setInputText("01 23 45 67 89");
        assertFalse(valid(field));
        field.setInputText("+44 7700 900123");
        assertFalse(valid(field));
        field.removeAllRequirements();
        // With the first flag false, the landline is still refused.
        field.addRequirement(new EIPhoneNumberRequirement(false, true, true));
        field.setInputText("01 23 45 67 89");
        assertFalse(valid(field));
    }

    /** IBAN (length and mod-97) and BIC (length, country, match with the IBAN field). */
    @Test
    public void bankRequirementsAcceptGoodAndRefuseBad() {
        NameForm form = show(NameForm.class);
        EITextInputFormItem iban = form.name;
        iban.removeAllRequirements();
        // Lowercase letters and spaces are accepted; changing the check digits from 14 to 15,
        // dropping a digit or adding a hyphen is refused.
        iban.addRequirement(new EIIbanRequirement());
        iban.setInputText("fr14 2004 1010 0505 0001 3M02 606");
        assertTrue(valid(iban));
        iban.setInputText("FR15 2004 1010 0505 0001 3M02 606");
        assertFalse(valid(iban));
        iban.setInputText("FR14 2004 1010 0505 0001 3M02 60");
        assertFalse(valid(iban));
        iban.setInputText("FR14 2004 1010 0505 0001 3M02 6-6");
        assertFalse(valid(iban));

        EITextInputFormItem bic = form.addTextInput("BIC");
        // The BIC is checked against the IBAN field, which is set without spaces first.
        bic.addRequirement(new EIBicRequirement(iban));
        iban.setInputText("FR1420041010050500013M02606");
        // Lowercase letters and spaces are accepted, and the country letters FR match the IBAN.
        bic.setInputText("bnpa fr pp");
        assertTrue(valid(bic));
        // Country DE does not match the FR IBAN, and XX is refused as a country.
        bic.setInputText("DEUTDEFF");
        assertFalse(valid(bic));
        bic.setInputText("BNPAXXPP");
        assertFalse(valid(bic));
    }

    /** The checked requirement reads the check box; the date requirement compares with today. */
    @Test
    public void checkedAndDateRequirementsAcceptGoodAndRefuseBad() {
        NameForm form = show(NameForm.class);
        EICheckboxFormItem terms = form.addCheckbox("Terms", false);
        terms.addRequirement(new EICheckedRequirement(true));
        // The box starts unchecked, so a requirement for it to be checked fails until the widget
        // is clicked.
        assertFalse(valid(terms));
        terms.getWidget().performClick();
        assertTrue(valid(terms));

        EIDateChooserFormItem date = form.addDateChooser(R.layout.lisa_formitem_datechooser, R.layout.dialog_datepicker, "Date", "OK", "Cancel");
        date.addRequirement(EIStandardRequirements.getNotBeforeTodayRequirement());
        // A date chooser that has just been added passes the not-before-today requirement.
        assertTrue(valid(date));
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        date.setDate(new Date(yesterday));
        assertFalse(valid(date));
        date.removeAllRequirements();
        date.addRequirement(EIStandardRequirements.getBeforeTodayRequirement());
        // Yesterday passes the before-today requirement, while a null date fails it.
        assertTrue(valid(date));
        date.setDate(null);
        assertFalse(valid(date));
    }
}
