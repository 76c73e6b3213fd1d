/*
 * A TextAppearanceSpan that also swaps in a custom font from the app's assets when text is
 * measured and drawn. The font name is fixed at construction. It is read from the appearance's
 * typeface attribute or, failing that, obtained from the subclass through getCustomFontName for
 * the appearance's textStyle. The name travels with the span through Parcel, and fonts are loaded
 * through the shared cache in EITypefaceImplementation.
 */
package com.ei.views.typeface;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Parcel;
import android.text.TextPaint;
import android.text.style.TextAppearanceSpan;

import com.ei.R;

public abstract class EITypefacedTextAppearanceSpan extends TextAppearanceSpan {


    /**
     * Fontname loaded from the appearance
     */
    private final String fontName;

    public EITypefacedTextAppearanceSpan(Context context, int appearance) {
        super(context, appearance);
        // getCustomFontName may be called from here, so a subclass implementation runs before the
        // subclass's own fields are initialised and must not rely on them.
        this.fontName = getFontNameFromAppearance(context, appearance);
    }

    public EITypefacedTextAppearanceSpan(Context context, int appearance, int colorList) {
        super(context, appearance, colorList);
        this.fontName = getFontNameFromAppearance(context, appearance);
    }

    public EITypefacedTextAppearanceSpan(Parcel src) {
        super(src);
        // Reads the font name after the superclass has consumed its fields, matching the order
        // writeToParcel writes them.
        this.fontName = src.readString();
    }

    public EITypefacedTextAppearanceSpan(String family, int style, int size, ColorStateList color, ColorStateList linkColor) {
        super(family, style, size, color, linkColor);
        // The family string is used as an asset font file name and later loaded from the fonts
        // folder.
        this.fontName = family;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.fontName);
    }

    public String getFontName() {
        return this.fontName;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // Applied after super so the custom typeface replaces the one TextAppearanceSpan set;
        // doing the same in updateMeasureState keeps measured widths matching what is drawn.
        applyCustomFont(ds, this.fontName);
    }

    @Override
    public void updateMeasureState(TextPaint ds) {
        super.updateMeasureState(ds);
        applyCustomFont(ds, this.fontName);
    }

    private String getFontNameFromAppearance(Context context, int appearance) {

        String fontName = null;
        int textStyle = 0;
        // Indexes into the TypedArray follow this array's order, so index 0 is typeface and index
        // 1 is textStyle.
        int[] attrs = {R.attr.typeface, R.attr.textStyle};
        TypedArray ta = context.obtainStyledAttributes(appearance, attrs);
        for (int i = 0; i < attrs.length; i++) {
            if (attrs[i] == R.attr.typeface) {
                fontName = ta.getString(i);
            } else if (attrs[i] == R.attr.textStyle) {
                textStyle = ta.getInt(i, textStyle);
            }
        }

        ta.recycle();
        // Without an explicit typeface, textStyle picks the EITypefaceType, and a style of 0 or
        // less uses the first one.
        if (fontName == null) {
            if (textStyle <= 0) {
                textStyle = 0;
            }


            EITypefaceInterface.EITypefaceType type = EITypefaceInterface.EITypefaceType.values()[textStyle];
            fontName = getCustomFontName(type);
        }
        return fontName;

    }

    private static void applyCustomFont(TextPaint paint, String typefaceName) {
        Typeface typeface = EITypefaceImplementation.getTypeFaceForName(typefaceName);

        if (typeface != null) {
            paint.setTypeface(typeface);
        }
    }

    protected abstract String getCustomFontName(EITypefaceInterface.EITypefaceType type);
}
