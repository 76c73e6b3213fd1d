/*
 * A text view that styles its typeface through a new EITypefaceImplementation, first from its XML
 * attributes at construction and again whenever a text appearance is applied. The constructors
 * chain to the four-argument one, which calls super, styles the view with itself as both target
 * and font provider, then optionally ORs in the subpixel text flag. getCustomFont returns null for
 * every type.
 */
package com.ei.views;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ei.views.typeface.EITypefaceImplementation;
import com.ei.views.typeface.EITypefaceInterface;

public class EITypefacedTextView extends EITextView implements
		EITypefaceInterface {
	public EITypefacedTextView(Context context, AttributeSet attrs) {
		this(context, attrs, false);
	}

	public EITypefacedTextView(Context context, AttributeSet attrs, boolean isSubPixel) {
		// Falls back to the platform text view style attribute, with subpixel rendering off.
		this(context, attrs, android.R.attr.textViewStyle, isSubPixel);
	}

	public EITypefacedTextView(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs, defStyle, false);
	}

	public EITypefacedTextView(Context context, AttributeSet attrs, int defStyle, boolean isSubPixel) {
		super(context, attrs, defStyle);

		// Runs after super has applied the base attributes; defStyleRes is fixed at 0.
		this.styleTextView(this, this, attrs, defStyle, 0);
		if (isSubPixel)
			this.setPaintFlags(this.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
	}

	@Override
	public void setTextAppearance(Context context, int resid) {
		super.setTextAppearance(context, resid);
		// Styling runs again after super because the appearance resource can change the typeface.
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
