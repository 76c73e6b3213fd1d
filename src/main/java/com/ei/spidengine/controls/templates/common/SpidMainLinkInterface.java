package com.ei.spidengine.controls.templates.common;

import android.view.View;

import com.ei.spidengine.bo.SpidAction;

public interface SpidMainLinkInterface {

  /**
   * This method is called when the main link of a SPiD view is called. The object implementing this interface
   * is responsible of taking action at this point.
   */
  public void onMainLinkActionRequested(SpidAction spidAction, View view);
}
