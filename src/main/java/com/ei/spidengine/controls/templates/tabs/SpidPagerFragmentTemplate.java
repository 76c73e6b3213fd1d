/*
 * Tabbed pager whose pages come from the SpidTabs passed in the fragment arguments. A tab with an
 * embedded view gets its fragment directly; a tab with only a link gets a placeholder while
 * callSpidTab fetches the view, tracking progress in loadingTabViews and storing the result in
 * loadedTabViews, after which the page is invalidated so getFragment rebuilds it from the loaded
 * view. Placeholders are updated on each state change and can ask this pager to retry. A tab's
 * analytics are reported when its page is selected, when it is first shown, or when it finishes
 * loading while on screen.
 */
package com.ei.spidengine.controls.templates.tabs;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.ei.controls.fragments.templates.EIPagerFragmentTemplate;
import com.ei.detail.EIDetailElement;
import com.ei.spidengine.SpidApplication;
import com.ei.spidengine.bo.SpidView;
import com.ei.spidengine.bo.page.SpidAnalytics;
import com.ei.spidengine.bo.page.item.SpidItem;
import com.ei.spidengine.bo.tabs.SpidTabView;
import com.ei.spidengine.bo.tabs.SpidTabs;
import com.ei.spidengine.controls.SpidActivity;
import com.ei.spidengine.controls.templates.common.SpidFragmentCommon;
import com.ei.spidengine.controls.templates.common.SpidFragmentCommonInterface;
import com.ei.spidengine.controls.templates.common.SpidInheritanceInterface;
import com.ei.spidengine.utils.SpidUtils;
import com.ei.spidengine.webservice.SpidResponse;
import com.ei.spidengine.webservice.SpidWebServiceListener;
import com.ei.spidengine.webservice.common.SpidWebServiceInterface;
import com.ei.utils.Log;
import com.ei.webservice.WebService;
import com.ei.webservice.exceptions.WebServiceException;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class SpidPagerFragmentTemplate extends EIPagerFragmentTemplate implements SpidWebServiceListener, SpidFragmentCommonInterface, SpidInheritanceInterface, ViewPager.OnPageChangeListener {

  /**
   * States of a tab whose view is fetched over the network; a tab absent from loadingTabViews has
   * either never been requested or has already loaded.
   */
  public enum TabLoadingState {
    IDLE,
    LOADING,
    ERROR,
  }

  /**
   * This maps keeps track of the Tab that are loading or have failed to load
   */
  private HashMap<SpidTabView, TabLoadingState> loadingTabViews = new HashMap<SpidTabView, TabLoadingState>();
  /**
   * Views fetched for link-only tabs, keyed by tab; getFragmentFromSource and callAnalyticsOfPage
   * look here only when the tab has no embedded view.
   */
  private HashMap<SpidTabView, SpidView> loadedTabViews = new HashMap<SpidTabView, SpidView>();
  private SpidTabs spidTabs;

  @Override
  public Drawable getViewPagerDrawableSeparator() {
    return null;
  }

  /**
   * Read from the arguments once and cached; it stays null if no tabs were passed, which
   * isDataAvailable checks.
   */
  protected SpidTabs getSpidTabs() {
    if (spidTabs == null) {
      spidTabs = (SpidTabs) getArguments().getSerializable(SpidActivity.SPID_TABS_EXTRA);
    }
    return spidTabs;
  }

  @Override
  protected int getErrorReloadLayoutId() {
    return 0;
  }

  @Override
  protected int getLayoutId() {
    // Subclasses decide through willDisplayASpidView whether the layout comes from the tabs'
    // template or from the parent class.
    if (willDisplayASpidView()) {
      return SpidUtils.retrieveTemplateFromSpidTabs(getSpidTabs());
    }
    return super.getLayoutId();
  }

  @Override
  public boolean isDataAvailable() {
    // A pager not showing a SPiD view needs no tabs, so it reports its data as available.
    if (!willDisplayASpidView()) {
      return true;
    }
    return getSpidTabs() != null;
  }

  @Override
  protected void onPagerAdapterSet() {
    super.onPagerAdapterSet();
    // Registering as page-change listener makes onPageSelected report analytics as the user
    // changes page.
    getViewPager().addOnPageChangeListener(this);
    boolean isAnySelected = false;
    // If several tabs are selected, the last one wins, as every match calls setCurrentItem.
    // Selecting the page already shown fires no page-selected event, so it counts as no selection.
    for (int i = 0; i < getSpidTabs().getTabViews().size(); i++) {
      SpidTabView tabView = getSpidTabs().getTabViews().get(i);
      if (tabView.isSelected()) {
        isAnySelected = i != getViewPager().getCurrentItem();
        getViewPager().setCurrentItem(i);
      }
    }
    if (!isAnySelected) {
      //Manually log the shown tab, when no page-selected event was fired
      callAnalyticsOfPage(getViewPager().getCurrentItem());
    }
  }

  @Override
  public int getCount() {
    return getSpidTabs().getTabViews().size();
  }

  @Override
  public Fragment getFragment(int pagePosition) {
    // Page positions map one-to-one to the tab list, matching getCount.
    return getFragmentFromSource(getSpidTabs().getTabViews().get(pagePosition));
  }

  /**
   * Lookup order: the tab's embedded view, then a previously loaded view, otherwise start loading
   * and return a placeholder.
   */
  private Fragment getFragmentFromSource(SpidTabView spidTabView) {
    if (spidTabView.getSource().getView() != null) {
      return SpidFragmentCommon.instantiateSpidViewFragment(spidTabView.getSource().getView());
    } else if (loadedTabViews.get(spidTabView) != null) {
      return SpidFragmentCommon.instantiateSpidViewFragment(loadedTabViews.get(spidTabView));
    } else {
        // Url to be loaded
        // Trigger the loading of the subPage
        loadSource(spidTabView);

        // Return a place holder fragment while the content is loading in the background
        Bundle bundle = new Bundle();
        // loadSource runs first, so for a fresh tab the state packed here is normally already
        // LOADING, or ERROR if an earlier attempt failed; the application picks the placeholder
        // class.
        bundle.putSerializable(SpidPlaceholderLoadingFragment.SPID_TAB_VIEW_EXTRA, spidTabView);
        bundle.putSerializable(SpidPlaceholderLoadingFragment.SPID_TAB_VIEW_LOADING_STATE, loadingTabViews.get(spidTabView));

      return Fragment.instantiate(SpidApplication.getResourcesContext(),
                SpidApplication.getSpidApplication().getSpidTabLoadingFragmentTemplateClass(spidTabView,bundle).getName(),
                bundle);
    }
  }

  /**
   * This method triggers the loading of the given SpidTabView source
   * @param spidTabView The SpidTabView whose source will be loaded
   */
  private synchronized void loadSource(SpidTabView spidTabView) {
    // Only an IDLE tab starts a request; a tab already LOADING or in ERROR is left alone, so
    // rebuilding a page fires no duplicate call and a failed tab waits for its placeholder to
    // retry.
    TabLoadingState state = loadingTabViews.get(spidTabView);
    if (state == null) {
      state = TabLoadingState.IDLE;
      loadingTabViews.put(spidTabView, state);
    }
    switch (state) {
      case IDLE:
        callSpidTab(spidTabView);
        break;
    }
  }

  private void updateTabViewState(SpidTabView spidTabView, TabLoadingState newState) {
    // update the state of the pager only if the state did changed
    if (newState != loadingTabViews.get(spidTabView)) {
      loadingTabViews.put(spidTabView, newState);
      notifyPlaceHolderFragment(spidTabView);
    }
  }


  /**
   * This method will update the view fragment of a SpidTabView with the correct loading state
   *
   * @param spidTabView The SpidTabView whose state did change
   */
  private void notifyPlaceHolderFragment(SpidTabView spidTabView) {
    // Finds the page's live fragment by the tab's position and updates it only if it is a
    // placeholder, with forceUpdate false so the update starts no new load.
    Fragment instantiatedFragment = getInstantiatedFragment(getSpidTabs().getTabViews().indexOf(spidTabView));
    if (instantiatedFragment != null && instantiatedFragment instanceof SpidPlaceholderLoadingFragment) {
      ((SpidPlaceholderLoadingFragment) instantiatedFragment).updateDisplayInternal(loadingTabViews.get(spidTabView), false);
    }
  }


  /**
   * Public so placeholders can retry: the tab is marked LOADING before the request goes out, then
   * the listener either stores the view or marks ERROR.
   */
  public void callSpidTab(final SpidTabView spidTabView) {
    updateTabViewState(spidTabView, TabLoadingState.LOADING);
    SpidWebServiceListener listener = new SpidWebServiceListener() {
      @Override
      public void onError(WebServiceException e, WebService currentService) {
        Log.e(e);
        updateTabViewState(spidTabView, TabLoadingState.ERROR);
      }

      @Override
      public void onSpidServiceResponse(SpidResponse spidResponse, SpidWebServiceInterface webServiceInterface) {
        // On success the tab leaves loadingTabViews and its page is invalidated so getFragment
        // rebuilds it from loadedTabViews; analytics fire only if this tab is on screen, since
        // other tabs report theirs through onPageSelected. Content that is not a SpidView throws.
        if (spidResponse.getContent() instanceof SpidView) {
          SpidView spidView = (SpidView) spidResponse.getContent();
          loadedTabViews.put(spidTabView, spidView);
          loadingTabViews.remove(spidTabView);
          int tabPosition = getSpidTabs().getTabViews().indexOf(spidTabView);
          getAdapter().invalidatePage(tabPosition);
          if (tabPosition == getViewPager().getCurrentItem()) {
            callAnalyticsOfPage(tabPosition);
          }
        } else {
          throw new RuntimeException("Unsupported content type in tabs");
        }
      }

      @Override
      public void onServiceStarted(WebService currentService) {

      }

      @Override
      public void onServiceFinished(WebService currentService) {

      }
    };
    // The request targets the tab source's link, with this fragment as caller and the per-tab
    // listener receiving the outcome.
    SpidUtils.callSpidWebService(this, spidTabView.getSource().getLink(), null, listener, null, false);

  }

  @Override
  public void onSpidServiceResponse(SpidResponse spidResponse, SpidWebServiceInterface webServiceInterface) {
    // Responses delivered to this fragment itself, rather than to a per-tab listener, open a new
    // SpidActivity from the view that made the call.
    SpidActivity.startWithSpidResponse(spidResponse, this, webServiceInterface.getCallingView());
  }

  @Override
  public void onDetailElementAdded(SpidItem spidItem, EIDetailElement eIDetailElement) {

  }

  @Override
  public boolean drawDividers() {
    // With both divider flags false, processSpidView given this pager leaves item divider flags
    // unchanged.
    return false;
  }

  @Override
  public boolean drawDividerForLastItemInSection() {
    return false;
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

  }

  protected void callAnalyticsOfPage(int pagePosition) {
    Log.i("callAnalyticsOfPage: " + pagePosition);
    // Uses the same lookup order as getFragmentFromSource; a tab still loading only logs a
    // warning, and its analytics are sent by the load listener if it finishes while shown.
    SpidTabView spidTabView = getSpidTabs().getTabViews().get(pagePosition);
    if (spidTabView.getSource().getView() != null) {
      ArrayList<SpidAnalytics> analytics = spidTabView.getSource().getView().getAnalytics();
      if (analytics != null && !analytics.isEmpty()) {
        SpidApplication.getSpidApplication().onAnalyticsReceived(getEIActivity(), analytics, false);
      }
    } else if (loadedTabViews.get(spidTabView) != null) {
      ArrayList<SpidAnalytics> analytics = loadedTabViews.get(spidTabView).getAnalytics();
      if (analytics != null && !analytics.isEmpty()) {
        SpidApplication.getSpidApplication().onAnalyticsReceived(getEIActivity(), analytics, false);
      }
    } else {
      Log.w("callAnalyticsOfPage: " + pagePosition + " is ignored because the page is still loading.");
    }
  }

  @Override
  public void onPageSelected(int position) {
    callAnalyticsOfPage(position);
  }

  @Override
  public void onPageScrollStateChanged(int state) {

  }
}
