/*
 * Shows an Amount split into a whole-number text and a fractional text followed by the currency
 * symbol.
 */
package com.ei.smm.views.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ei.containers.Amount;
import com.ei.smm.R;

import java.text.DecimalFormat;
import java.util.Currency;

public class ProductAmountView extends RelativeLayout
{
  private TextView integerTextView;
  private TextView fractionalTextView;
  private DecimalFormat fractionalFormat = new DecimalFormat(".00");


  public ProductAmountView(Context context)
  {
    super(context);
  }

  public ProductAmountView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public ProductAmountView(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
  }

  public ProductAmountView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
  {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  /**
   * Child views are looked up lazily on the first setAmount rather than in the constructors,
   * because children inflated from XML are not yet attached while a constructor runs.
   */
  private void init()
  {
    integerTextView = (TextView) findViewById(R.id.integer);
    fractionalTextView = (TextView) findViewById(R.id.fractional);
  }

  public void setAmount(Amount amount)
  {
    if(integerTextView == null)
    {
      init();
    }

    // The cast truncates toward zero. For example, 12.5 gives "12" and ".50" followed by the
    // currency's symbol, with the fraction formatted to two digits after the point.
    long integerPart = (long) amount.getAmount();
    integerTextView.setText(String.valueOf(integerPart));

    fractionalTextView.setText(fractionalFormat.format(amount.getAmount() - integerPart) + Currency.getInstance(amount.getCurrency()).getSymbol());
  }
}
