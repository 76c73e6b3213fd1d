/*
 * Checks that the app's text views load their fonts from the assets folder, either by weight or
 * from a typeface name given as an attribute. The font helper reads the family name that
 * Robolectric's Typeface shadow records, which for asset fonts is the asset path.
 */
package com.ei.views;

import android.app.Activity;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ei.AppTestCase;
import com.ei.R;
import com.ei.smm.views.widgets.SMMTextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class EITypefacedTextViewTest extends AppTestCase {

    /**
     * Robolectric records a typeface loaded from assets with its asset path as the family name, so
     * that path is compared instead of rendering any glyph.
     */
    private static String font(TextView view) {
        Typeface typeface = view.getTypeface();
        return shadowOf(typeface).getFontDescription().getFamilyName();
    }

    /** The app's text views take their font from assets/fonts, by weight or by the name set in the layout. */
    @Test
    public void typefacedTextViewsLoadFontsFromAssets() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The title of this layout sets no weight, so the regular font is expected.
        View card = LayoutInflater.from(activity).inflate(R.layout.selfcare_loading_card, null);
        assertEquals("fonts/DejaVuSans.ttf", font((TextView) card.findViewById(R.id.title)));

        // A textStyle of "1" selects the extra-light file.
        AttributeSet light = Robolectric.buildAttributeSet().addAttribute(R.attr.textStyle, "1").build();
        assertEquals("fonts/DejaVuSans-ExtraLight.ttf", font(new SMMTextView(activity, light)));

        // When a typeface name is given, it takes precedence over the weight, even though
        // textStyle is still "1".
        AttributeSet named = Robolectric.buildAttributeSet().addAttribute(R.attr.typeface, "Arial-Bold.ttf")
                .addAttribute(R.attr.textStyle, "1").build();
        assertEquals("fonts/Arial-Bold.ttf", font(new SMMTextView(activity, named)));
    }
}
