package com.ei.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ei.R;
import com.ei.adapters.EIRecyclerViewAdapter;
import com.ei.adapters.items.RecyclerItem;
import com.ei.controls.fragments.templates.listener.EIRecyclerAdapterListener;
import com.ei.dialogs.listener.EIListDialogListener;
import com.ei.views.recycler.EIRecyclerCellView;
import com.ei.views.recycler.EIRecyclerViewHolder;

import java.util.ArrayList;

/**
 * Dialog that lists RecyclerItems and closes once one is chosen; the EIListDialogListener gets the
 * chosen item, then the dismissal.
 * <p>
 * The view type of each item is the layout of its cell, in which R.id.title, when present, shows
 * the represented object. The dialog layout holds a RecyclerView with the id android.R.id.list,
 * and optionally R.id.title, R.id.subtitle, R.id.cancel (Button) and R.id.dialog_root.
 */
public class EIListDialog extends EIDialog implements EIRecyclerAdapterListener, View.OnClickListener {

    private CharSequence subtitle;
    /**
     * Never null: setItems turns null into an empty list.
     */
    private ArrayList<RecyclerItem> items = new ArrayList<>();

    /**
     * Builds a new list dialog.
     *
     * @param title the title, or null for none
     * @param subtitle the subtitle, or null for none
     * @param items the items to list
     * @param layoutId the layout of the dialog
     * @param dialogListener receives the chosen item and the dismissal, may be null
     * @return the dialog, to show through EICommonInterface.showCustomDialog
     */
    public static EIListDialog newInstance(CharSequence title, CharSequence subtitle, ArrayList<RecyclerItem> items, int layoutId,
            EIListDialogListener dialogListener) {
        EIListDialog dialog = new EIListDialog();
        dialog.setTitle(title);
        dialog.setSubtitle(subtitle);
        dialog.setItems(items);
        dialog.setLayoutId(layoutId);
        dialog.setDialogListener(dialogListener);
        return dialog;
    }

    public CharSequence getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(CharSequence subtitle) {
        this.subtitle = subtitle;
    }

    public ArrayList<RecyclerItem> getItems() {
        return items;
    }

    /**
     * @param items the items to list; they are not kept across recreation
     */
    public void setItems(ArrayList<RecyclerItem> items) {
        // An empty list shows an empty RecyclerView instead of failing in replaceItems.
        this.items = items != null ? items : new ArrayList<RecyclerItem>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs before layoutId, title and subtitle are read below.
        restoreInstanceState(savedInstanceState);
        View root = inflater.inflate(layoutId, container, false);

        setTextOrHide((TextView) root.findViewById(R.id.title), title);
        setTextOrHide((TextView) root.findViewById(R.id.subtitle), subtitle);

        // The layout must hold a RecyclerView with id android.R.id.list; without it
        // setLayoutManager throws.
        RecyclerView list = (RecyclerView) root.findViewById(android.R.id.list);
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        EIRecyclerViewAdapter adapter = new EIRecyclerViewAdapter(this);
        adapter.replaceItems(items, true);
        list.setAdapter(adapter);

        Button cancelButton = (Button) root.findViewById(R.id.cancel);
        // The cancel button is optional. A null cancelText keeps the button's text from the
        // layout.
        if (cancelButton != null) {
            if (cancelText != null) {
                cancelButton.setText(cancelText);
            }
            cancelButton.setOnClickListener(this);
        }

        addDummyView((ViewGroup) root.findViewById(R.id.dialog_root));
        return root;
    }

    @Override
    public EIRecyclerCellView getCellViewInternal(int viewType) {
        // The view type is the layout resource of the cell, so each item picks its own cell
        // layout.
        return new ListDialogCell(getActivity(), viewType);
    }

    @Override
    public void onItemClickInternal(Object item, EIRecyclerViewHolder holder, RecyclerItem recyclerItem) {
        // The listener gets the RecyclerItem, not the represented object, before the dialog is
        // dismissed.
        if (getDialogListener() instanceof EIListDialogListener) {
            ((EIListDialogListener) getDialogListener()).itemWasSelected(this, recyclerItem);
        }
        dismiss();
    }

    /**
     * The cancel button only closes the dialog.
     */
    @Override
    public void onClick(View v) {
        // Only the cancel button is registered here, so every click closes the dialog with no
        // callback other than the dismissal.
        dismiss();
    }

    /**
     * Cell inflated from the view type of the item, showing the represented object in R.id.title.
     */
    private static class ListDialogCell extends EIRecyclerCellView {

        ListDialogCell(Context context, int layoutResID) {
            super(context, layoutResID);
        }

        @Override
        public void fillWithObject(Object object, RecyclerItem recyclerItem) {
            TextView titleView = (TextView) findViewById(R.id.title);
            if (titleView != null) {
                // A null object clears the text instead of showing "null".
                titleView.setText(object != null ? object.toString() : null);
            }
        }
    }
}
