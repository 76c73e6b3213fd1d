/*
 * Text view that maps font weights to string resources shared with other widgets. It can show a
 * signed Amount in a positive or negative colour and restores its original colour through
 * onTextSet.
 */
package com.ei.smm.views.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import com.ei.EIApplication;
import com.ei.containers.Amount;
import com.ei.smm.R;
import com.ei.spidengine.bo.common.SpidAmountTextOutput;
import com.ei.views.EITypefacedTextView;
import com.ei.views.typeface.EITypefaceInterface;

/**
 * Helper class for a spidster TextView object
 */
public class SMMTextView extends EITypefacedTextView implements SpidAmountTextOutput
{
  private ColorStateList defaultTextColor ;

  public SMMTextView(Context context, AttributeSet attrs)
  {
    super(context, attrs,true);
    // Captured after the superclass has applied the XML attributes, so resetTextColor returns to
    // the colour declared in the layout.
    defaultTextColor = getTextColors();
  }

  @Override
  public String getCustomFont(EITypefaceInterface.EITypefaceType type)
  {
    return getSpidsterCustomFont(type);
  }

  public static String getSpidsterCustomFont(EITypefaceInterface.EITypefaceType type)
  {
    // Each weight maps to its own font string resource, and any other type falls back to the
    // regular font.
    switch (type)
    {
      case LIGHT:
        return EIApplication.getResourcesContext().getString(R.string.font_light);
      case REGULAR:
        return EIApplication.getResourcesContext().getString(R.string.font_regular);
      case MEDIUM:
        return EIApplication.getResourcesContext().getString(R.string.font_medium);
      case BOLD:
        return EIApplication.getResourcesContext().getString(R.string.font_bold);
      default:
        return EIApplication.getResourcesContext().getString(R.string.font_regular);
    }
  }

  @Override
  public void setAmount(Amount amount)
  {
    setText(amount.format(Amount.SIGNED_AMOUNT_FORMATTER));
    // Colouring comes after setText because onTextSet restores the default colour, which would
    // otherwise undo the sign colour.
    colorTextView(amount.isPositive());
  }
  @Override
  public void onTextSet(CharSequence text)
  {
    resetTextColor();
  }



  public void colorTextView(boolean isPositive)
  {
    // Any amount for which isPositive is false gets the negative colour.
    if (isPositive)
    {
      setTextColor(getResources().getColor(R.color.common_positive_color));
    } else
    {
      setTextColor(getResources().getColor(R.color.common_negative_color));
    }
  }

  public void resetTextColor()
  {
    setTextColor(defaultTextColor);
  }
}
