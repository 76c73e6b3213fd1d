package com.ei.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ei.R;

import java.util.Arrays;

/**
 * Error flag and state-dependent text appearance of a text widget, read from the EIStyleState
 * attributes. It holds the rules of {@link EITextView} for the widgets that cannot extend it
 * (button, check box, radio button, edit text, auto-complete text view).
 */
public class EIStyleState {
	/**
	 * Extra drawable state merged while the widget is in error.
	 */
	public static final int[] ERROR_STATE_SET = {
			R.attr.state_error
	};

	/**
	 * The widget this state belongs to; it builds this after its super constructor.
	 */
	private final TextView textView;

	private final int defaultStyleId;
	private final int pressedStyleId;
	private final int focusStyleId;
	private final int errorStyleId;
	private final int disabledStyleId;
	private final int selectedStyleId;

	private boolean inError = false;

	/**
	 * @param textView the widget
	 * @param attrs    its attributes
	 * @param defStyle its default style attribute
	 */
	public EIStyleState(TextView textView, AttributeSet attrs, int defStyle) {
		this.textView = textView;

		// Ids default to -1 when the attribute is absent; a style is applied only if its id is
		// greater than 0.
		Context context = textView.getContext();
		// defStyle lets the theme's default widget style supply these attributes.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EIStyleState, defStyle, 0);

		this.defaultStyleId = a.getResourceId(R.styleable.EIStyleState_styleDefault, -1);
		this.pressedStyleId = a.getResourceId(R.styleable.EIStyleState_stylePressed, -1);
		this.focusStyleId = a.getResourceId(R.styleable.EIStyleState_styleFocus, -1);
		this.errorStyleId = a.getResourceId(R.styleable.EIStyleState_styleError, -1);
		this.disabledStyleId = a.getResourceId(R.styleable.EIStyleState_styleDisabled, -1);
		this.selectedStyleId = a.getResourceId(R.styleable.EIStyleState_styleSelected, -1);

		a.recycle();
	}

	/**
	 * @return true while the widget is in error
	 */
	public boolean isInError() {
		return inError;
	}

	/**
	 * @param inError the new error flag
	 * @return true if the flag changed, in which case the widget must refresh its drawable state
	 */
	public boolean setInError(boolean inError) {
		// An unchanged flag returns false, so the widget skips a refresh.
		if (this.inError == inError) {
			return false;
		}
		this.inError = inError;
		return true;
	}

	/**
	 * Applies the style matching the widget's drawable state. Cascading order: Default | Focused |
	 * Selected | Error | Pressed | Disabled.
	 */
	public void refreshStyleState() {
		// binarySearch needs a sorted array; sorting a copy leaves the view's own array in its
		// order.
		int[] drawableState = textView.getDrawableState().clone();
		Arrays.sort(drawableState);

		// Disabled means state_enabled is absent from the array.
		boolean isDisabled = Arrays.binarySearch(drawableState, android.R.attr.state_enabled) < 0;
		boolean isInError = Arrays.binarySearch(drawableState, R.attr.state_error) > -1;
		boolean isFocused = Arrays.binarySearch(drawableState, android.R.attr.state_focused) > -1;
		boolean isPressed = Arrays.binarySearch(drawableState, android.R.attr.state_pressed) > -1;
		boolean isSelected = Arrays.binarySearch(drawableState, android.R.attr.state_selected) > -1;

		int styleId;
		// Checked from highest priority down; a state whose style is not set falls through to the
		// next, e.g. disabled and in error with no disabled style gives the error style.
		if (isDisabled && disabledStyleId > 0) {
			styleId = disabledStyleId;
		} else if (isPressed && pressedStyleId > 0) {
			styleId = pressedStyleId;
		} else if (isInError && errorStyleId > 0) {
			styleId = errorStyleId;
		} else if (isSelected && selectedStyleId > 0) {
			styleId = selectedStyleId;
		} else if (isFocused && focusStyleId > 0) {
			styleId = focusStyleId;
		} else {
			// If no default style is set either, styleId stays -1 and the current appearance is
			// kept.
			styleId = defaultStyleId;
		}

		if (styleId > 0) {
			// Applied on every refresh, even when the style has not changed.
			textView.setTextAppearance(textView.getContext(), styleId);
		}
	}
}
