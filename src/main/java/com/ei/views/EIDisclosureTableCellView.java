package com.ei.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ei.utils.ViewUtils;

/**
 * Table cell wrapping another cell and showing a disclosure icon on its right, vertically
 * centred. Filling and the current object are handed to the wrapped cell.
 */
public class EIDisclosureTableCellView
		extends EITableCellView {

	/**
	 * Also a child of this view, laid out to the left of the icon.
	 */
	private final EITableCellView eiTableCellView;

	/**
	 * @param context        the context
	 * @param eiTableCellView the cell to wrap
	 * @param disclosureIcon the icon shown on the right
	 */
	public EIDisclosureTableCellView(Context context, EITableCellView eiTableCellView, Drawable disclosureIcon) {
		this(context, eiTableCellView, disclosureIcon, false);
	}

	/**
	 * @param context        the context
	 * @param eiTableCellView the cell to wrap
	 * @param disclosureIcon the icon shown on the right
	 * @param hideDisclosure true to keep the icon's room but not show it, so that a right-aligned
	 *                       cell that is not clickable lines up with the clickable ones
	 */
	public EIDisclosureTableCellView(Context context, EITableCellView eiTableCellView, Drawable disclosureIcon,
			boolean hideDisclosure) {
		super(context);
		this.eiTableCellView = eiTableCellView;

		ImageView disclosureIV = new ImageView(context);
		// The cell's LEFT_OF rule refers to the icon by id, so it needs one.
		disclosureIV.setId(ViewUtils.generateViewId());
		disclosureIV.setImageDrawable(disclosureIcon);
		// INVISIBLE, unlike GONE, keeps the icon's width in the layout, so hidden and shown rows
		// line up.
		disclosureIV.setVisibility(hideDisclosure ? INVISIBLE : VISIBLE);
		RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		iconParams.addRule(ALIGN_PARENT_RIGHT);
		iconParams.addRule(CENTER_VERTICAL);
		addView(disclosureIV, iconParams);

		RelativeLayout.LayoutParams cellParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// With MATCH_PARENT and LEFT_OF, the cell takes the whole width up to the icon's left
		// edge.
		cellParams.addRule(LEFT_OF, disclosureIV.getId());
		cellParams.addRule(CENTER_VERTICAL);
		addView(eiTableCellView, cellParams);
	}

	/**
	 * @return the wrapped cell
	 */
	public EITableCellView getEiTableCellView() {
		return eiTableCellView;
	}

	@Override
	public void fillWithObject(Object o) {
		// The wrapper keeps no object of its own; filling and the current object always go to the
		// wrapped cell.
		eiTableCellView.fillWithObject(o);
	}

	@Override
	public Object getCurrentObject() {
		return eiTableCellView.getCurrentObject();
	}

	@Override
	public void setCurrentObject(Object currentObject) {
		eiTableCellView.setCurrentObject(currentObject);
	}
}
