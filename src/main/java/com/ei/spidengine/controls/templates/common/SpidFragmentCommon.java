/*
 * Static helpers shared by SPiD view fragments: they attach a view's header and footer items and
 * route its main-link actions, build the fragment that displays a view according to its type, turn
 * link actions into options-menu entries, and compute which sections and items draw dividers. They
 * keep no state of their own and only read the given SpidView and fragment, except
 * processSpidView, which writes divider flags into the view's items and then notifies the
 * application.
 */
package com.ei.spidengine.controls.templates.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.ei.controls.fragments.EIFragment;
import com.ei.spidengine.R;
import com.ei.spidengine.SpidApplication;
import com.ei.spidengine.bo.SpidAction;
import com.ei.spidengine.bo.SpidView;
import com.ei.spidengine.bo.common.SpidLink;
import com.ei.spidengine.bo.page.item.SpidItem;
import com.ei.spidengine.bo.page.section.SpidSection;
import com.ei.spidengine.controls.SpidActivity;
import com.ei.spidengine.controls.templates.SpidDetailFragmentTemplate;
import com.ei.spidengine.utils.SpidUtils;
import com.ei.utils.Log;

public class SpidFragmentCommon {


  /**
   * Will add common parts to most of the view fragments such as header/footer and action handling
   * @param fragment The fragment
   * @param rootView The view for the given fragment
   * @param spidView The spidView related to this fragment
   */
  public static void addCommonViewParts(EIFragment fragment, View rootView, SpidView spidView) {

    // Header and footer are rendered into the layout's technical header and footer containers, so
    // the root view passed in must contain those ids.
    if (spidView.getHeaderItem() != null) {
      ViewGroup vg = (ViewGroup) rootView.findViewById(R.id.spid_technical_header);
      SpidDetailFragmentTemplate.addEIDetailElement(fragment, vg, spidView.getHeaderItem());
    }

    if (spidView.getFooterItem() != null) {
      ViewGroup vg = (ViewGroup) rootView.findViewById(R.id.spid_technical_footer);
      SpidDetailFragmentTemplate.addEIDetailElement(fragment, vg, spidView.getFooterItem());
    }
    // Only MAIN_LINK actions are handled here, and only when the fragment implements
    // SpidMainLinkInterface, which leaves the fragment to decide what each one does; LINK actions
    // become menu entries in onCreateOptionsMenu instead.
    if (spidView.getActions() != null) {
      for (SpidAction action : spidView.getActions()) {
        if (action.getType() == SpidAction.SpidActionType.MAIN_LINK &&
            fragment instanceof SpidMainLinkInterface) {
          ((SpidMainLinkInterface) fragment).onMainLinkActionRequested(action, rootView);
        }
      }
    }
  }

  /**
   * Builds the fragment for a view: the view travels serialized in the arguments under
   * SPID_VIEW_EXTRA, the application picks the concrete class for each view type (it also sees the
   * bundle), and that class is instantiated by name. Types not listed reach the default branch and
   * yield null, so callers must handle a null fragment.
   */
  public static Fragment instantiateSpidViewFragment(SpidView spidView) {
    Fragment fragment = null;
    Bundle bundle = new Bundle();
    bundle.putSerializable(SpidActivity.SPID_VIEW_EXTRA, spidView);

    switch (spidView.getType()) {
      case DETAIL:
        fragment = Fragment.instantiate(SpidApplication.getResourcesContext(),
                SpidApplication.getSpidApplication().getSpidDetailFragmentTemplateClass(spidView, bundle).getName(),
                bundle);
        break;
      case FORM:
        fragment = Fragment.instantiate(SpidApplication.getResourcesContext(),
            SpidApplication.getSpidApplication().getSpidFormFragmentTemplateClass(spidView, bundle).getName(),
            bundle);
        break;
      case LIST:
        fragment = Fragment.instantiate(SpidApplication.getResourcesContext(),
            SpidApplication.getSpidApplication().getSpidListFragmentTemplateClass(spidView, bundle).getName(),
            bundle);
        break;
      case WEB_VIEW:
        fragment = Fragment.instantiate(SpidApplication.getResourcesContext(),
            SpidApplication.getSpidApplication().getSpidWebViewFragmentTemplateClass(spidView, bundle).getName(),
            bundle);
        break;
      default:
    }
    return fragment;
  }
  
  /**
   * Adds one menu item per LINK action, titled by the action, and skips other action types. A null
   * view only logs a warning and an empty action list a debug line, leaving the menu untouched.
   */
  public static void onCreateOptionsMenu(Menu menu, final EIFragment fragment, SpidView spidView) {
    if (spidView == null) {
      Log.w("No spidView found when creating option menu. " + fragment);
      return;
    }
    if (spidView.getActions() == null || spidView.getActions().isEmpty()) {
      Log.d("No menu found for spidView. " + fragment);
      return;
    }
    for (final SpidAction spidAction : spidView.getActions()) {
      if (spidAction.getType() == SpidAction.SpidActionType.LINK) {
        MenuItem menuItem = menu.add(spidAction.getTitle());
        if (spidAction.getIcon() != null) {
          if (spidAction.getIcon().startsWith("local://")) {
            menuItem.setIcon(SpidApplication.getTemplateMapConf().getDrawableIdForLocalImage(null, spidAction.getIcon().substring(8)));
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
          } else {
            Log.w("Ignoring icon for item " + spidAction.getTitle() + ". Not a local image. " + spidAction.getIcon());
          }
        }
        // The click reuses the action's link together with the fragment's current view and returns
        // true, marking the click as consumed.
        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
          @Override
          public boolean onMenuItemClick(MenuItem item) {
            SpidUtils.handleLinkClick(spidAction.getLink(), null, fragment, fragment.getView());
            return true;
          }
        });
      }
    }
  }

  /**
   * Will add a separator between the top of all sectionHeaderItems, except for the first one
   * Will also add a divider between items of the view, except for the last one
   *
   * @param commonInterface Tells whether dividers should be drawn
   * @param spidView The spidView to process
   */
  public static void processSpidView(SpidFragmentCommonInterface commonInterface, SpidView spidView) {
    // Null or section-less views return here, so onSpidViewProcessed at the end is not called for
    // them.
    if (spidView == null || spidView.getSections() == null || spidView.getSections().isEmpty()) {
      return;
    }
    SpidSection currentSection;
    SpidItem currentItem;
    int sectionsSize = spidView.getSections().size();
    for (int i = 0; i < sectionsSize; i++) {
      currentSection = spidView.getSections().get(i);
      // Section header dividers are set even when drawDividers() is false; the first section's
      // header keeps whatever flag it already had.
      if (currentSection.getSectionHeaderItem() != null) {
        //Let's add a separator between sections, except for the first one
        if (i != 0) {
          currentSection.getSectionHeaderItem().setDrawDivider(true);
        }
      }
      if (currentSection.getItems() != null && currentSection.getItems() != null) {
        int itemsSize = currentSection.getItems().size();
        for (int j = 0; j < itemsSize; j++) {
          currentItem = currentSection.getItems().get(j);
          // When drawDividers() is false, no item flag is touched at all.
          if (commonInterface.drawDividers()) {
            // Case of last item
            if ((j == itemsSize - 1) && (!commonInterface.drawDividerForLastItemInSection())) {
              if (i < sectionsSize - 1) {
                SpidSection nextSection = spidView.getSections().get(i + 1);
                if (nextSection.getSectionHeaderItem() != null) {
                  currentItem.setDrawDivider(false);
                } else {
                  currentItem.setDrawDivider(true);
                }
              } else {
                /* Case of the last item of the last section */
                currentItem.setDrawDivider(commonInterface.drawDividerForLastItemInSection());
              }
            } else {
              /* Case of any item that is not the last one */
              currentItem.setDrawDivider(true);
            }
          }
        }
      }
    }
    // on spidView processed
    SpidApplication.getSpidApplication().onSpidViewProcessed(spidView);
  }
}
