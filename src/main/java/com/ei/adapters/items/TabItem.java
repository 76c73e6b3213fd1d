/*
 * Describes one tab: its title, the class name and argument bundle used to build its fragment, and
 * the fragment instance once one is set.
 */
package com.ei.adapters.items;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class TabItem {
	
	private final String className;
	private Bundle fragmentArguments;
	/**
	 * Stays null until setFragment is called.
	 */
	private Fragment fragment;
	private String tabTitle;
	
	public TabItem(String tabTitle, String className, Bundle fragmentArguments) {
		this.tabTitle = tabTitle;
		this.className = className;
		this.fragmentArguments = fragmentArguments;
	}

	public String getClassName() {
		return className;
	}

	public Bundle getFragmentArguments() {
		return fragmentArguments;
	}
	
	public Fragment getFragment() {
		return fragment;
	}

	public void setFragment(Fragment fragment) {
		this.fragment = fragment;
	}
	
	public String getTabTitle() {
		return this.tabTitle;
	}
	
	public void setTabTitle(String tabTitle) {
		// Assigns only when the title differs; a null argument is stored as well, since
		// equals(null) is false.
		if(this.tabTitle == null || !this.tabTitle.equals(tabTitle)) {
			this.tabTitle = tabTitle;
		}
	}
}
