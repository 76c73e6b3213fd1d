package com.ei.spidengine.views;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ei.adapters.items.RecyclerItem;
import com.ei.controls.fragments.templates.listener.EIRecyclerAdapterListener;
import com.ei.spidengine.R;
import com.ei.spidengine.bo.page.item.SpidItem;
import com.ei.spidengine.controls.templates.SpidListFragmentTemplate;
import com.ei.spidengine.utils.SpidTemplateMapping;
import com.ei.views.EIImageView;
import com.ei.views.EITextView;
import com.ei.views.recycler.EIRecyclerCellView;
import com.ei.views.recycler.EIRecyclerViewHolder;
import com.ei.views.recycler.RecyclerViewType;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

/**
 * This class allow TableView scroll mechanism to regenerate UI when needed without knowledge of actual ID or dynamic
 * content. It will share the TextViews and ImageViews of this fragment in the scroll mechanism, but the design
 * will remain the same provide to one section.
 */
public class SpidTableListView extends EIRecyclerCellView {

        private SpidListFragmentTemplate fragment;
        private HashMap<String, TextView> textViewsMap = new HashMap<String, TextView>();
        private HashMap<String, ImageView> imageViewsMap = new HashMap<String, ImageView>();
        private View divider = null;
        private View chevron = null;

        /**
         * Construct a SpidTableListView based on the given Template and its view.
         * 
         * @param context
         * @param fragment
         * @param viewType
         */
        public SpidTableListView (Context context, SpidListFragmentTemplate fragment, int viewType) {
                super(context, viewType);
                // Repeats the field initializers; the maps must exist before findOutputViews fills
                // them.
                textViewsMap = new HashMap<String, TextView>();
                imageViewsMap = new HashMap<String, ImageView>();
                divider = findViewById(R.id.spid_technical_divider);
                chevron = findViewById(R.id.spid_technical_chevron);
                this.fragment = fragment;
                // Scanning once here lets each recycled fill reuse the found views without more
                // lookups.
                findOutputViews(this);
        }

        public HashMap<String, TextView> getTextViewsMap () {
                return textViewsMap;
        }

        public HashMap<String, ImageView> getImageViewsMap () {
                return imageViewsMap;
        }

        public View getDivider() {
                return divider;
        }

        /**
         * Depth-first scan keyed by resource entry name; views with the same id overwrite earlier
         * ones, and views without an id make getResourceEntryName throw.
         */
        private void findOutputViews (final View view) {
                if (view instanceof TextView && !isViewContentStatic(view)) {
                                textViewsMap.put(getResources().getResourceEntryName(view.getId()), (TextView) view);
                }
                else if (view instanceof ImageView && view.getId() != R.id.spid_technical_chevron && !isViewContentStatic(view)) {
                        imageViewsMap.put(getResources().getResourceEntryName(view.getId()), (ImageView) view);
                }
                else if (view instanceof ViewGroup) {
                        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                                findOutputViews(((ViewGroup) view).getChildAt(i));
                        }
                }
        }

        @Override
        public void fillWithItem (RecyclerItem currentSpidItem, RecyclerItem previousSpidItem, RecyclerItem  nextSpidItem, EIRecyclerViewHolder viewHolder, EIRecyclerAdapterListener listener) {

                if (this.divider != null) {
                        // test if the divider should be displayed, basically false if :
                        // - the next cell is a header one (view type -1500)
                        // - or, the current item should not have a divider
                        // - or, the next item should not have a divider

                        boolean hideDivider = (nextSpidItem != null && nextSpidItem.getViewType() == RecyclerViewType.VIEW_TYPE_SECTION)
                                                || (!currentSpidItem.drawDividerAfter())
                                                || (nextSpidItem != null && !nextSpidItem.drawDividerBefore());
                        this.divider.setVisibility(hideDivider ? View.INVISIBLE : View.VISIBLE);
                }
                super.fillWithItem(currentSpidItem, previousSpidItem, nextSpidItem, viewHolder, listener);

        }

        private boolean isViewContentStatic (View view) {
                return  ( view instanceof EITextView && ((EITextView) view).isTextStatic() )
                                || ( view instanceof EIImageView && ((EIImageView) view).isImageStatic() );
        }

        /**
         * Fill the view regarding to the data
         * 
         * @param data
         * @param parentListItem
         */
        @Override
        public void fillWithObject(Object data, RecyclerItem parentListItem) {
                if (!(data instanceof SpidItem)) {
                        return;
                }

                // Reset integral content of the SectionView (texts, chevron, backroundDrawable).
                for (TextView text : textViewsMap.values()) {
                        // Every output view is cleared first because the recycled cell still holds
                        // the previous item's content.
                        text.setText(null);
                        // There is no contextual menu for this SpidView, then remove OnClick listener to TextView
                        if (text.hasOnClickListeners()) {
                                text.setOnClickListener(null);
                                // Only texts that had a click listener are made invisible; the
                                // mapping is expected to show them again when it fills them.
                                text.setVisibility(View.INVISIBLE); // invisible until fill

                        }
                }
                for (ImageView image : imageViewsMap.values()) {
                        // Clearing the tag lets subclasses tell whether this item set an image.
                        image.setTag(R.id.spid_technical_image_url, null);
                        // Loading a transparent pixel through Picasso also replaces any earlier
                        // request still pending on this recycled view.
                        Picasso.with(this.getContext()).load(R.drawable.transparent_pixel).noPlaceholder().noFade().into(image);
                }

                // Fill views using the corresponding extraction method.
                SpidItem spidItem = (SpidItem) data;

                //If itemLayout required a specific section's fill method, give it the chance to fill it itself.
                //Otherwise, fill using the SpidView.
                boolean customFillCall = onFillSpidItem(spidItem);
                // A subclass returning true from onFillSpidItem takes over the whole fill, and the
                // default mapping is skipped.
                if (!customFillCall) {
                        SpidTemplateMapping.fillCellView (fragment, this, spidItem);
                }

                // Setup chevron visibility, and backgroundDrawable depending on item's 'clickable' parameter.
                if (chevron != null) {
                        chevron.setVisibility(spidItem.isClickable() ? View.VISIBLE : View.GONE);
                }

                // Update background based on item clickable status.
                if (spidItem.isClickable()) {
                        TypedValue outValue = new TypedValue();
                        // Resolves the theme's ripple or selection background so clickable rows
                        // show touch feedback.
                        getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
                        setBackgroundResource(outValue.resourceId);
                } else {
                    // A non-clickable row must reset its background, or a recycled view keeps the
                    // clickable look.
                    setBackgroundResource(R.drawable.transparent);
                }

                // The section filling might need to perform some inheritance-specific logic.
                onSpidItemFilled(spidItem);
        }

        /**
         * Perform filling of itemLayout if required.
         * @param spidItem SpidItem to fill the layout with.
         * @return true if the fill has been performed (or if no need to fill the layout was required). False if filling the view has not been done.
         */
        protected boolean onFillSpidItem (SpidItem spidItem) {
                // Default: no custom fill, so the default mapping always runs.
                return false;
        }

        /**
         * Meant to be overriden in order for inheriting section to add custom behavior after the base filling.
         * @param spidItem SpidItem used during this view filling.
         */
        protected void onSpidItemFilled (SpidItem spidItem) {
        }
}
