package com.ei.views;

import android.content.Context;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;

/**
 * Radio button with an error state and state-dependent text appearances (EIStyleState
 * attributes). {@link EIRadioGroup} also marks it first, middle or last of its group
 * (state_first, state_middle, state_last drawable states), so segmented-control backgrounds can
 * round the outer ends.
 */
public class EIRadioButton
		extends AppCompatRadioButton
		implements EIStyleStateInterface, EIStateErrorInterface {
	/**
	 * The three sets are compared by reference, so only these instances count as positions.
	 */
	private static final int[] FIRST_STATE_SET = {
			android.R.attr.state_first
	};
	private static final int[] MIDDLE_STATE_SET = {
			android.R.attr.state_middle
	};
	private static final int[] LAST_STATE_SET = {
			android.R.attr.state_last
	};

	/**
	 * Null while the super constructor runs, which already builds the drawable state.
	 */
	private final EIStyleState styleState;

	/**
	 * One of the position state sets, or null when the button is not in a group.
	 */
	private int[] positionStateSet = null;

	public EIRadioButton(Context context) {
		this(context, null);
	}

	public EIRadioButton(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.radioButtonStyle);
	}

	public EIRadioButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		styleState = new EIStyleState(this, attrs, defStyle);
	}

	/**
	 * Marks the button as the first of its group.
	 */
	public void setPositionFirst() {
		setPositionStateSet(FIRST_STATE_SET);
	}

	/**
	 * Marks the button as neither first nor last of its group.
	 */
	public void setPositionMiddle() {
		setPositionStateSet(MIDDLE_STATE_SET);
	}

	/**
	 * Marks the button as the last of its group.
	 */
	public void setPositionLast() {
		setPositionStateSet(LAST_STATE_SET);
	}

	/**
	 * @return true if the button is marked as the last of its group
	 */
	public boolean isPositionLast() {
		// Reference comparison: only the set passed by setPositionLast matches.
		return positionStateSet == LAST_STATE_SET;
	}

	private void setPositionStateSet(int[] stateSet) {
		// Setting the same position again causes no refresh.
		if (positionStateSet != stateSet) {
			positionStateSet = stateSet;
			refreshDrawableState();
		}
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// styleState is null while the super constructor builds the first drawable state.
		boolean error = styleState != null && styleState.isInError();
		// One extra slot is reserved for each added state.
		int[] drawableState = super.onCreateDrawableState(extraSpace + (error ? 1 : 0) + (positionStateSet != null ? 1 : 0));
		if (error) {
			// mergeDrawableStates writes into the array's free slots in place, so its return value
			// is not needed.
			mergeDrawableStates(drawableState, EIStyleState.ERROR_STATE_SET);
		}
		if (positionStateSet != null) {
			mergeDrawableStates(drawableState, positionStateSet);
		}
		return drawableState;
	}

	@Override
	public void refreshDrawableState() {
		super.refreshDrawableState();

		// The style is chosen from the state just rebuilt by super.
		refreshStyleState();
	}

	@Override
	public void refreshStyleState() {
		if (styleState != null) {
			styleState.refreshStyleState();
		}
	}

	@Override
	public void setInError(final boolean inError) {
		// Only a change in the flag rebuilds the drawable state.
		if (styleState.setInError(inError)) {
			refreshDrawableState();
		}
	}

	@Override
	public boolean isInError() {
		return styleState.isInError();
	}
}
