package com.ei.views;

/**
 * A view that can show an error state; form items set it on their widget and title when a
 * requirement is not met.
 */
public interface EIStateErrorInterface {
	/**
	 * @param inError true to show the view in error
	 */
	void setInError(boolean inError);

	/**
	 * @return true if the view is shown in error
	 */
	boolean isInError();
}
