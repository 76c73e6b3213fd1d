/*
 * Grid cell that inflates the material menu entry layout and shows an EIMenuEntry's title and icon
 * over a ripple background.
 */
package com.ei.smm.views.grid;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.ei.adapters.items.RecyclerItem;
import com.ei.bo.EIMenuEntry;
import com.ei.smm.R;
import com.ei.smm.design.DesignUtils;
import com.ei.views.recycler.EIRecyclerCellView;

public class SMMGridMenuItem extends EIRecyclerCellView
{

  private ImageView iconView;
  private TextView title;
  private TextView badge;

  public SMMGridMenuItem(Context context)
  {
    super(context, R.layout.material_menu_entryitem);
    iconView = (ImageView) findViewById(R.id.icon);
    title = (TextView) findViewById(R.id.title);
  }

  @Override
  public void fillWithObject(Object data, RecyclerItem item)
  {
    // Data is cast before the null check, so only a null entry returns early, and the cell then
    // keeps whatever title and icon it showed before.
    EIMenuEntry menuEntry = (EIMenuEntry) data;

    if (menuEntry == null)
    {
      return;
    }

    title.setText(menuEntry.getTitle());
    DesignUtils.setRippleBackground(this);
    iconView.setImageDrawable(menuEntry.getIcon());

  }

}
