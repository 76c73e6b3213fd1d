package com.ei.detail;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.ei.R;

/**
 * Detail element that shows one image button; the layout must hold an ImageButton with id
 * R.id.button_IB or inflation fails.
 */
public class EIDetailImageButton extends EIDetailElement {

	protected Drawable drawable;
	protected int layoutId;
	protected View inflatedView;
	protected View.OnClickListener onClickListener;
	
	public EIDetailImageButton(Drawable drawable, int layoutId) {
		super(null, null, layoutId);
		this.drawable = drawable;
		this.layoutId = layoutId;
	}
	
	/** Get the image displayed by this button.
	 * @return The image.
	 */
	@Override
	public Drawable getDrawable() {
		return drawable;
	}

	/** Set the image that this button will display.
	 * @param drawable The image.
	 */
	@Override
	public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
	}

	@Override
	public int getLayoutId() {
		return layoutId;
	}

	/** Set the root layout for this button.<br>
	 * It must at least contain an ImageButton with id R.id.button_IB.
	 */
	@Override
	public void setLayoutId(int layoutId) {
		this.layoutId = layoutId;
	}

	@Override
	public View getInflatedView() {
		return inflatedView;
	}

	@Override
	public View inflateAndFillView(LayoutInflater inflater, ViewGroup parent) {
		// Each call inflates a fresh view and replaces inflatedView, so only the latest inflation
		// is reachable afterwards.
		inflatedView = inflater.inflate(getLayoutId(), parent, false);
		ImageButton button = (ImageButton) inflatedView.findViewById(R.id.button_IB);
		button.setImageDrawable(getDrawable());
		button.setFocusable(true);
		// The listener is read at inflation time, so it must be set before this call to reach the
		// button.
		button.setOnClickListener(onClickListener);
		if(onInflateListener != null) {
			onInflateListener.onElementInflated(this, inflatedView);
		}
		return inflatedView;
	}
	
	@Override
	public void setOnClickListener(View.OnClickListener l) {
		onClickListener = l;
	}
}
