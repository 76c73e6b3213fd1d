package com.ei.views.typeface;

import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Contract of the views that take their font from assets/fonts through the typeface and textStyle
 * attributes.
 */
public interface EITypefaceInterface {

    /**
     * Font weights selected by the textStyle attribute. The ordinal is the attribute value
     * (regular = 0, light = 1, medium = 2, bold = 3); an unset value gives the first constant.
     */
    enum EITypefaceType {
        /**
         * The order must match the textStyle attribute values: moving a constant changes which
         * weight each value selects, and new constants can only go at the end without shifting the
         * others.
         */
        REGULAR,
        LIGHT,
        MEDIUM,
        BOLD
    }

    /**
     * Applies the font named by the view's attributes, its style or its text appearance.
     *
     * @param textView             the view to style
     * @param overridingCustomFont asked for the font when no typeface attribute names one
     * @param attrs                the view's attributes
     * @param defStyleAttr         the default style attribute
     * @param defStyleRes          the default style resource
     */
    void styleTextView(TextView textView, EITypefaceInterface overridingCustomFont, AttributeSet attrs, int defStyleAttr, int defStyleRes);

    /**
     * Applies the font named by a text appearance.
     *
     * @param textView             the view to style
     * @param overridingCustomFont asked for the font when the appearance names none
     * @param resId                the text appearance resource
     */
    void styleTextViewTextAppearance(TextView textView, EITypefaceInterface overridingCustomFont, int resId);

    /**
     * @param type the weight asked by the textStyle attribute
     * @return the asset file name under fonts/, or null to keep the current typeface
     */
    String getCustomFont(EITypefaceType type);
}
