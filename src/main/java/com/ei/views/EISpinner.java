/*
 * Spinner that can carry an extra error drawable state and reads four style resource ids from its
 * attributes. Calling setInError with a new value rebuilds the drawable state, which appends the
 * error state, and then runs refreshStyleState, which does nothing here.
 */
package com.ei.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;

import com.ei.R;

public class EISpinner
		extends AppCompatSpinner
		implements EIStyleStateInterface, EIStateErrorInterface {
	/**
	 * Same as {@link android.R.attr#spinnerStyle}
	 */
	protected static final int DEFAULT_STYLE_ATTR = android.R.attr.spinnerStyle;

	private static final int[] ERROR_STATE_SET = {
			R.attr.state_error
	};

	private final int defaultStyleId;
	private final int focusStyleId;
	private final int errorStyleId;
	private final int disabledStyleId;

	public EISpinner(Context context) {
		this(context, null);
	}

	public EISpinner(Context context, AttributeSet attrs) {
		this(context, attrs, DEFAULT_STYLE_ATTR);
	}

	public EISpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Each style id falls back to -1 when the attribute is set neither in attrs nor in the
		// default style.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EIStyleState, defStyle, 0);

		this.defaultStyleId = a.getResourceId(R.styleable.EIStyleState_styleDefault, -1);
		this.focusStyleId = a.getResourceId(R.styleable.EIStyleState_styleFocus, -1);
		this.errorStyleId = a.getResourceId(R.styleable.EIStyleState_styleError, -1);
		this.disabledStyleId = a.getResourceId(R.styleable.EIStyleState_styleDisabled, -1);

		a.recycle();
	}

	private boolean inError = false;

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// One extra slot is reserved only while in error, so mergeDrawableStates has room to
		// append the error state to the array.
		final int[] drawableState = super.onCreateDrawableState(extraSpace
				+ ((isInError()) ? 1 : 0));

		if (isInError()) {
			mergeDrawableStates(drawableState, ERROR_STATE_SET);
		}

		return drawableState;
	}

	@Override
	public void refreshDrawableState() {
		super.refreshDrawableState();

		refreshStyleState();
	}

	@Override
	public void refreshStyleState() {

	}

	@Override
	public void setInError(final boolean inError) {
		// Refreshes only on an actual change, so setting the same value again does no work.
		if (this.inError != inError) {
			this.inError = inError;
			refreshDrawableState();
		}
	}

	@Override
	public boolean isInError() {
		return inError;
	}
}
