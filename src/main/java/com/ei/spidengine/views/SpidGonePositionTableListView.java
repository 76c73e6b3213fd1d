/*
 * Table cell that, after the base fill, sets empty output views to GONE so they take no layout
 * space.
 */
package com.ei.spidengine.views;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.ei.spidengine.R;
import com.ei.spidengine.bo.page.item.SpidItem;
import com.ei.spidengine.controls.templates.SpidListFragmentTemplate;

public class SpidGonePositionTableListView extends SpidTableListView {

	public SpidGonePositionTableListView(Context context, SpidListFragmentTemplate fragment, int viewType) {
		super(context, fragment, viewType);
	}
	
	@Override
	protected void onSpidItemFilled (SpidItem spidItem) {
		
		// Hide each element without content
		for (TextView text : getTextViewsMap().values()) {
			// Text views are only hidden here, never made visible again.
			if (text.getText().length() == 0) {
				text.setVisibility(GONE);
			}
		}
		
		for (ImageView image : getImageViewsMap().values()) {
			// An image counts as filled when the fill step set its url tag; the base reset clears
			// that tag to null for each image.
			Boolean hasContent = image.getTag(R.id.spid_technical_image_url) != null;
			image.setVisibility(hasContent ? VISIBLE : GONE);
		}
	}

}
