/*
 * Builds the menu once from five parallel resource arrays and caches it in a static list.
 * getMenuEntries checks the lengths, creates one entry per index through addEntry, which appends
 * to the shared list, and then inserts a terms and conditions entry before the last one. Each
 * entry's listener deselects every cached entry and selects the tapped one.
 */
package com.ei.selfcare.configuration;

import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import com.ei.EIApplication;
import com.ei.bo.EIMenuEntry;
import com.ei.selfcare.R;
import com.ei.selfcare.bo.SelfcareMenuEntry;
import com.ei.selfcare.controls.activities.SelfcareTermsAndConditionsActivity;
import com.ei.smm.controls.activities.SMMMenuActivity;

import java.io.Serializable;
import java.util.ArrayList;

public class SelfcareMenuConfiguration {

	private static ArrayList<SelfcareMenuEntry> entries;

	public static ArrayList<SelfcareMenuEntry> getMenuEntries() {
		// Later calls return the same cached list without rereading resources.
		if (entries == null) {
			entries = new ArrayList<SelfcareMenuEntry>();

			final Resources res = EIApplication.getResourcesContext()
					.getResources();

			TypedArray titles = res.obtainTypedArray(R.array.menu_entries_titles);
			TypedArray urls = res.obtainTypedArray(R.array.menu_entries_url);
			TypedArray icons = res.obtainTypedArray(R.array.menu_entries_drawables);
			TypedArray titlesColor = res.obtainTypedArray(R.array.menu_entries_titles_color);
			TypedArray iconsColor = res.obtainTypedArray(R.array.menu_entries_icons_color);

			// Index i addresses all five arrays, so a length mismatch throws before any entry is
			// built.
			checkMenuIntegrity(titles, urls, icons, titlesColor, iconsColor);

			// With empty arrays nothing is added here, and the later insert at index -1 throws
			// IndexOutOfBoundsException.
			for (int i = 0; i < titles.length(); i++) {
				// A missing color falls back to 0, and every entry opens the same activity,
				// differing only by its URL extra.
				addEntry(titles.getString(i), icons.getDrawable(i),
						titlesColor.getColor(i, 0),
						iconsColor.getColor(i, 0), SMMMenuActivity.class, urls.getString(i));

			}

			// Terms and conditions entry is inserted just before the last entry
			entries.add(
					entries.size()-1,
					new SelfcareMenuEntry(
							res.getString(R.string.terms_and_condition_title),
							res.getDrawable(R.drawable.ic_info), res
									.getColor(R.color.menu_text_unimportant),
							res.getColor(R.color.menu_icon_unimportant),
							SelfcareTermsAndConditionsActivity.class));

			titles.recycle();
			urls.recycle();
			icons.recycle();
			titlesColor.recycle();
			iconsColor.recycle();

		}

		return entries;
	}

	private static void checkMenuIntegrity(TypedArray... arrays) {
		if (arrays == null || arrays.length == 0) {
			throw new RuntimeException("no array to check");
		}
		int size = arrays[0].length();
		for (TypedArray arr : arrays) {
			if (arr.length() != size) {
				throw new RuntimeException(
						"all arrays must be of the same size");
			}
		}
	}

	/**
	 * Must run after entries is created, since it appends directly to the shared list.
	 */
	private static EIMenuEntry addEntry(String text, Drawable drawable,
			int textColor, int iconTint, Class<?> activity, Serializable extra,
			int... flags) {
		SelfcareMenuEntry mi = new SelfcareMenuEntry(text, drawable, textColor, iconTint,
				activity);

		if (extra != null) {
			mi.addExtra("single_extra", extra);
		}

		for (int flag : flags) {
			mi.addFlags(flag);
		}

		mi.setListener(new EIMenuEntry.EIMenuEntryListener() {
			@Override
			public void onIntentToBeFired(EIMenuEntry mi, Intent i) {
				// This call returns the cached list rather than rebuilding it.
				for (EIMenuEntry menuItem : getMenuEntries()) {
					menuItem.setSelected(false);
				}

				mi.setSelected(true);
			}
		});
		entries.add(mi);
		return mi;
	}
}
