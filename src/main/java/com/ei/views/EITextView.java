/*
 * Text view that picks one of up to six text appearance styles from its drawable state each time
 * that state is refreshed. It also adds an error drawable state switched by setInError. Style ids
 * and a static-text flag are read once in the constructor. A setInError call with a new value
 * rebuilds the drawable state, which in turn reapplies the matching text appearance.
 */
package com.ei.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.ei.R;

import java.util.Arrays;

public class EITextView
		extends AppCompatTextView
		implements EIStyleStateInterface, EIStateErrorInterface {
	/**
	 * Same as {@link android.R.attr#textViewStyle}
	 */
	protected static final int DEFAULT_STYLE_ATTR = android.R.attr.textViewStyle;

	private final int defaultStyleId;
	private final int pressedStyleId;
	private final int focusStyleId;
	private final int errorStyleId;
	private final int disabledStyleId;
	private final int selectedStyleId;

	private static final int[] ERROR_STATE_SET = {
			R.attr.state_error
	};

	public EITextView(Context context) {
		this(context, null);
	}

	public EITextView(Context context, AttributeSet attrs) {
		this(context, attrs, DEFAULT_STYLE_ATTR);
	}

	public EITextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Missing style attributes resolve to -1, which refreshStyleState treats as unset through
		// its greater-than-zero checks.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EIStyleState, defStyle, 0);

		this.defaultStyleId = a.getResourceId(R.styleable.EIStyleState_styleDefault, -1);
		this.pressedStyleId = a.getResourceId(R.styleable.EIStyleState_stylePressed, -1);
		this.focusStyleId = a.getResourceId(R.styleable.EIStyleState_styleFocus, -1);
		this.errorStyleId = a.getResourceId(R.styleable.EIStyleState_styleError, -1);
		this.disabledStyleId = a.getResourceId(R.styleable.EIStyleState_styleDisabled, -1);
		this.selectedStyleId = a.getResourceId(R.styleable.EIStyleState_styleSelected, -1);

		a.recycle();

		a = context.obtainStyledAttributes(attrs, R.styleable.EITextView, defStyle, 0);

		isTextStatic = a.getBoolean(R.styleable.EITextView_textIsStatic, false);

		a.recycle();
	}

	private boolean inError = false;
	/**
	 * Field initializers run before the constructor body, so this false default does not overwrite
	 * the value read from textIsStatic.
	 */
	private boolean isTextStatic = false;

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// One extra slot is reserved only while in error, leaving room for mergeDrawableStates to
		// append the error state.
		final int[] drawableState = super.onCreateDrawableState(extraSpace
				+ ((isInError()) ? 1 : 0));

		if (isInError()) {
			mergeDrawableStates(drawableState, ERROR_STATE_SET);
		}

		return drawableState;
	}

	/**
	 * @return isTextStatic
	 */
	public boolean isTextStatic() {
		return isTextStatic;
	}

	@Override
	public void refreshDrawableState() {
		super.refreshDrawableState();

		refreshStyleState();
	}

	@Override
	public void refreshStyleState() {
		// The membership tests below use Arrays.binarySearch, which only gives correct answers on
		// an array sorted in ascending order.
		int[] drawableState = getDrawableState();

		// important: sort drawable state
		Arrays.sort(drawableState);

		// Disabled is inferred from state_enabled being absent, not from a disabled state being
		// present.
		boolean isDisabled = Arrays.binarySearch(drawableState, android.R.attr.state_enabled) > -1 ? false : true;

		boolean isInError = Arrays.binarySearch(drawableState, R.attr.state_error) > -1 ? true : false;

		boolean isFocused = Arrays.binarySearch(drawableState, android.R.attr.state_focused) > -1 ? true : false;

		boolean isPressed = Arrays.binarySearch(drawableState, android.R.attr.state_pressed) > -1 ? true : false;

		boolean isSelected = Arrays.binarySearch(drawableState, android.R.attr.state_selected) > -1 ? true : false;

		// Style cascading order. Default | Focused | Selected | Error | Pressed | Disabled
		if (isDisabled && disabledStyleId > 0) {
			// The first state that is present and has a style set wins, in this order: disabled,
			// pressed, error, selected, focused, then default. For example, a pressed, focused
			// view with pressedStyleId -1 skips pressed, matches neither error nor selection, and
			// gets the focus style. With no style set at all, the text appearance is left as it
			// is.
			setTextAppearance(getContext(), disabledStyleId);
		} else if (isPressed && pressedStyleId > 0) {
			setTextAppearance(getContext(), pressedStyleId);
		} else if (isInError && errorStyleId > 0) {
			setTextAppearance(getContext(), errorStyleId);
		} else if (isSelected && selectedStyleId > 0) {
			setTextAppearance(getContext(), selectedStyleId);
		} else if (isFocused && focusStyleId > 0) {
			setTextAppearance(getContext(), focusStyleId);
		} else if (defaultStyleId > 0) {
			setTextAppearance(getContext(), defaultStyleId);
		}
	}

	@Override
	public void setInError(final boolean inError) {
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
