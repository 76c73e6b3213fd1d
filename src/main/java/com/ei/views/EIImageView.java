package com.ei.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.ei.R;

/**
 * Image view that can be flagged static (app:imageIsStatic): its image belongs to the layout and
 * is never replaced by data, as {@link EITextView#isTextStatic()} for texts.
 */
public class EIImageView
		extends AppCompatImageView {

	private final boolean isImageStatic;

	public EIImageView(Context context) {
		this(context, null);
	}

	public EIImageView(Context context, AttributeSet attrs) {
		// With no default style attribute, imageIsStatic comes only from the XML or a style set on
		// the view.
		this(context, attrs, 0);
	}

	public EIImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Read once; an absent attribute means the image is not static.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EIImageView, defStyle, 0);
		isImageStatic = a.getBoolean(R.styleable.EIImageView_imageIsStatic, false);
		// The TypedArray must be recycled once read.
		a.recycle();
	}

	/**
	 * @return true if the image is part of the layout and must not be filled from data
	 */
	public boolean isImageStatic() {
		return isImageStatic;
	}
}
