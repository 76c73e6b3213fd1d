/*
 * Applies a custom font from the app's assets to a TextView, driven by two styled attributes: a
 * font name and a text style. Both entry points collect those two values, then pass them to
 * setEITypefaceFromAttrs. That method turns the style into an EITypefaceType, asks the overriding
 * interface for a font when no name was given, and loads the font through getTypeFaceForName.
 * Loaded typefaces are kept in a static map that the span class in this package also reads
 * through, so each font name is read from assets once per process.
 */
package com.ei.views.typeface;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ei.EIApplication;
import com.ei.R;

import java.util.HashMap;

public class EITypefaceImplementation implements EITypefaceInterface {

    /**
     * Cache keyed by the bare font name as given in the attribute; entries are never removed, so
     * every Typeface loaded stays for the life of the process.
     */
    private static HashMap<String, Typeface> loadedTypefaces = new HashMap<String, Typeface>();

    @Override
    public void styleTextView(TextView textView, EITypefaceInterface overridingCustomFont, AttributeSet attrs,
            int defStyleAttr, int defStyleRes) {

        // Layout editors render the view with isInEditMode true, and returning here keeps the
        // default typeface instead of reading app assets in that context.
        if (textView.isInEditMode()) {
            return;
        }

        Context context = textView.getContext();

        String typefaceName = null;
        // -1 marks that no textStyle was found; setEITypefaceFromAttrs maps any value of 0 or
        // below to the first EITypefaceType.
        int typefaceType = -1;

        // The textAppearance the view points to is resolved first, so its typeface and textStyle
        // act as defaults.
        TypedArray defaultAttrs = context.obtainStyledAttributes(attrs, R.styleable.EITextViewAppearance,
                defStyleAttr, defStyleRes);
        int defaultTextAppearance = defaultAttrs.getResourceId(R.styleable.EITextViewAppearance_textAppearance, -1);
        defaultAttrs.recycle();

        TypedArray defaultTextViewAttrs = null;
        if (defaultTextAppearance != -1) {
            defaultTextViewAttrs = context.obtainStyledAttributes(defaultTextAppearance, R.styleable.EITextView);
        }


        if (defaultTextViewAttrs != null) {
            int count = defaultTextViewAttrs.getIndexCount();
            for (int i = 0; i < count; ++i) {
                int attr = defaultTextViewAttrs.getIndex(i);
                if (attr == R.styleable.EITextView_typeface) {
                    typefaceName = defaultTextViewAttrs.getString(attr);
                } else if (attr == R.styleable.EITextView_textStyle) {
                    typefaceType = defaultTextViewAttrs.getInt(attr, -1);
                }
            }
            defaultTextViewAttrs.recycle();
        }

        // The view's own attributes are read second, so a typeface or textStyle set directly on
        // the view overwrites one from its textAppearance, while attributes the view doesn't set
        // keep the appearance values.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EITextView, defStyleAttr, defStyleRes);
        int count = a.getIndexCount();

        for (int i = 0; i < count; ++i) {
            int attr = a.getIndex(i);
            if (attr == R.styleable.EITextView_typeface) {
                typefaceName = a.getString(attr);
            } else if (attr == R.styleable.EITextView_textStyle) {
                typefaceType = a.getInt(attr, -1);
            }
        }
        a.recycle();

        setEITypefaceFromAttrs(textView, overridingCustomFont, typefaceName, typefaceType);
    }

    @Override
    public void styleTextViewTextAppearance(TextView textView, EITypefaceInterface overridingCustomFont,
            int resourceId) {
        if (textView.isInEditMode()) {
            return;
        }

        Context context = textView.getContext();

        TypedArray appearance = null;
        String typefaceName = null;
        int typefaceType = -1;

        // Only the appearance resource is read here; there are no view attributes to override it.
        appearance = context.obtainStyledAttributes(resourceId, R.styleable.EITextView);


        if (appearance != null) {
            int count = appearance.getIndexCount();
            for (int i = 0; i < count; ++i) {
                int attr = appearance.getIndex(i);
                if (attr == R.styleable.EITextView_typeface) {
                    typefaceName = appearance.getString(attr);
                } else if (attr == R.styleable.EITextView_textStyle) {
                    typefaceType = appearance.getInt(attr, -1);
                }
            }
        }
        appearance.recycle();

        setEITypefaceFromAttrs(textView, overridingCustomFont, typefaceName, typefaceType);

    }

    @Override
    public String getCustomFont(EITypefaceType typefaceType) {
        // This implementation supplies no fallback font, so when it is passed as the overriding
        // interface a view without a typeface attribute keeps its current typeface.
        return null;
    }

    /**
     * See if we are loaded
     *
     * @param typeFaceName Name of typeface
     */
    public static Typeface getTypeFaceForName(String typeFaceName) {

        // A name such as Body.ttf is looked up as given and, on a miss, loaded from fonts/Body.ttf
        // in the assets and stored under the bare name.
        Typeface loadedTypeface = loadedTypefaces.get(typeFaceName);

        if (loadedTypeface == null) {
            loadedTypeface = Typeface.createFromAsset(EIApplication.getResourcesContext().getAssets(), "fonts/" + typeFaceName);
            loadedTypefaces.put(typeFaceName, loadedTypeface);

        }
        return loadedTypeface;
    }

    private static void setEITypefaceFromAttrs(TextView textView, EITypefaceInterface overridingCustomFont, String typefaceName, int typefaceType) {
        // Both the -1 "not set" value and any negative style collapse to index 0, the first
        // EITypefaceType.
        if (typefaceType <= 0) {
            typefaceType = 0;
        }

        EITypefaceType typefaceTypeEnum = EITypefaceType.values()[typefaceType];

        // An explicit typeface name always wins; the overriding interface is consulted only when
        // none was found, and if both give null the TextView is left untouched.
        if (typefaceName == null && overridingCustomFont != null) {
            typefaceName = overridingCustomFont.getCustomFont(typefaceTypeEnum);
        }
        if (typefaceName != null) {
            textView.setTypeface(getTypeFaceForName(typefaceName));
        }

    }
}
