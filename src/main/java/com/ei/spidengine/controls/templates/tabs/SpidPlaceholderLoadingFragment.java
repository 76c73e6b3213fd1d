/*
 * Abstract placeholder page shown for a tab whose view is still being fetched: it reads the tab
 * and its loading state from its arguments, shows the error-reload view only in the ERROR state,
 * and on refresh asks the parent SpidPagerFragmentTemplate to fetch the tab again.
 */
package com.ei.spidengine.controls.templates.tabs;

import android.os.Bundle;

import com.ei.controls.fragments.templates.EIDetailFragmentTemplate;
import com.ei.spidengine.bo.tabs.SpidTabView;

public abstract class SpidPlaceholderLoadingFragment extends EIDetailFragmentTemplate {
  public static String SPID_TAB_VIEW_EXTRA = "SpidTabViewExtra";
  public static String SPID_TAB_VIEW_LOADING_STATE = "SpidTabViewLoadingState";

  private SpidTabView spidTabView;
  private SpidPagerFragmentTemplate.TabLoadingState spidLoadingState;

  /**
   * Both getters read the arguments once and cache the value; missing arguments leave null, which
   * makes isDataAvailable false.
   */
  protected SpidTabView getSpidTabView() {
    if (spidTabView == null) {
      if (getArguments() != null && getArguments().getSerializable(SPID_TAB_VIEW_EXTRA) != null) {
        spidTabView = (SpidTabView) getArguments().getSerializable(SPID_TAB_VIEW_EXTRA);
      }
    }
    return spidTabView;
  }

  protected SpidPagerFragmentTemplate.TabLoadingState getLoadingState() {
    if (spidLoadingState == null) {
      if (getArguments() != null && getArguments().getSerializable(SPID_TAB_VIEW_LOADING_STATE) != null) {
        spidLoadingState = (SpidPagerFragmentTemplate.TabLoadingState) getArguments().getSerializable(SPID_TAB_VIEW_LOADING_STATE);
      }
    }
    return spidLoadingState;
  }

  @Override
  public boolean isDataAvailable() {
    return getLoadingState() != null && getSpidTabView() != null;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The forced update on creation draws the initial state and, unless the tab is LOADING,
    // retries the load at once, so a placeholder created for an ERROR tab immediately asks the
    // pager again.
    if (isDataAvailable()) {
      updateDisplayInternal(getLoadingState(), true);
    }
  }

  /**
   * Writing the state back into the arguments keeps them in step with the cached field, so
   * getLoadingState and the argument bundle both report the latest state.
   */
  public void updateDisplayInternal(SpidPagerFragmentTemplate.TabLoadingState spidLoadingState, boolean forceUpdate) {
    // update only if the state did change or an update is forced
    if (spidLoadingState != getLoadingState() || forceUpdate) {
      // first update the state
      getArguments().putSerializable(SPID_TAB_VIEW_LOADING_STATE, spidLoadingState);
      this.spidLoadingState = spidLoadingState;
      // then update the display
      updateDisplay(spidLoadingState);
      // last, trigger a refresh when forced and not already loading
      if (forceUpdate && this.spidLoadingState != SpidPagerFragmentTemplate.TabLoadingState.LOADING) {
        requestRefresh();
      }
    }
  }


  protected void updateDisplay(SpidPagerFragmentTemplate.TabLoadingState spidLoadingState) {
    switch (spidLoadingState) {
      case IDLE:
      case LOADING:
        hideErrorReloadView();
        break;
      case ERROR:
        showErrorReloadView();
        break;
    }
  }

  @Override
  public void refresh() {
    requestRefresh();
  }

  protected void requestRefresh() {
    // The parent is cast without a check, so this placeholder must be hosted as a child of a
    // SpidPagerFragmentTemplate; with no parent, refresh does nothing.
    if (getParentFragment() != null) {
      ((SpidPagerFragmentTemplate) getParentFragment()).callSpidTab(getSpidTabView());
    }
  }
}
