/*
 * Auto-fit text view that answers every font request with the same font file name, whatever
 * typeface type is asked for.
 */
package com.ei.views;

import android.content.Context;
import android.util.AttributeSet;

import com.ei.views.typeface.EITypefaceInterface;

public class EISpecialTelephoneNumberTextView
		extends EIAutoFitTextView {

	public EISpecialTelephoneNumberTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public String getCustomFont(EITypefaceInterface.EITypefaceType typefaceType) {
		return "Arial-Bold.ttf";
	}
}
