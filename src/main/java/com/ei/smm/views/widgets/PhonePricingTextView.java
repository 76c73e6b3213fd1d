/*
 * Text view that shows paid-call pricing for a SpidItem. setSpidItem reads per-call and per-minute
 * costs from the item's outputs, then updateText picks a message; the font comes from
 * SpecialTelephoneNumberTextView.
 */
package com.ei.smm.views.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.ei.EIApplication;
import com.ei.containers.Amount;
import com.ei.smm.R;
import com.ei.spidengine.bo.common.SpidOutput;
import com.ei.spidengine.bo.page.item.SpidItem;
import com.ei.utils.Phrase;

public class PhonePricingTextView extends SpecialTelephoneNumberTextView
{
  public static final String COST_PER_CALL_POSITION   = "cost_per_call";
  public static final String COST_PER_MINUTE_POSITION = "cost_per_minute";

  private Amount    costPerCall;
  private Amount    costPerMinute;
  private SpidItem  item;

  public PhonePricingTextView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public void setSpidItem(SpidItem item)
  {
    this.item = item;

    // Costs are cleared first so that values from a previously set item never carry over. If
    // several outputs share a position, the last one wins.
    costPerCall = null;
    costPerMinute = null;

    for (SpidOutput output : item.getOutputs())
    {
      if(output.getPosition().equals(COST_PER_CALL_POSITION))
      {
        costPerCall = Amount.parse(output.getValue());
      }
      else if(output.getPosition().equals(COST_PER_MINUTE_POSITION))
      {
        costPerMinute = Amount.parse(output.getValue());
      }
    }
    updateText();
  }


  private void updateText ()
  {
    // Text changes only when the item's layout name matches this paid-call layout's resource entry
    // name; for any other layout the current text stays.
    if(item.getLayout().equals(EIApplication.getApplication().getResources().getResourceEntryName(R.layout.item_generic_phonenumber_sva_paid_service_paid_call)))
    {
      if(costPerMinute == null && costPerCall == null)
      {
        setText(R.string.sva_paid_service_paid_call);
      }
      else if(costPerMinute != null)
      {
        // Per-minute cost takes priority, so when both costs are present only the minute cost is
        // shown. The placeholder keys must match those in the string resources.
        setText(Phrase.from(R.string.sva_paid_service_paid_call_minuteCost)
                .put("minuteCost",costPerMinute.format(Amount.SYMBOL_AMOUNT_FORMATTER))
                .toString());
      }
      else
      {
        setText(Phrase.from(R.string.sva_paid_service_paid_call_callCost)
                .put("callCost",costPerCall.format(Amount.SYMBOL_AMOUNT_FORMATTER))
                .toString());
      }
    }
  }



}
