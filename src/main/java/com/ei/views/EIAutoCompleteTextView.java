package com.ei.views;

import android.content.Context;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.util.AttributeSet;

/**
 * Auto-complete text view with an error state and state-dependent text appearances (EIStyleState attributes).
 */
public class EIAutoCompleteTextView
		extends AppCompatAutoCompleteTextView
		implements EIStyleStateInterface, EIStateErrorInterface {
	/**
	 * Null while the super constructor runs, which already builds the drawable state.
	 */
	private final EIStyleState styleState;

	public EIAutoCompleteTextView(Context context) {
		this(context, null);
	}

	public EIAutoCompleteTextView(Context context, AttributeSet attrs) {
		// Uses the platform's default auto-complete style, so the view looks like a plain
		// AutoCompleteTextView.
		this(context, attrs, android.R.attr.autoCompleteTextViewStyle);
	}

	public EIAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		styleState = new EIStyleState(this, attrs, defStyle);
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// Before styleState exists, while the super constructor runs, the plain state is used.
		if (styleState == null || !styleState.isInError()) {
			return super.onCreateDrawableState(extraSpace);
		}
		// One extra slot is reserved for the error state.
		return mergeDrawableStates(super.onCreateDrawableState(extraSpace + 1), EIStyleState.ERROR_STATE_SET);
	}

	@Override
	public void refreshDrawableState() {
		super.refreshDrawableState();

		// The style is refreshed after the drawable state so that it reads the new state.
		refreshStyleState();
	}

	@Override
	public void refreshStyleState() {
		// refreshDrawableState can run during the super constructor, before styleState is set.
		if (styleState != null) {
			styleState.refreshStyleState();
		}
	}

	@Override
	public void setInError(final boolean inError) {
		// The drawable state is rebuilt only when setInError returns true.
		if (styleState.setInError(inError)) {
			refreshDrawableState();
		}
	}

	@Override
	public boolean isInError() {
		return styleState.isInError();
	}
}
