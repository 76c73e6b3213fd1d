/*
 * Menu cell that tints the background of its icon view with a per-item colour. When the item
 * carries no colour, it falls back to the colour mapped to template 1.
 */
package com.ei.smm.views.list.menu;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;

import com.ei.adapters.items.RecyclerItem;
import com.ei.smm.R;
import com.ei.smm.adapters.ColoredRecyclerItem;
import com.ei.smm.ui.SMMTemplateMappingConfig;
import com.ei.spidengine.bo.page.item.SpidItem;

public class ColoredMenuCell extends MenuCell
{
  public ColoredMenuCell(Context context)
  {
    super(context);
  }

  @Override
  protected int getImageViewId()
  {
    // MenuCell's constructor calls this, so imageView binds to the icon background view, and the
    // menu icon is drawn over the tinted background.
    return R.id.icon_background;
  }

  @Override
  public void fillWithObject(Object data, RecyclerItem item)
  {
    super.fillWithObject(data, item);

    int color = SMMTemplateMappingConfig.getColorForTemplate(SpidItem.Template.TEMPLATE_1);
    if (item instanceof ColoredRecyclerItem)
    {
      ColoredRecyclerItem coloredRecyclerItem = (ColoredRecyclerItem) item;
      color = coloredRecyclerItem.getColor();
    }

    // Shape and gradient backgrounds are recoloured in place so that their shape survives; any
    // other background is replaced by a flat colour.
    if (imageView.getBackground() instanceof ShapeDrawable)
    {
      ShapeDrawable drawable = (ShapeDrawable) imageView.getBackground();
      drawable.getPaint().setColor(color);
    } else if (imageView.getBackground() instanceof GradientDrawable)
    {
      ((GradientDrawable) imageView.getBackground()).setColor(color);
    } else
    {
      imageView.setBackgroundColor(color);
    }

  }
}
