/*
 * An edit text that styles its typeface through a new EITypefaceImplementation, at construction
 * from the XML attributes and again whenever a text appearance is applied. Every constructor ends
 * in the four-argument one, which calls super, styles the view with itself as both the target and
 * the font provider, then optionally ORs in the subpixel text flag. getCustomFont returns null for
 * every type.
 */
package com.ei.views;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ei.views.typeface.EITypefaceImplementation;
import com.ei.views.typeface.EITypefaceInterface;

public class EITypefacedEditText extends EIEditText implements
		EITypefaceInterface {

	public EITypefacedEditText(Context context, AttributeSet attrs) {
		this(context, attrs, false);
	}

	public EITypefacedEditText(Context context, AttributeSet attrs,
			boolean isSubPixel) {
		// Defaults to the platform edit text style attribute, with subpixel rendering off.
		this(context, attrs, android.R.attr.editTextStyle, isSubPixel);
	}

	public EITypefacedEditText(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs, defStyle, false);
	}

	public EITypefacedEditText(Context context, AttributeSet attrs,
			int defStyle, boolean isSubPixel) {
		super(context, attrs, defStyle);

		// Must follow super, since the view is passed in as the target; defStyleRes is always 0.
		this.styleTextView(this, this, attrs, defStyle, 0);
		if (isSubPixel)
			this.setPaintFlags(this.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
	}

	@Override
	public void setTextAppearance(Context context, int resid) {
		super.setTextAppearance(context, resid);
		// Re-styles after super, because the appearance resource can replace the typeface.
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
