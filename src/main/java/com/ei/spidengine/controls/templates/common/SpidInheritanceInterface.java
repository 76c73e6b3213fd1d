/*
 * Lets a fragment report whether it will display a SPiD view.
 */
package com.ei.spidengine.controls.templates.common;

public interface SpidInheritanceInterface {
  public boolean willDisplayASpidView();
}
