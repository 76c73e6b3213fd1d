/*
 * A check box that routes typeface styling through a new EITypefaceImplementation, once from its
 * XML attributes at construction and again whenever a text appearance is applied. All constructors
 * end in the four-argument one, which calls super, styles the view with itself as both target and
 * font provider, and optionally ORs in the subpixel text flag. getCustomFont returns null for
 * every type.
 */
package com.ei.views;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ei.views.typeface.EITypefaceImplementation;
import com.ei.views.typeface.EITypefaceInterface;

public class EITypefacedCheckBox extends EICheckBox implements
		EITypefaceInterface {
	public EITypefacedCheckBox(Context context, AttributeSet attrs) {
		this(context, attrs, false);
	}

	public EITypefacedCheckBox(Context context, AttributeSet attrs,
			boolean isSubPixel) {
		// Without an explicit style the platform check box style attribute is the default, with
		// subpixel rendering off.
		this(context, attrs, android.R.attr.checkboxStyle, isSubPixel);
	}

	public EITypefacedCheckBox(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs, defStyle, false);
	}

	public EITypefacedCheckBox(Context context, AttributeSet attrs,
			int defStyle, boolean isSubPixel) {
		super(context, attrs, defStyle);

		// Follows super so the helper sees the base attributes already applied; defStyleRes is
		// fixed at 0.
		this.styleTextView(this, this, attrs, defStyle, 0);
		if (isSubPixel)
			this.setPaintFlags(this.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
	}

	@Override
	public void setTextAppearance(Context context, int resid) {
		super.setTextAppearance(context, resid);
		// Typeface styling is repeated after super because the appearance resource may set its own
		// typeface.
		this.styleTextViewTextAppearance(this, this, resid);
	}

	@Override
	public String getCustomFont(EITypefaceType type) {
		return null;
	}

	public void styleTextView(TextView textView,
			EITypefaceInterface overridingCustomFont, AttributeSet attrs,
			int defStyle, int defStyleRes) {
		new EITypefaceImplementation().styleTextView(textView,
				overridingCustomFont, attrs, defStyle, defStyleRes);
	}

	public void styleTextViewTextAppearance(TextView textView,
			EITypefaceInterface overridingCustomFont, int resid) {
		new EITypefaceImplementation().styleTextViewTextAppearance(textView,
				overridingCustomFont, resid);
	}
}
