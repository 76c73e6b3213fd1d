/*
 * Checkbox whose constructors pass straight to EITypefacedCheckBox and whose font comes from the
 * shared SMMTextView mapping.
 */
package com.ei.smm.views.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.ei.views.EITypefacedCheckBox;
import com.ei.views.typeface.EITypefaceInterface;

/**
 * Helper class for a spidster CheckBox object
 */
public class SMMCheckbox extends EITypefacedCheckBox
{

  public SMMCheckbox(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public SMMCheckbox(Context context, AttributeSet attrs, boolean lazyLoad)
  {
    super(context, attrs, lazyLoad);
  }

  public SMMCheckbox(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
  }

  public SMMCheckbox(Context context, AttributeSet attrs, int defStyle, boolean lazyLoad)
  {
    super(context, attrs, defStyle, lazyLoad);
  }

  /**
   * Delegating to SMMTextView.getSpidsterCustomFont keeps checkbox fonts in step with text views
   * for each weight, including the regular fallback.
   */
  @Override
  public String getCustomFont(EITypefaceInterface.EITypefaceType type)
  {
    return SMMTextView.getSpidsterCustomFont(type);
  }
}
