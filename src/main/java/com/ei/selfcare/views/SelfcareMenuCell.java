/*
 * Menu row that, after the base cell fills it, applies a menu entry's icon tint and text color.
 */
package com.ei.selfcare.views;

import android.content.Context;

import com.ei.adapters.items.RecyclerItem;
import com.ei.selfcare.bo.SelfcareMenuEntry;
import com.ei.smm.views.list.menu.MenuCell;

public class SelfcareMenuCell extends MenuCell {

	public SelfcareMenuCell(Context context) {
		super(context);
	}

	@Override
	public void fillWithObject(Object object, RecyclerItem item) {
		super.fillWithObject(object, item);

		// Tint and color are applied only to SelfcareMenuEntry objects; an entry with no icon
		// hides the image view.
		if (object instanceof SelfcareMenuEntry) {
			SelfcareMenuEntry entry = (SelfcareMenuEntry) object;
			//icon
			if(entry.getIcon() != null){
				imageView.setColorFilter(entry.getIconTint());
			} else {
				imageView.setVisibility(GONE);
			}

			//text
			textView.setTextColor(entry.getTextColor());
		}
	}
}
