/*
 * Text view that uses the font_arial_bold font string for every typeface weight and ignores the
 * requested type.
 */
package com.ei.smm.views.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.ei.smm.R;
import com.ei.views.EITypefacedTextView;
import com.ei.views.typeface.EITypefaceInterface;

public class SpecialTelephoneNumberTextView extends EITypefacedTextView
{
  public SpecialTelephoneNumberTextView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  @Override
  public String getCustomFont(EITypefaceInterface.EITypefaceType type)
  {
    return getResources().getString(R.string.font_arial_bold);
  }
}
