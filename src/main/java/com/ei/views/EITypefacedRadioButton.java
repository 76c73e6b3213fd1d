/*
 * A radio button that applies typeface styling through a new EITypefaceImplementation, first from
 * its XML attributes and then again whenever a text appearance is applied. The constructors chain
 * to the four-argument one, which calls super, styles the view with itself as both target and font
 * provider, and adds the subpixel text flag when asked. getCustomFont returns null for every type.
 */
package com.ei.views;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ei.views.typeface.EITypefaceImplementation;
import com.ei.views.typeface.EITypefaceInterface;

public class EITypefacedRadioButton extends EIRadioButton implements
EITypefaceInterface {
	public EITypefacedRadioButton(Context context, AttributeSet attrs) {
		this(context, attrs, false);
	}

	public EITypefacedRadioButton(Context context, AttributeSet attrs,
			boolean isSubPixel) {
		// With no explicit style, the platform radio button style attribute is the default and
		// subpixel rendering stays off.
		this(context, attrs, android.R.attr.radioButtonStyle, isSubPixel);
	}

	public EITypefacedRadioButton(Context context, AttributeSet attrs,
			int defStyle) {
		this(context, attrs, defStyle, false);
	}

	public EITypefacedRadioButton(Context context, AttributeSet attrs,
			int defStyle, boolean isSubPixel) {
		super(context, attrs, defStyle);

		// Runs once super has processed the attributes; defStyleRes is passed as 0.
		this.styleTextView(this, this, attrs, defStyle, 0);
		if (isSubPixel)
			this.setPaintFlags(this.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
	}

	@Override
	public void setTextAppearance(Context context, int resid) {
		super.setTextAppearance(context, resid);
		// The typeface is applied again after super, since the appearance resource may carry a
		// typeface of its own.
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
