package com.ei.views;

/**
 * A view whose text appearance follows its drawable state (default, pressed, focused, selected,
 * error, disabled), as set by the EIStyleState attributes.
 */
public interface EIStyleStateInterface {
	/**
	 * Applies the style that matches the current drawable state.
	 */
	void refreshStyleState();
}
