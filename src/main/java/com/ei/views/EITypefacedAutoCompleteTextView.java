/*
 * Autocomplete text view that hands typeface styling to a new EITypefaceImplementation at
 * construction and again after each text appearance change, passing itself as both the text view
 * and the observer. Every constructor ends in the four-argument one, which defaults to the
 * platform autocomplete style. Subpixel rendering stays off unless it is asked for.
 */
package com.ei.views;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ei.views.typeface.EITypefaceImplementation;
import com.ei.views.typeface.EITypefaceInterface;

/**
 * {@link EIAutoCompleteTextView} whose typeface is applied through {@link EITypefaceImplementation}.
 */
public class EITypefacedAutoCompleteTextView
		extends EIAutoCompleteTextView
		implements EITypefaceInterface {
	public EITypefacedAutoCompleteTextView(final Context context, final AttributeSet attrs) {
		this(context, attrs, false);
	}

	public EITypefacedAutoCompleteTextView(final Context context, final AttributeSet attrs, final boolean subpixelText) {
		this(context, attrs, android.R.attr.autoCompleteTextViewStyle, subpixelText);
	}

	public EITypefacedAutoCompleteTextView(final Context context, final AttributeSet attrs, final int defStyle) {
		this(context, attrs, defStyle, false);
	}

	public EITypefacedAutoCompleteTextView(final Context context, final AttributeSet attrs, final int defStyle, final boolean subpixelText) {
		super(context, attrs, defStyle);

		styleTextView(this, this, attrs, defStyle, 0);
		
		// enable subpixel text rendering when requested
		if (subpixelText) {
			// ORing keeps the paint flags already set and only adds subpixel rendering.
			setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
		}
	}

	@Override
	public void setTextAppearance(final Context context, final int resId) {
		super.setTextAppearance(context, resId);

		// Runs after super, so the typeface styling is applied on top of the appearance just set
		// instead of being replaced by it.
		styleTextViewTextAppearance(this, this, resId);
	}

	@Override
	public void styleTextView(final TextView textView, final EITypefaceInterface observer, final AttributeSet attrs, final int defStyle, final int defStyleRes) {
		// Each call builds a fresh EITypefaceImplementation, so no styling state carries over
		// between calls. From the constructor, defStyleRes is 0.
		new EITypefaceImplementation().styleTextView(textView, observer, attrs, defStyle, defStyleRes);
	}

	@Override
	public void styleTextViewTextAppearance(final TextView textView, final EITypefaceInterface observer, final int resId) {
		new EITypefaceImplementation().styleTextViewTextAppearance(textView, observer, resId);
	}

	@Override
	public String getCustomFont(EITypefaceType typefaceType) {
		// Returns null for every typeface type instead of a font file name.
		return null;
	}
	
	
}
