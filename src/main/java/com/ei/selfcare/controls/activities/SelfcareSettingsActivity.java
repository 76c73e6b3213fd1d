/*
 * Builds a tabbed settings screen with alerts and connection tabs, a burger menu and a help
 * action. Each tab added through addTab re-binds the tab layout to the view pager, so the tab
 * strip shows the pages added so far. The help item opens a relative help URL with GET through the
 * Spid link handler. Other items fall through to the superclass.
 */
package com.ei.selfcare.controls.activities;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.MenuItem;

import com.ei.adapters.items.TabItem;
import com.ei.controls.fragments.EIFragment;
import com.ei.selfcare.R;
import com.ei.selfcare.controls.fragments.SelfcareBurgerMenuFragment;
import com.ei.selfcare.controls.fragments.settings.SelfcareIdentSettingFragment;
import com.ei.selfcare.controls.fragments.settings.SelfcareNotificationSettingFragment;
import com.ei.spidengine.bo.common.SpidLink;
import com.ei.spidengine.utils.SpidUtils;
import com.ei.webservice.WebService;

/**
 * Settings screen with alerts and connection tabs
 */
public class SelfcareSettingsActivity extends SelfcareActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Tabs are added only on first creation, so recreation does not duplicate them.
		if (savedInstanceState == null) {
			addTab(getString(R.string.selfcare_settings_alerts), SelfcareNotificationSettingFragment.class, null);
			addTab(getString(R.string.selfcare_settings_connection), SelfcareIdentSettingFragment.class, null);
		}
	}

	@Override
	public Class<? extends EIFragment> getSlidingFragment() {
		return SelfcareBurgerMenuFragment.class;
	}

	@Override
	public TabItem addTab(String title, Class<?> clazz, Bundle arguments) {
		TabItem item = super.addTab(title, clazz, arguments);
		// setupWithViewPager rebuilds the tabs from the pager, so calling it after each add keeps
		// the tabs matched with the pages.
		getTabLayout().setupWithViewPager(this.viewPager);
		return item;
	}

	public TabLayout getTabLayout(){
		return (TabLayout) findViewById(R.id.tablayout);
	}

	@Override
	public String getActivityTitle() {
		return getString(R.string.selfcare_settings_title);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_help) {
			SpidLink spidLink = new SpidLink(getString(R.string.help_url), SpidLink.SpidLinkType.RELATIVE);
			spidLink.setMethod(WebService.HTTP_METHOD.GET);
			SpidUtils.handleLinkClick(spidLink, null, this, getView());
			// Returning true consumes the selection so the superclass does not handle it too.
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public int getActionBarMenuId() {
		return R.menu.selfcare_help;
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_layout_tabs;
	}
}
