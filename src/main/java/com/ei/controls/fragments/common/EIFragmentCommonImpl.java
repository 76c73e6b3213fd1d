/*
 * Handles options-menu work for a wrapped fragment. The menu is built from the fragment's own menu
 * id, items whose id repeats are removed, and a filter submenu is added once addFilter has been
 * called. addFilter creates or updates the filter and stores the listener, then asks the activity
 * to rebuild the menu on the UI thread. A later selection is matched against the filter's
 * sub-items and reported to that listener.
 */
package com.ei.controls.fragments.common;

import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;

import com.ei.controls.activities.EIActivity;
import com.ei.controls.fragments.EIFragment;
import com.ei.controls.fragments.templates.listener.EIFragmentFilterListener;
import com.ei.menu.EIFragmentFilter;
import com.ei.menu.item.EISubmenuItem;
import com.ei.utils.Log;

import java.util.ArrayList;

public class EIFragmentCommonImpl implements EIFragmentCommonInterface  {

	private final Fragment fragment;

	public EIFragmentCommonImpl(Fragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Null until the first addFilter; while null no filter submenu is added and no selection is
	 * handled here.
	 */
	private EIFragmentFilter filter;

	public EIFragmentFilterListener getFilterListener() {
		return filterListener;
	}

	/**
	 * Replaced on every addFilter call, so only the latest listener is notified.
	 */
	private EIFragmentFilterListener filterListener;

	@Override
	public EIActivity getEIActivity() {
		return (EIActivity) fragment.getActivity();
	}

	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The cast requires the wrapped fragment to be an EIFragment, otherwise a
		// ClassCastException is thrown.
		int optionsMenuId = ((EIFragment) fragment).getActionBarMenuId();
		if (optionsMenuId != EIActivity.NO_MENU) {
			inflater.inflate(optionsMenuId, menu);
		}

		// check duplicate id in actionbar
		Log.d("Inflating AB");
		// Collects ids that occur more than once; an id seen three times lands in duplicatedId
		// twice.
		ArrayList<Integer> seenId = new ArrayList<>();
		ArrayList<Integer> duplicatedId = new ArrayList<>();
		for (int i = 0; i < menu.size(); i++) {
			int id = menu.getItem(i).getItemId();
			if (seenId.contains(id)) {
				Log.d("Found duplicate id in AB : " + id);
				duplicatedId.add(id);
			} else {
				seenId.add(id);
			}
		}

		// Items are removed only after the scan, so the indexes used above do not shift mid-loop.
		for (int id : duplicatedId) {
			Log.d("Removing from AB id : " + id);
			menu.removeItem(id);
		}

		if (filter != null) {
			// The submenu gets item id 0 and order 1; a null title becomes empty text.
			SubMenu submenu = menu.addSubMenu(Menu.NONE, 0, 1, filter.getTitle() == null ? "" : filter.getTitle());
			Log.d("titre " + (filter.getTitle() != null ? filter.getTitle() : ""));

			MenuItem item = submenu.getItem();
			// Text is shown next to the icon only when the filter has a title.
			if (filter.getTitle() != null) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			} else {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			}

			// Each sub-item's id is its position; onOptionsItemSelected relies on this numbering.
			int i = 0;
			for (EISubmenuItem subItem : filter.getSubmenuItems()) {
				submenu.addSubMenu(Menu.NONE, i, 0, subItem.getTitle());
				i++;
			}

			// add icon for submenu
			if (filter.getIconResId() != -1) {
				submenu.getItem().setIcon(filter.getIconResId());
			}
		}
	}

	public boolean onOptionsItemSelected(MenuItem item) {

		if (filter != null) {
			int i = 0;
			for (EISubmenuItem subItem : filter.getSubmenuItems()) {
				// A match needs both the position id and the title, so another menu item that only
				// shares a small id is not taken.
				if (item.getItemId() == i && item.getTitle().equals(subItem.getTitle())) {
					if (filterListener != null) {
						filterListener.filterWasSelected(subItem);
					}
					// The selection is consumed even when no listener is set.
					return true;
				}
				i++;
			}
		}
		// False lets other handlers process items that are not filter entries.
		return false;
	}

	@Override
	public int getActionBarMenuId() {
		// Always NO_MENU; onCreateOptionsMenu reads the id from the wrapped fragment instead.
		return EIActivity.NO_MENU;
	}

	@Override
	public boolean willContributeToActionBar() {
		return true;
	}

	@Override
	public void addFilter(final String title, final int icon, final ArrayList<EISubmenuItem> filterList, final boolean append,
	                      final EIFragmentFilterListener listener) {
		// The first call fixes title and icon; later calls ignore both and only append to or
		// replace the sub-items.
		if (filter == null) {
			filter = new EIFragmentFilter(filterList, title, icon);
		} else {
			if (append) {
				filter.addSubmenuItems(filterList);
			} else {
				filter.setSubmenuItems(filterList);
			}
		}

		filterListener = listener;

		// addFilter needs an attached fragment, since getActivity() is dereferenced here before
		// posting.
		fragment.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Checked again because the fragment may have been detached before the posted task
				// runs.
				if (fragment != null && fragment.getActivity() != null) {
					// Invalidating makes the system call onCreateOptionsMenu again, so the updated
					// filter appears.
					fragment.getActivity().invalidateOptionsMenu();
				}
			}
		});

	}

}
