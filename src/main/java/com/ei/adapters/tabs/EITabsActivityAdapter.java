/*
 * Serves one fragment per TabItem to a pager, built from the tab's class name and arguments and
 * cached on the item. The inner provider supplies the count, fragments and titles. getItem returns
 * a tab's cached fragment and only falls back to the base adapter's getItem when none is cached.
 * Every change to the list goes through notifyDataSetChanged, which clears all cached fragments
 * first.
 */
package com.ei.adapters.tabs;

import android.support.v4.app.Fragment;

import com.ei.adapters.EIPagerAdapter;
import com.ei.adapters.items.TabItem;
import com.ei.controls.activities.EIActivity;

import java.util.ArrayList;

public class EITabsActivityAdapter extends EIPagerAdapter {

	private class EITabsActivityProvider implements EIPagerProvider {

		@Override
		public int getCount() {
			return tabs.size();
		}

		@Override
		public Fragment getFragment(int position) {
			return Fragment.instantiate(activity,
					tabs.get(position).getClassName(),
					tabs.get(position).getFragmentArguments());
		}

		@Override
		public String getTitle(int position) {
			return getTabs().get(position).getTabTitle();
		}

	}

	protected final EIActivity activity;

	public EITabsActivityAdapter(final EIActivity activity) {
		super(activity.getSupportFragmentManager());
		this.activity = activity;
		setPagerProvider(new EITabsActivityProvider());
	}

	protected final java.util.ArrayList<TabItem> tabs = new ArrayList<TabItem>();

	public java.util.ArrayList<TabItem> getTabs() {
		return tabs;
	}


	public void addTab(TabItem tab) {
		tabs.add(tab);
		notifyDataSetChanged();
	}

	public void removeAllTabs(){
		tabs.clear();
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		TabItem tabItem = tabs.get(position);

		if (tabItem.getFragment() == null) {
			tabItem.setFragment(super.getItem(position));
		}

		return tabItem.getFragment();
	}

	@Override
	public void notifyDataSetChanged() {
		for (TabItem item : getTabs()) {
			// Clearing each cached fragment makes getItem build fresh ones after any change.
			item.setFragment(null);
		}
		super.notifyDataSetChanged();
	}

}
