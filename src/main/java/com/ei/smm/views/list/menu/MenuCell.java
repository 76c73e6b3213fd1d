/*
 * Recycler cell that shows a menu entry's icon and title. Subclasses choose which view holds the
 * icon by overriding getImageViewId, and fillWithItem sets a clickable or transparent background
 * for each item.
 */
package com.ei.smm.views.list.menu;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ei.adapters.items.RecyclerItem;
import com.ei.bo.EIMenuEntry;
import com.ei.controls.fragments.templates.listener.EIRecyclerAdapterListener;
import com.ei.smm.R;
import com.ei.views.recycler.EIRecyclerCellView;
import com.ei.views.recycler.EIRecyclerViewHolder;

public class MenuCell extends EIRecyclerCellView
{
  protected TextView textView;
  protected ImageView imageView;

  public MenuCell(Context context)
  {
    super(context);

    setContentView(R.layout.item_generic_simple);

    textView = (TextView) findViewById(R.id.title);
    // getImageViewId is called from this constructor, before a subclass's own fields are
    // initialised, so overrides must return a constant id.
    imageView = (ImageView) findViewById(getImageViewId());

    textView.setVisibility(View.VISIBLE);

    imageView.setVisibility(View.VISIBLE);
  }

  protected int getImageViewId()
  {
    return R.id.icon;
  }

  @Override
  public void fillWithObject(Object data, RecyclerItem item)
  {
    // Other data types leave the views unchanged. Selection is copied to both views so that
    // state-dependent drawables and text colours follow the entry.
    if (data instanceof EIMenuEntry)
    {

      EIMenuEntry entry = (EIMenuEntry) data;
      imageView.setImageDrawable(entry.getIcon());
      imageView.setSelected(entry.isSelected());

      textView.setText(entry.getTitle());
      textView.setSelected(entry.isSelected());
    }
  }

  @Override
  public void fillWithItem(RecyclerItem item, RecyclerItem nextItem, RecyclerItem prevItem, EIRecyclerViewHolder eiRecyclerViewHolder, EIRecyclerAdapterListener listener)
  {
    super.fillWithItem(item, nextItem, prevItem, eiRecyclerViewHolder, listener);
    // Both branches set the background, so a cell bound to a non-clickable item does not keep the
    // touch highlight from an earlier clickable one.
    if(item.isClickable())
    {
      TypedValue outValue = new TypedValue();
      getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
      setBackgroundResource(outValue.resourceId);
    }else
    {
      setBackgroundResource(R.drawable.transparent);
    }
  }
}
