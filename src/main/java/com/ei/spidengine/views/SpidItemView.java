package com.ei.spidengine.views;

import android.view.View;

import com.ei.spidengine.bo.page.item.SpidItem;

/**
 * This class declares the link between a spidEngine item and its visual materialization.<br>
 * This link has to be done in this class instead of being a member of{@link SpidItem}/{@link SpidItemArray} or associated elements because the renderers are
 * recycled in the RecyclerView, therefore one SpidItemView can have several visual representation over life.
 */
public class SpidItemView {
        
        private SpidItem item;
        private View spidView;

        /**
         * Links one item to one rendered view; a recycled renderer gets a new SpidItemView each
         * time rather than changing this one.
         */
        public SpidItemView (final SpidItem _item, final View _spidView) {
                item = _item;
                spidView = _spidView;
        }
        
        public SpidItem getItem () {
                return item;
        }

        public View getSpidView () {
                return spidView;
        }
        
}
