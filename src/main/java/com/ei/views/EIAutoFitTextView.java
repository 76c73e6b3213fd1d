package com.ei.views;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * Typefaced text view that shrinks its text size, down to {@link #MIN_TEXT_SIZE_SP}, until each
 * line of its text fits its width. The size given in the layout is the largest one used.
 */
public class EIAutoFitTextView
		extends EITypefacedTextView {
	/**
	 * Smallest text size, in sp, the text is shrunk to.
	 */
	public static final float MIN_TEXT_SIZE_SP = 8f;

	/**
	 * Text size from the layout, in pixels; 0 until the constructor has finished.
	 */
	private float maxTextSize = 0;
	/**
	 * Separate paint for trial sizes, so measuring never changes the view's own paint; it is
	 * copied from getPaint() before each fit.
	 */
	private final TextPaint measurePaint = new TextPaint();

	public EIAutoFitTextView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.textViewStyle);
	}

	public EIAutoFitTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Read only after super returns, so any fit set off by the super constructor sees 0 and
		// does nothing.
		maxTextSize = getTextSize();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Only a width change can change which lines fit, so height changes skip the refit.
		if (w != oldw) {
			fitText(w);
		}
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// Before the first layout getWidth() is 0 and fitText returns at once; onSizeChanged then
		// does the first fit.
		fitText(getWidth());
	}

	/**
	 * Sets the largest text size that lets every line fit in the given view width.
	 */
	private void fitText(int viewWidth) {
		int availableWidth = viewWidth - getCompoundPaddingLeft() - getCompoundPaddingRight();
		if (maxTextSize <= 0 || availableWidth <= 0) {
			return;
		}

		// A layout size below the minimum is kept as it is.
		float minTextSize = Math.min(maxTextSize, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
				MIN_TEXT_SIZE_SP, getResources().getDisplayMetrics()));
		// Each explicit line is measured on its own, with no wrapping; empty text gives one empty
		// line of width 0, so the size stays at the maximum.
		String[] lines = getText().toString().split("\n");

		measurePaint.set(getPaint());
		float size = maxTextSize;
		// Shrinks 1 px at a time, e.g. from 48 px down to a 16 px minimum takes at most 32 steps.
		while (size > minTextSize && widestLine(lines, size) > availableWidth) {
			size -= 1;
		}
		// The last step can pass the minimum, e.g. 16.5 to 15.5, so it is clamped back.
		size = Math.max(size, minTextSize);

		// Skipping an equal size avoids a needless relayout.
		if (size != getTextSize()) {
			setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
	}

	private float widestLine(String[] lines, float textSize) {
		measurePaint.setTextSize(textSize);
		float widest = 0;
		for (String line : lines) {
			widest = Math.max(widest, measurePaint.measureText(line));
		}
		return widest;
	}
}
