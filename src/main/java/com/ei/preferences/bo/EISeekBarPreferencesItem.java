/*
 * Holds a seek bar preference's minimum, maximum, current value and step size, and turns the
 * current value into a progress offset snapped down to whole steps.
 */
package com.ei.preferences.bo;

/**
 * PreferencesItem bean class for SeekBarPreference cases
 */
public class EISeekBarPreferencesItem extends EIPreferencesItem {

	private int maxSeekbarValue;
	private int minSeekbarValue;
	private int currentSeekbarValue;
	private int stepSeekbarValue;

	public EISeekBarPreferencesItem(final String title,
			final String preferenceName, final String summary) {
		super(title, preferenceName, summary);
	}

	public int getMaxSeekbarValue() {
		return maxSeekbarValue;
	}

	public void setMaxSeekbarValue(int maxSeekbarValue) {
		this.maxSeekbarValue = maxSeekbarValue;
	}

	public int getMinSeekbarValue() {
		return minSeekbarValue;
	}

	public void setMinSeekbarValue(int minSeekbarValue) {
		this.minSeekbarValue = minSeekbarValue;
	}

	public int getCurrentSeekbarValue() {
		return currentSeekbarValue;
	}

	public void setCurrentSeekbarValue(int currentSeekbarValue) {
		this.currentSeekbarValue = currentSeekbarValue;
	}

	public int getStepSeekbarValue() {
		return stepSeekbarValue;
	}

	public void setStepSeekbarValue(int stepSeekbarValue) {
		this.stepSeekbarValue = stepSeekbarValue;
	}

	/**
	 * Measures from the minimum and truncates to whole steps. For example, min 10, current 27 and
	 * step 5 give 17 / 5 = 3, so progress is 15. Below the minimum, division truncates toward
	 * zero, so -7 gives -5. A zero step throws ArithmeticException, and the maximum is not used.
	 */
	public int getSeekbarSteppedProgress() {
		int roughStep = getCurrentSeekbarValue() - getMinSeekbarValue();
		int seekBarSteppedIndex = roughStep / getStepSeekbarValue();
		return seekBarSteppedIndex
				* getStepSeekbarValue();
	}

}
