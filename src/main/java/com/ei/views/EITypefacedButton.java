/*
 * A button that applies typeface styling through a new EITypefaceImplementation, first from its
 * XML attributes and again each time a text appearance is set. The constructors chain down to the
 * four-argument one, which runs the superclass constructor, styles the view with itself as both
 * target and font provider, then optionally adds the subpixel text flag. getCustomFont returns
 * null for every type.
 */
package com.ei.views;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ei.views.typeface.EITypefaceImplementation;
import com.ei.views.typeface.EITypefaceInterface;

public class EITypefacedButton extends EIButton implements EITypefaceInterface {
	public EITypefacedButton(Context context, AttributeSet attrs) {
		this(context, attrs, false);
	}

	public EITypefacedButton(Context context, AttributeSet attrs, boolean isSubPixel) {
		// The two-argument path uses DEFAULT_STYLE_ATTR as the default style attribute and leaves
		// subpixel rendering off.
		this(context, attrs, DEFAULT_STYLE_ATTR, isSubPixel);
	}

	public EITypefacedButton(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs, defStyle, false);
	}

	public EITypefacedButton(Context context, AttributeSet attrs, int defStyle, boolean isSubPixel) {
		super(context, attrs, defStyle);

		// Runs after super, so the typeface helper works on a view whose base attributes are
		// already applied; defStyleRes is always passed as 0.
		this.styleTextView(this, this, attrs, defStyle, 0);
		if (isSubPixel)
			this.setPaintFlags(this.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
	}

	@Override
	public void setTextAppearance(Context context, int resid) {
		super.setTextAppearance(context, resid);
		// The typeface is styled again after the superclass applies the appearance resource, since
		// that resource can carry its own typeface settings.
		this.styleTextViewTextAppearance(this, this, resid);
	}

	@Override
	public String getCustomFont(EITypefaceType type) {
		return null;
	}

	public void styleTextView(TextView textView, EITypefaceInterface overridingCustomFont, AttributeSet attrs, int defStyle, int defStyleRes) {
		new EITypefaceImplementation().styleTextView(textView, overridingCustomFont, attrs, defStyle, defStyleRes);
	}

	public void styleTextViewTextAppearance(TextView textView, EITypefaceInterface overridingCustomFont, int resid) {
		new EITypefaceImplementation().styleTextViewTextAppearance(textView, overridingCustomFont, resid);
	}
}
