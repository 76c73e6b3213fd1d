/*
 * Edit text that uses the shared SMMTextView fonts. When it sits in a TextInputLayout, it turns an
 * input length filter into that layout's character counter. The first time a counter is set up, it
 * shrinks the bottom margin of the nearest enclosing holder_VG view to make room. setEnabled then
 * keeps the counter visible only while the field is enabled.
 */
package com.ei.smm.views.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.design.widget.TextInputLayout;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.ei.smm.R;
import com.ei.views.EITypefacedEditText;
import com.ei.views.typeface.EITypefaceInterface;

import java.lang.reflect.Field;

/**
 * Helper class for a spidster EditText object
 */
public class SMMEditText extends EITypefacedEditText
{
  private boolean useCharacterCounting = false;
  private boolean disableCharacterCounting = false;
  private boolean holderMarginReduced = false;

  public SMMEditText(Context context, AttributeSet attrs)
  {
    super(context, attrs, true);
  }

  @Override
  public String getCustomFont(EITypefaceInterface.EITypefaceType type)
  {
    return SMMTextView.getSpidsterCustomFont(type);
  }

  @Override
  public void setFilters(InputFilter[] filters)
  {
    super.setFilters(filters);

    // Only enabled fields directly inside a TextInputLayout get a counter. Each LengthFilter found
    // overwrites the counter maximum, so with several filters the last one wins.
    if (isEnabled() && filters != null && getParent() instanceof TextInputLayout)
    {
      for (InputFilter inputFilter : filters)
      {
        if (inputFilter instanceof InputFilter.LengthFilter)
        {
          InputFilter.LengthFilter lengthFilter = (InputFilter.LengthFilter) inputFilter;

          Integer maxLength = null;
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
          {
            maxLength = lengthFilter.getMax();
          } else
          {
            // getMax() is not available before API 21, read the private field instead
            try
            {
              Field mMax = lengthFilter.getClass().getDeclaredField("mMax");
              mMax.setAccessible(true);
              maxLength = (Integer) mMax.get(lengthFilter);
            } catch (Exception e)
            {
              // ignored
            }
          }

          // If reflection fails, maxLength stays null and this filter leaves the counter
          // untouched.
          if (maxLength != null)
          {
            ((TextInputLayout) getParent()).setCounterMaxLength(maxLength);
            ((TextInputLayout) getParent()).setCounterEnabled(!disableCharacterCounting);
            useCharacterCounting = true;
          }

        }
      }

      // The counter takes up space below the field, so the enclosing holder's bottom margin is
      // reduced by one large margin, once per field.
      if (useCharacterCounting && !holderMarginReduced && getParent() instanceof TextInputLayout)
      {
        // reduce the bottom margin
        ViewGroup container = (ViewGroup) getParent().getParent();

        // Climbs from the TextInputLayout's parent until it reaches the holder_VG view or runs out
        // of ViewGroup ancestors; when no holder is found, the margin is left alone.
        while (container != null && container.getId() != R.id.holder_VG)
        {
          container = container.getParent() instanceof ViewGroup ? (ViewGroup) container.getParent() : null;
        }

        if (container != null)
        {

          // The holder's layout params must be margin params. holderMarginReduced is set only
          // after a successful change, so later setFilters calls cannot shrink the margin again.
          ViewGroup.MarginLayoutParams layoutParam = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
          layoutParam.bottomMargin -= (int) getResources().getDimension(R.dimen.large_margin_v);

          container.setLayoutParams(layoutParam);
          holderMarginReduced = true;
        }
      }
    }

  }

  @Override
  public void setEnabled(boolean enabled)
  {
    super.setEnabled(enabled);

    // Disabling hides the counter. Re-enabling shows it again only if a length filter configured
    // it earlier.
    if (getParent() instanceof TextInputLayout)
    {
      ((TextInputLayout) getParent()).setCounterEnabled(enabled && useCharacterCounting && !disableCharacterCounting);
    }
  }

  @Override
  public void setTypeface(Typeface typeface)
  {
    // the monospace typeface is ignored
    if (typeface != Typeface.MONOSPACE)
    {
      // Any other typeface, including null, reaches the superclass unchanged.
      super.setTypeface(typeface);
    }
  }
}
