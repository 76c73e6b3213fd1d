package com.ei.selfcare.bo;

import android.graphics.drawable.Drawable;

import com.ei.bo.EIMenuEntry;

/**
 * Menu entry that also carries the text colour and icon tint used to draw it.
 */
public class SelfcareMenuEntry extends EIMenuEntry {

	private int iconTint;
	private int textColor;

	/**
	 * Constructor for implementing a new entity to be displayed in the Menu
	 * Activity
	 * 
	 * @param text
	 *            The text to be displayed in the list
	 * @param drawable
	 *            The entry's icon resource
	 */
	public SelfcareMenuEntry(String text, Drawable drawable, int textColor, int iconTint,
			Class<?> activity) {
		super(text, drawable, activity);
		this.iconTint = iconTint;
		this.textColor = textColor;
	}

	public int getIconTint() {
		return iconTint;
	}

	public void setIconTint(int iconTint) {
		this.iconTint = iconTint;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

}
