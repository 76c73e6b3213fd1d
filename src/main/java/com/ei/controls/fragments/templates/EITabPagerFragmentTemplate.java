package com.ei.controls.fragments.templates;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.ei.R;

import java.util.ArrayList;

/**
 * Base for a pager whose tabs are views added at runtime; tab N gets view id START_ID_TAB + N and
 * shows the fragment class at listFrag index N.
 */
public abstract class EITabPagerFragmentTemplate extends EIPagerFragmentTemplate implements ViewPager.OnPageChangeListener, View.OnClickListener {

	protected final int START_ID_TAB = 100;
	protected ArrayList<Class<? extends Fragment>> listFrag = new ArrayList<>(3);
	private final static String LIST_FRAG = "listFrag";

	//==========================================================================
	// Management of the parameters and the lifeCycle of the Fragment
	//==========================================================================

	@Override
	public void onActivityCreated(Bundle savedState) {
		super.onActivityCreated(savedState);
		if (savedState != null) {
			// Restores the fragment class list so page indexes still match the tab ids after
			// recreation.
			listFrag = (ArrayList<Class<? extends Fragment>>) savedState.getSerializable(LIST_FRAG);
		}
	}

	/**
	 * Saves the fragment class list that onActivityCreated restores.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(LIST_FRAG, listFrag);
	}

	@Override
	public int getLayoutId() {
		return R.layout.lisa_tab_pager_layout;
	}

	//Update the tab that is not active
	protected abstract void setTabInactive(View v);

	//Update the tab that is active
	protected abstract void setTabActive(View v);

	//Update every tab when we switch
	private void selectTab(int index) {
		View v = getView();
		for (int i = 0; i < listFrag.size(); i++) {
			if (i != index) {
				// Looks tabs up by id, e.g. index 2 is the view with id 102; a tab missing from
				// the view reaches setTabInactive or setTabActive as null.
				setTabInactive(v.findViewById(i + START_ID_TAB));
			}
			else {
				setTabActive(v.findViewById(i + START_ID_TAB));
			}
		}
	}

	// This what's pager need so that he can switch between his different fragment
	@Override
	public Fragment getFragment(int index) {
		// A new fragment instance is built on each call from the stored class name, so the class
		// needs a public no-argument constructor.
		return Fragment.instantiate(getEIResourcesContext(), listFrag.get(index).getName());
	}

	@Override
	public void onViewCreated(View v, Bundle savedState) {
		super.onViewCreated(v, savedState);
		getViewPager().setOnPageChangeListener(this);
		getViewPager().setOffscreenPageLimit(getOffscreenPageLimit());
	}

	//	We add a view in the tabs object and we save the corresponding fragment
	protected void addTabulation(View onglet, Class<? extends Fragment> classFrag) {
		ViewGroup tab = (ViewGroup) getView().findViewById(R.id.tabs);
		// The id is taken before the class is added, so the first tab gets 100, the second 101,
		// and so on.
		onglet.setId(listFrag.size() + START_ID_TAB);
		onglet.setOnClickListener(this);
		tab.addView(onglet);
		listFrag.add(classFrag);
	}

	//==========================================================================
	// Listener stuff
	//==========================================================================

	@Override
	public void onClick(View v) {
		// Ignores views whose id falls outside the range of registered tabs, e.g. with three tabs
		// only ids 100 to 102 change the page.
		if (v.getId() >= START_ID_TAB && v.getId() < listFrag.size() + START_ID_TAB) {
			int index = v.getId() - START_ID_TAB;
			setPage(index, true);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// Not used
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Not used
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the tab highlight in step with swipes as well as clicks, because setPage also ends
		// up here.
		selectTab(position);
	}

	protected int getOffscreenPageLimit() {
		return 3;
	}

	//==========================================================================
	// Standard pager stuff
	//==========================================================================

	@Override
	public int getCount() {
		// Returns 0 when restoring state found no stored list.
		return listFrag == null ? 0 : listFrag.size();
	}
}
