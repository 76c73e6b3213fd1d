package com.ei.detail;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * An element of a detail screen: a layout inflated and filled on demand, which can hold
 * sub-elements. With a layout id of 0 the element is a plain vertical container, as the root
 * element of EIDetailFragmentTemplate.
 */
public class EIDetailElement {

	/**
	 * Callback invoked once an element's view has been inflated and filled.
	 */
	public interface OnInflateListener {
		void onElementInflated(EIDetailElement element, View inflatedView);
	}

	protected CharSequence title;
	protected Drawable drawable;
	protected int layoutId;
	protected View inflatedView;
	protected View.OnClickListener onClickListener;
	protected OnInflateListener onInflateListener;
	/**
	 * getSubElements returns this list itself, so changes made through it affect the next
	 * inflation.
	 */
	private final ArrayList<EIDetailElement> subElements = new ArrayList<EIDetailElement>();

	/**
	 * @param layoutId the layout to inflate, 0 for a plain vertical container
	 */
	public EIDetailElement(int layoutId) {
		this(null, null, layoutId);
	}

	/**
	 * @param title    the title of the element, may be null
	 * @param drawable the image of the element, may be null
	 * @param layoutId the layout to inflate, 0 for a plain vertical container
	 */
	public EIDetailElement(CharSequence title, Drawable drawable, int layoutId) {
		this.title = title;
		this.drawable = drawable;
		this.layoutId = layoutId;
	}

	public CharSequence getTitle() {
		return title;
	}

	public void setTitle(CharSequence title) {
		this.title = title;
	}

	public Drawable getDrawable() {
		return drawable;
	}

	public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
	}

	public int getLayoutId() {
		return layoutId;
	}

	public void setLayoutId(int layoutId) {
		this.layoutId = layoutId;
	}

	/**
	 * @return the view of the last inflation, null before the first one
	 */
	public View getInflatedView() {
		return inflatedView;
	}

	/**
	 * The listener is set on the view at inflation time, so it must be set before.
	 */
	public void setOnClickListener(View.OnClickListener l) {
		onClickListener = l;
	}

	public void setOnInflateListener(OnInflateListener onInflateListener) {
		this.onInflateListener = onInflateListener;
	}

	public void addSubElement(EIDetailElement element) {
		subElements.add(element);
	}

	public ArrayList<EIDetailElement> getSubElements() {
		return subElements;
	}

	/**
	 * Inflates the element's layout without attaching it, adds the views of the sub-elements to it
	 * (when it is a ViewGroup) and notifies the inflate listener.
	 *
	 * @param inflater the inflater to use
	 * @param parent   the future parent, for the layout parameters
	 * @return the new view, also kept as the inflated view
	 */
	public View inflateAndFillView(LayoutInflater inflater, ViewGroup parent) {
		if (getLayoutId() != 0) {
			// The parent only supplies the layout parameters. The caller adds the returned view,
			// so attaching here would add it twice.
			inflatedView = inflater.inflate(getLayoutId(), parent, false);
		} else {
			LinearLayout container = new LinearLayout(inflater.getContext());
			container.setOrientation(LinearLayout.VERTICAL);
			inflatedView = container;
		}

		// The listener is read only here; setting it later leaves the current view without it.
		if (onClickListener != null) {
			inflatedView.setOnClickListener(onClickListener);
		}

		// Sub-elements of a layout whose root is not a ViewGroup are skipped without notice.
		if (inflatedView instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) inflatedView;
			// Each inflation builds a new view tree recursively and replaces inflatedView, so
			// older views are no longer tracked.
			for (EIDetailElement subElement : subElements) {
				group.addView(subElement.inflateAndFillView(inflater, group));
			}
		}

		// Called after the sub-elements are added, so the listener sees the full tree.
		if (onInflateListener != null) {
			onInflateListener.onElementInflated(this, inflatedView);
		}
		return inflatedView;
	}
}
