package com.ei.bo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.ei.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Small business object that represent an entry of the menu.
 */
public class EIMenuEntry {

	/**
	 * Always null, so getExtraName returns null; getIntent reads only the extras map, never this
	 * field.
	 */
	private final String nameExtra = null;

	private String title;
	/**
	 * Only the Drawable constructors keep this transparent default; the resource constructors
	 * overwrite it.
	 */
	private int iconRes = R.drawable.transparent;
	/**
	 * Stays null when an entry is built from a resource id, so callers must fall back to
	 * getIconRes.
	 */
	private final Drawable icon;
	private Class<?> activityClass;
	private boolean needsAuthentication = false;
	/** Flag used to precise that an entry disappears when the user has logged in */
	private boolean needsUnauthentication = false;
	/** used to store everything sent along an activity, in each "name, value" data form */
	private HashMap<String, Serializable> extras = new HashMap<>();
	private boolean selected = false;

	/**
	 * Starts at 0, so getIntent adds no flags until addFlags or setFlags is called.
	 */
	private int intentFlags;

	/**
	 * Same key text as EIBundle.SINGLE_EXTRA, so an extra stored under either name reads back
	 * under the other.
	 */
	public final static String singleExtraKey = "single_extra";

	/**
	 * Null until setSubEntries is called; hasSubEntries treats null and empty the same way.
	 */
	private ArrayList<EIMenuEntry> subEntries;
	private String subtitle;

	private EIMenuEntryListener listener = null;

	public EIMenuEntry(String title, int iconRes, Class<?> activityClass) {
		this(title, iconRes, activityClass, false);
	}
	/**
	 * 
	 * @param title will be displayed in the slide menu
	 * @param iconRes resource to display in the slide menu
	 * @param activityClass next activity class to display
	 */
	public EIMenuEntry(String title, int iconRes, Class<?> activityClass, boolean needsAuthentication) {
		this(title, iconRes, activityClass, needsAuthentication, false);
	}

	/**
	 * Every resource-id constructor ends here; icon is final, so it must be assigned null here.
	 */
	public EIMenuEntry(String title, int iconRes, Class<?> activityClass, boolean needsAuthentication, boolean needsUnauthentication) {
		super();
		this.title = title;
		this.iconRes = iconRes;
		this.icon = null;
		this.activityClass = activityClass;
		this.needsAuthentication = needsAuthentication;
		this.needsUnauthentication = needsUnauthentication;
	}

	public EIMenuEntry(String title, Drawable icon, Class<?> activityClass) {
		this(title, icon, activityClass, false);
	}

	public EIMenuEntry(String title, Drawable icon, Class<?> activityClass, boolean needsAuthentication) {
		this(title, icon, activityClass, needsAuthentication, false);
	}

	/**
	 * Every Drawable constructor ends here; iconRes keeps its transparent default.
	 */
	public EIMenuEntry(String title, Drawable icon, Class<?> activityClass, boolean needsAuthentication, boolean needsUnauthentication) {
		super();
		this.title = title;
		this.icon = icon;
		this.activityClass = activityClass;
		this.needsAuthentication = needsAuthentication;
		this.needsUnauthentication = needsUnauthentication;
	}

	public boolean needsAuthentication() {
		return needsAuthentication;
	}

	public void setNeedsAuthentication(boolean needsAuthentication) {
		this.needsAuthentication = needsAuthentication;
	}

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public Drawable getIcon() {
		return icon;
	}
	public Class<?> getActivityClass() {
		return activityClass;
	}
	public void setActivityClass(Class<?> activityClass) {
		this.activityClass = activityClass;
	}
	public HashMap<String, Serializable> getExtras() {
		return extras;
	}
	public void setExtras(HashMap<String, Serializable> extras) {
		// Stores the given map itself, so later addExtra calls change the caller's map, and a null
		// map makes addExtra and getIntent throw.
		this.extras = extras;
	}
	/**
	 * 
	 * @return the extra name stored in the menu entry. This value is null by default
	 */
	public String getExtraName() {
		return nameExtra;
	}
	/**
	 * add an extra to the entry. It will be passed along in the form of intent.
	 * @param name
	 * @param data
	 */
	public void addExtra(String name, Serializable data) {
		getExtras().put(name, data);
	}

	/**
	 * Flag used to precise that an entry disappears when the user has logged in;
	 */
	public boolean needsUnauthentication() {
		return needsUnauthentication;
	}

	public Intent getIntent(Activity parent) {
		// Builds a fresh Intent on each call, so edits made by a listener never persist on the
		// entry.
		Intent i = new Intent(parent, getActivityClass());

		for (String extra : extras.keySet()) {
			// Each value goes through the Serializable overload of putExtra, even when it is a
			// String or number.
			i.putExtra(extra, extras.get(extra));
		}

		// addFlags ORs into whatever flags the Intent already has, so flags are only ever added
		// here.
		i.addFlags(getFlags());

		return i;
	}

	public void fireIntent(Activity parent) {
		final Intent i = getIntent(parent);
		if (getListener() != null) {
			// The listener gets the very Intent that is started next, so it can still add extras
			// or flags before launch.
			getListener().onIntentToBeFired(this, i);
		}

		parent.startActivity(i);
	}

	public void fireIntent(Activity parent, Bundle options) {
		final Intent i = getIntent(parent);
		if (getListener() != null) {
			getListener().onIntentToBeFired(this, i);
		}

		// Same order as the overload above: the listener runs before the Bundle options are
		// applied at start.
		ActivityCompat.startActivity(parent, i, options);
	}

	/**
	 * Used to add new flags to the default flags
	 * @param flags
	 */
	public void addFlags(int flags) {
		// Bitwise OR only ever adds bits; clearing a flag needs setFlags.
		this.intentFlags |= flags;
	}

	/**
	 * Use this method if you want a total control on the intent added flags
	 */
	public int getFlags() {
		return intentFlags;
	}

	/**
	 * Use this method if you want a total control on the intent added flags
	 * @param flags
	 */
	public void setFlags(int flags) {
		this.intentFlags = flags;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public EIMenuEntryListener getListener() {
		return listener;
	}

	public void setListener(EIMenuEntryListener listener) {
		this.listener = listener;
	}

	public int getIconRes() {
		return iconRes;
	}

	public void setIconRes(int iconRes) {
		this.iconRes = iconRes;
	}

	public ArrayList<EIMenuEntry> getSubEntries() {
		return subEntries;
	}

	public void setSubEntries(ArrayList<EIMenuEntry> subEntries) {
		this.subEntries = subEntries;
	}

	/**
	 * 
	 * @return true if the entry has at least one sub entry.
	 */
	public boolean hasSubEntries() {
		// False for both a null list and an empty one.
		return getSubEntries() != null && !getSubEntries().isEmpty();
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public interface EIMenuEntryListener {
		public void onIntentToBeFired(EIMenuEntry menuEntry, Intent intent);
	}

}
