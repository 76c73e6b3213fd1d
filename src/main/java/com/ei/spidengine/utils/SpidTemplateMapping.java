/*
 * Binds a SpidItem's outputs and actions onto Android views. fillView and fillCellView walk the
 * outputs, let the application's template mapping config claim each one first, and otherwise
 * dispatch by type to the label, image or amount mappers. Plain views turn position strings into
 * resource ids, while SpidTableListView cells look positions up in their own text and image maps.
 * Actions then become clickable labels routed through SpidUtils.handleLinkClick. The output
 * mappers only show views and set content, so an empty value leaves a view as it was.
 */
package com.ei.spidengine.utils;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ei.containers.Amount;
import com.ei.controls.fragments.EIFragment;
import com.ei.spidengine.R;
import com.ei.spidengine.SpidApplication;
import com.ei.spidengine.bo.common.SpidAmountTextOutput;
import com.ei.spidengine.bo.common.SpidOutput;
import com.ei.spidengine.bo.page.item.SpidItem;
import com.ei.spidengine.bo.page.item.SpidItemAction;
import com.ei.spidengine.views.SpidTableListView;
import com.ei.utils.Log;
import com.ei.utils.ResourcesUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SpidTemplateMapping {

	/**
	 * Prefix for images bundled with the app; the rest of the string is handed to the template
	 * mapping config to find a drawable id.
	 */
	public static final String LOCAL_IMAGE = "local://";	

	/**
	 * Fill the view matching the item pass in parameter
	 * @param view
	 * @param item
	 */
	public static void fillView(EIFragment spidFragment, View view, SpidItem item) {

		// retrieve the divider.
		if (view != null) {
			View div = view.findViewById(R.id.spid_technical_divider);
			// The divider is set INVISIBLE, not GONE, so it keeps its space in the layout.
			if (div!=null) {
				// show divider or not
				div.setVisibility(item.isDrawDivider()?View.VISIBLE:View.INVISIBLE);
			}
			if (item.isClickable()) {
				View chev = view.findViewById(R.id.spid_technical_chevron);
				if (chev!=null) {
					// set chevron visibility
					chev.setVisibility(View.VISIBLE);
				}
				//add selectable background if none is set
	            TypedValue outValue = new TypedValue();
	            // An existing background is kept; only views without one get the theme's
	            // selectable background, resolved to a resource id.
	            if (view.getBackground()==null) {
		            view.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
		            view.setBackgroundResource(outValue.resourceId);
	            }
			}

		}
		// Runs even when view is null; the overload then only logs a warning.
		fillView(view, item.getOutputs(),item);

		// map actions, when there is a view to map them on
		if (view != null) {
			mapActions(spidFragment, view, item);
		}
	}

	/**
	 * Fill a view matching the list of items pass in parameter
	 * @param view
	 * @param outputs
	 */
	public static void fillView(View view, ArrayList<SpidOutput> outputs, SpidItem item) {
		if ((outputs!=null) && (view!=null)) {
			for (SpidOutput oItem:outputs) {
				// A true return means the config has mapped this output itself, so the default
				// mapping is skipped.
				if (!SpidApplication.getSpidApplication().getTemplateMappingConfig().onOutputWillBeMapped(view, oItem, item)) {
					// A type with no case here is left unmapped.
					switch (oItem.getType()) {
					case LABEL:
						mapLabelToView(view, oItem.getValue(), oItem.getPosition());
						break;
	
					case IMAGE:
						mapImageToView(view, oItem.getValue(), oItem.getPosition());
						break;
	
					case AMOUNT:
						mapAmountToView(view, oItem.getValue(), oItem.getPosition());
						break;
					}
				}
			}
		} else {
			Log.w("Nothing to map");
		}
	}

	public static void fillCellView(EIFragment spidFragment,SpidTableListView view, SpidItem item) {
		if ((item.getOutputs()!=null) && (view!=null)) {
			for (SpidOutput oItem:item.getOutputs()) {
				if (!SpidApplication.getSpidApplication().getTemplateMappingConfig().onOutputWillBeMapped(view, oItem, item)) {
					switch (oItem.getType()) {
						case LABEL:
							// A position missing from the cell's map yields null, which the
							// TextView overload ignores.
							mapLabelToView (view.getTextViewsMap().get(oItem.getPosition()), oItem.getValue());
							break;
		
						case IMAGE:
							// override is true here, so even local drawables load through Picasso,
							// which replaces any earlier request on this image view.
							mapImageToView (view.getImageViewsMap().get(oItem.getPosition()), oItem.getValue(),true);
							break;
		
						case AMOUNT:
							mapAmountToView (view.getTextViewsMap().get(oItem.getPosition()), oItem.getValue());
							break;
					}
				}
			}

			// map actions
			mapActions(spidFragment, view, item);
		} else {
			Log.w("Nothing to map");
		}
	}

	private static void mapActions(EIFragment spidFragment,View view, SpidItem item) {
		View actionsView = view.findViewById(R.id.spid_technical_item_actions_viewgroup);
		// A null action list and an empty one are treated alike.
		boolean hasActions = ((item.getActions()!=null) && (!item.getActions().isEmpty()));

		if (actionsView!=null) {
			// GONE collapses the actions group entirely when the item has no actions.
			actionsView.setVisibility(hasActions?View.VISIBLE:View.GONE);
		}

		if (hasActions) {
			// Cells resolve action positions through their own map; other views resolve them as
			// resource id names.
			if (view instanceof SpidTableListView) {
				mapCellActions(spidFragment, (SpidTableListView)view, item.getActions());
			} else {
				mapViewActions(spidFragment, view, item.getActions());
			}
		}
	}

	private static void mapCellActions(EIFragment spidFragment,SpidTableListView view, ArrayList<SpidItemAction> actions) {
		for (SpidItemAction action: actions) {
			TextView textView = view.getTextViewsMap().get(action.getPosition());

			if (textView!=null) {
				textView.setVisibility(View.VISIBLE);
				mapLabelToView(textView, action.getTitle());
				textView.setOnClickListener(getActionListener(spidFragment,action));
			}
		}
	}

	private static void mapViewActions(EIFragment spidFragment,View view, ArrayList<SpidItemAction> actions) {
		for (SpidItemAction action: actions) {
			// The position string is turned into a view id; if no such view exists, the action is
			// skipped.
			TextView textView = (TextView) view.findViewById(ResourcesUtils.getId(view.getContext(), action.getPosition()));

			if (textView!=null) {
				textView.setVisibility(View.VISIBLE);
				mapLabelToView(textView, action.getTitle());
				textView.setOnClickListener(getActionListener(spidFragment,action));
			}
		}
	}

	private static View.OnClickListener getActionListener(final EIFragment spidFragment,final SpidItemAction action) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The click reuses the link flow with no extra request parameters.
				SpidUtils.handleLinkClick(action.getLink(), null, spidFragment, v);
			}
		};
	}
	
	public static void mapImageToView(View view, String urlString, String strId) {
		// strId is resolved against the view's context, so view must be non-null here.
		mapImageToView (view,urlString,ResourcesUtils.getId(view.getContext(), strId));
	}
	
	public static void mapImageToView(View view, String urlString, int id) {
		ImageView imageView = (ImageView) view.findViewById(id);
		if (imageView!=null) {
			mapImageToView(imageView, urlString,false);
		} else {
			Log.w("Found no item at position "+ id +" to set " + urlString);
		}		
	}
	
	public static void mapImageToView(final ImageView imageView,String urlString, boolean override) {
		if ((imageView!=null) && (urlString!=null)) {

			imageView.setVisibility(View.VISIBLE);
			// The URL is tagged before loading starts, so it records the latest request even if
			// the load fails.
			imageView.setTag(R.id.spid_technical_image_url, urlString);

			if (urlString.startsWith(LOCAL_IMAGE)) {
				// retrieve local image.
				int imageDrawable = SpidApplication.getTemplateMapConf().getDrawableIdForLocalImage(imageView, urlString.substring(LOCAL_IMAGE.length()));
				
				// An id of 0 or below means no drawable was found; the view stays visible with
				// whatever image it had.
				if (imageDrawable >0) {
					if (override) {
						Picasso.with(imageView.getContext()).load(imageDrawable).noPlaceholder().noFade().into(imageView);
					} else {
						imageView.setImageResource(imageDrawable);
					}
				} else {
					Log.w("Did not found image " + urlString + " in local memory");
				}
			} else {

				// Sizes are known only after layout. If both are measured, for example 120 by 80,
				// Picasso resizes to that; otherwise it loads the image at full size.
				Integer width = imageView.getMeasuredWidth()>0?imageView.getMeasuredWidth():null;
				Integer height  = imageView.getMeasuredHeight()>0?imageView.getMeasuredHeight():null;

				if (width!=null && height!=null) {
					Picasso.with(imageView.getContext()).load(urlString).resize(width,height).into(imageView);
				} else {
					Picasso.with(imageView.getContext()).load(urlString).into(imageView);
				}
			}
		}
	}

	public static void mapLabelToView(View view, String value, String strId) {
		mapLabelToView (view,value,ResourcesUtils.getId(view.getContext(), strId));
	}
	
	public static void mapLabelToView(View view, String value, int id) {
		TextView textView = (TextView) view.findViewById(id);
		if (textView!=null) {
			mapLabelToView(textView, value);
		} else {
			Log.w("Found no item at position "+ id +" to set " + value);
		}
	}

	public static void mapLabelToView(TextView textView,String value) {
		// A null or empty value leaves the view unchanged.
		if ((textView!=null) && !TextUtils.isEmpty(value)) {
			textView.setVisibility(View.VISIBLE);
			
			textView.setText(value);
			// onText set!
			if (textView instanceof SpidAmountTextOutput) {
				((SpidAmountTextOutput)textView).onTextSet(value);
			}
		}
	}

	public static void mapAmountToView(View view, String value, String strId) {
		mapAmountToView (view,value,ResourcesUtils.getId(view.getContext(), strId));
	}

	public static void mapAmountToView(View view, String value, int id) {
		TextView textView = (TextView) view.findViewById(id);
		if (textView!=null) {
			mapAmountToView(textView, value);
		} else {
			Log.w("Found no item at position "+ id +" to set " + value);
		}
	}

	public static void mapAmountToView(TextView textView, String value) {
		if ((textView!=null) && !TextUtils.isEmpty(value)) {
			textView.setVisibility(View.VISIBLE);
			
			// Check if this text view conforms to SpidAmountTextOutput.
			if (textView instanceof SpidAmountTextOutput) {
				// try to parse the amount
				Amount amount = Amount.parse(value);
				// If parsing fails, the value is still shown as raw text.
				if (amount!=null) {
					((SpidAmountTextOutput)textView).setAmount(amount);
				} else {
					Log.w ("Unable to format amount " + value + ". Amount used as raw text.");
					mapLabelToView(textView, value);
				}
			}  else {
				Log.w ("Item does not conform to SpidAmountTextOutput. Amount used as raw text.");
				mapLabelToView(textView, value);
			}
		}
	}
}
