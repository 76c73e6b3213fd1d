package com.ei.style;

import android.content.Context;
import android.content.res.TypedArray;

import com.ei.R;

/**
 * Style choices of the application, read once from the theme (styles.xml) of the first context
 * given.
 * Attribute: {@code validateButtonOnLeft} (boolean, false by default) puts the validate button of
 * the forms on the left of the cancel button.
 */
public class EIStyle {

    /**
     * Built from the first context given; the themes of later contexts are never read.
     */
    private static EIStyle instance = null;

    private final boolean validateButtonOnLeft;

    private EIStyle(Context context) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{R.attr.validateButtonOnLeft});
        validateButtonOnLeft = a.getBoolean(0, false);
        // The TypedArray must be recycled once read.
        a.recycle();
    }

    /**
     * @param context a context whose theme holds the style attributes
     * @return the style of the application
     */
    public static synchronized EIStyle getInstance(Context context) {
        if (instance == null) {
            instance = new EIStyle(context);
        }
        return instance;
    }

    /**
     * @return true if the validate button of the forms is on the left
     */
    public boolean isValidateButtonOnLeft() {
        return validateButtonOnLeft;
    }
}
