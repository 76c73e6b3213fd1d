package com.ei.spidengine.controls.templates.common;

import com.ei.detail.EIDetailElement;
import com.ei.spidengine.bo.page.item.SpidItem;

public interface SpidFragmentCommonInterface {

  /**
   * Called for each detail element created from a SpidItem.
   */
  public void onDetailElementAdded(SpidItem item, EIDetailElement eIDetailElement);

  /**
   * Should a Divider be drawn below each item of the list or detail view
   */
  boolean drawDividers();

  /**
   * Should a Divider be drawn below the last item of the list or detail view
   */
  boolean drawDividerForLastItemInSection();
}
