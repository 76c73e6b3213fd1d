package com.ei.views;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * Button with an error state and state-dependent text appearances (EIStyleState attributes).
 */
public class EIButton
		extends AppCompatButton
		implements EIStyleStateInterface, EIStateErrorInterface {
	/**
	 * Same as {@link android.R.attr#buttonStyle}
	 */
	protected static final int DEFAULT_STYLE_ATTR = android.R.attr.buttonStyle;

	/**
	 * Null while the super constructor runs, which already builds the drawable state.
	 */
	private final EIStyleState styleState;

	public EIButton(Context context) {
		this(context, null);
	}

	public EIButton(Context context, AttributeSet attrs) {
		this(context, attrs, DEFAULT_STYLE_ATTR);
	}

	public EIButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Built after super, so any drawable state built before this has no error state.
		styleState = new EIStyleState(this, attrs, defStyle);
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// Until the error flag is set, the state is the plain button's.
		if (styleState == null || !styleState.isInError()) {
			return super.onCreateDrawableState(extraSpace);
		}
		// One extra slot is reserved for the error state.
		return mergeDrawableStates(super.onCreateDrawableState(extraSpace + 1), EIStyleState.ERROR_STATE_SET);
	}

	@Override
	public void refreshDrawableState() {
		// Super runs first so that the style is picked from the new drawable state.
		super.refreshDrawableState();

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
		// Only a real change refreshes; styleState is set once the constructor has returned.
		if (styleState.setInError(inError)) {
			refreshDrawableState();
		}
	}

	@Override
	public boolean isInError() {
		return styleState.isInError();
	}
}
