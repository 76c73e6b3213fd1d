package com.ei.form.item;

import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Text input whose text is hidden; EITextInputFormItem does not save hidden text for a restore.
 */
public class EIPasswordFormItem extends EITextInputFormItem {

    /**
     * @param editText the input; it is given a password input type unless it already has one
     * @param title    the title of the item, may be null
     * @param layout   the layout holding the item
     */
    public EIPasswordFormItem(final EditText editText, final TextView title, final View layout) {
        super(editText, title, layout);
        // An existing password type, such as a numeric password set in the layout, is kept rather
        // than replaced by the text password type.
        if (editText != null && !isPasswordInputType(editText.getInputType())) {
            applyType(EIInputType.PASSWORD);
        }
    }

    /**
     * A visible password (used for logins) is not counted as a password.
     *
     * @param inputType an input type of a text view
     * @return true if the type hides the text: text, web or number password
     */
    public static boolean isPasswordInputType(final int inputType) {
        // Flags are dropped before comparing. For example, TYPE_CLASS_TEXT |
        // TYPE_TEXT_VARIATION_PASSWORD | TYPE_TEXT_FLAG_NO_SUGGESTIONS masks to TYPE_CLASS_TEXT |
        // TYPE_TEXT_VARIATION_PASSWORD and returns true, while
        // TYPE_TEXT_VARIATION_VISIBLE_PASSWORD returns false.
        final int variation = inputType & (InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION);
        return variation == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                || variation == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD)
                || variation == (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
    }
}
