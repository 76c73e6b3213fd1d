/*
 * Adapts a list of items for spinners and list pickers, inflating a row layout (a simple one by
 * default) and filling it for each item. Items that implement the nested item interface decide,
 * for each slot in the Position enum, whether its view shows and how its text or image is filled;
 * any other item is shown by its toString in the title view. The adapter keeps the list it is
 * given rather than a copy, so getCount and getView read its current contents.
 */
package com.ei.smm.form;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ei.smm.R;

import java.util.List;

public class SMMSpinnerAdapter<T> extends BaseAdapter {

    private List<T> itemsList;
    private int layoutId;
    public SMMSpinnerAdapter(List<T> itemsList) {
        this(itemsList, R.layout.item_listpicker_simple);
    }

    public SMMSpinnerAdapter(List<T> itemsList, int layoutId) {
        super();
        this.itemsList = itemsList;
        this.layoutId = layoutId;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Recycled rows come back with earlier content, so each branch must set everything it
        // uses; the custom branch does this by making every position visible or gone.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(layoutId, parent, false);
        }
        Object item = getItem(position);
        if (item instanceof SpidsterMultipleOutputsSpinnerItem) {//Get SpidsterMultipleOutputsSpinnerItem item and customize view
            SpidsterMultipleOutputsSpinnerItem spidItem = (SpidsterMultipleOutputsSpinnerItem) item;
            for (Position itemPosition : Position.values()) {
                fillViewPosition(spidItem, view, itemPosition);
            }
        } else {//Default one
            TextView textView = (TextView)view.findViewById(R.id.title);
            textView.setVisibility(View.VISIBLE);
            textView.setText(getItem(position).toString());
        }
        return view;
    }

    private void fillViewPosition(SpidsterMultipleOutputsSpinnerItem spidItem, View rootView, Position itemPosition) {


        // Child views are cached as tags on the row, keyed by the position's view id, so repeat
        // binds skip findViewById; a view that is missing caches null and is looked up again on
        // the next bind.
        View view = (View)rootView.getTag(itemPosition.positionId);
        if(view==null) {
            view = rootView.findViewById(itemPosition.positionId);
            rootView.setTag(itemPosition.positionId, view);
        }
        if (view != null) {
            if (spidItem.isVisible(itemPosition)) {
                view.setVisibility(View.VISIBLE);

                if (view instanceof TextView) {
                    TextView tv = (TextView) view;
                    spidItem.onTextFill(tv, itemPosition);
                } else {
                    // Any view at a position that is not a TextView is cast to ImageView, so a
                    // layout must put one of those two types under each id.
                    spidItem.onImageFill((ImageView) view, itemPosition);
                }
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public Object getItem(int position) {
        return itemsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an id follows the slot, not the item, when the list
        // changes.
        return position;
    }

    @Override
    public int getCount() {
        return itemsList.size();
    }

    /**
     * Implemented by items that want control over each slot; isVisible is asked first, and only
     * visible slots get a fill call.
     */
    public interface SpidsterMultipleOutputsSpinnerItem {
        void onTextFill(TextView textView, Position position);
        void onImageFill(ImageView imageView, Position position);
        boolean isVisible(Position position);
    }

    /**
     * Ties each fillable slot to its view id; getView walks all three slots for every custom item.
     */
    public enum Position {
        TITLE(R.id.title),TEXT(R.id.text),ICON(R.id.icon);
        private int positionId;
        private Position(int positionId) {
            this.positionId = positionId;
        }
    }
}
