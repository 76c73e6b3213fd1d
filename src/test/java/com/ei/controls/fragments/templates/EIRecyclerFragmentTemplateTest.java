/*
 * Tests three list templates through small screen subclasses. NameRecycler is a plain recycler
 * with a section row, CheckRecycler is a checkable list with a select-all row that logs each
 * selection-mode callback with the checked count at that moment, and ColorGrid is a three-cell
 * grid. Each test shows its fragment with show from AppTestCase, then taps rows through click,
 * which runs queued main-looper work after each tap. The tests then check the visible rows, the
 * clicked objects, the checked counts and the callback log.
 */
package com.ei.controls.fragments.templates;

import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.Checkable;
import android.widget.GridView;
import android.widget.TextView;

import com.ei.AppTestCase;
import com.ei.R;
import com.ei.adapters.items.EIListItem;
import com.ei.adapters.items.EIListViewType;
import com.ei.adapters.items.RecyclerItem;
import com.ei.views.EITableCellView;
import com.ei.views.recycler.EIRecyclerCellView;
import com.ei.views.recycler.EIRecyclerViewHolder;
import com.ei.views.recycler.RecyclerViewType;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EIRecyclerFragmentTemplateTest extends AppTestCase {

    /** A recycler cell as a caller writes it: one text view showing the item. */
    public static class TextRecyclerCell extends EIRecyclerCellView {
        public TextRecyclerCell(Context context) {
            // The cell is inflated from a layout whose first child fillWithObject casts to a
            // TextView.
            super(context, R.layout.lisa_table_item_layout);
        }

        @Override
        public void fillWithObject(Object object, RecyclerItem recyclerItem) {
            ((TextView) getChildAt(0)).setText(String.valueOf(object));
        }
    }

    /** A list of names under a section. */
    public static class NameRecycler extends EIRecyclerFragmentTemplate {
        /**
         * Objects passed to onItemClick, in tap order.
         */
        final ArrayList<Object> clicked = new ArrayList<>();

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Items are set in onCreate, before the view exists, so the first layout already shows
            // them; the section row is built with false and, as the first test shows, taps on it
            // never reach onItemClick.
            replaceItems(new ArrayList<>(Arrays.asList(new RecyclerItem(RecyclerViewType.VIEW_TYPE_SECTION, "Names", false),
                    new RecyclerItem(RecyclerViewType.VIEW_TYPE_1, "Anna", true), new RecyclerItem(RecyclerViewType.VIEW_TYPE_1, "Bob", true))));
        }

        @Override
        public EIRecyclerCellView getCellView(int viewType) {
            return new TextRecyclerCell(getActivity());
        }

        @Override
        public void onItemClick(Object item, EIRecyclerViewHolder holder, RecyclerItem recyclerItem) {
            clicked.add(item);
        }

        @Override
        protected int getErrorReloadLayoutId() {
            return 0;
        }
    }

    /** An item the user can check. */
    public static class CheckItem extends RecyclerItem implements Checkable {
        /**
         * The check state is kept on the item itself, so the tests can read it from the item
         * rather than from a view.
         */
        private boolean checked;

        public CheckItem(int viewType, Object representedObject) {
            super(viewType, representedObject, true);
        }

        @Override
        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        @Override
        public boolean isChecked() {
            return checked;
        }

        @Override
        public void toggle() {
            checked = !checked;
        }
    }

    /** A checkable list with a select-all row, which records the selection mode changes. */
    public static class CheckRecycler extends EICheckableListFragmentTemplate {
        final ArrayList<String> modes = new ArrayList<>();
        /**
         * The select-all row is kept in a field so a test can read its check state directly.
         */
        final CheckItem all = new CheckItem(RecyclerViewType.VIEW_TYPE_SELECT_ALL, "All");

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            replaceItems(new ArrayList<RecyclerItem>(Arrays.asList(all,
                    new CheckItem(RecyclerViewType.VIEW_TYPE_1, "Anna"), new CheckItem(RecyclerViewType.VIEW_TYPE_1, "Bob"))));
        }

        @Override
        public EIRecyclerCellView getCellView(int viewType) {
            return new TextRecyclerCell(getActivity());
        }

        @Override
        public void onItemClick(Object item, EIRecyclerViewHolder holder, RecyclerItem recyclerItem) {
        }

        @Override
        protected void startSelectionMode() {
            // Each callback logs its name with the checked count at call time, for example "start
            // 1".
            modes.add("start " + getCheckedItemsCount());
        }

        @Override
        protected void updateSelectionMode() {
            modes.add("update " + getCheckedItemsCount());
        }

        @Override
        protected void stopSelectionMode() {
            modes.add("stop " + getCheckedItemsCount());
        }

        @Override
        protected int getErrorReloadLayoutId() {
            return 0;
        }
    }

    /** A grid of three cells. */
    public static class ColorGrid extends EIGridViewTemplate {
        Object selected;

        @Override
        public ArrayList<? extends EIListItem> getItems() {
            ArrayList<EIListItem> items = new ArrayList<>();
            for (String color : Arrays.asList("Red", "Green", "Blue")) {
                items.add(new EIListItem(EIListViewType.VIEW_TYPE_1, color, true));
            }
            return items;
        }

        @Override
        public EITableCellView getCellView(EIListViewType type) {
            // The cell class is reused from EIListFragmentTemplateTest.
            return new EIListFragmentTemplateTest.TextCell(getActivity());
        }

        @Override
        public void itemWasSelected(Object selectedItem) {
            selected = selectedItem;
        }

        @Override
        protected int getErrorReloadLayoutId() {
            return 0;
        }
    }

    /**
     * findViewHolderForAdapterPosition returns null for a position that is not laid out, so this
     * helper throws NullPointerException on such a position.
     */
    private static void click(RecyclerView recycler, int position) {
        recycler.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Runs any work posted by the tap before the caller checks its results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The recycler shows its section and items; a tap on an item reaches the screen, a tap on the section does not. */
    @Test
    public void recyclerShowsItemsAndTellsClicks() {
        NameRecycler list = show(NameRecycler.class);
        RecyclerView recycler = list.getRecyclerView();
        // Three rows: the section plus the two names.
        assertEquals(3, recycler.getChildCount());
        assertEquals("Names", ((TextView) ((EIRecyclerCellView) recycler.getChildAt(0)).getChildAt(0)).getText().toString());

        // Position 0 is the section and position 2 is "Bob", so only "Bob" reaches onItemClick.
        click(recycler, 0);
        click(recycler, 2);
        assertEquals(Arrays.<Object>asList("Bob"), list.clicked);
    }

    /** Rows added to the list are shown after the rows already there. */
    @Test
    public void addedItemsShowAfterTheOthers() {
        NameRecycler list = show(NameRecycler.class);
        list.addItems(new ArrayList<>(Arrays.asList(new RecyclerItem(RecyclerViewType.VIEW_TYPE_1, "Cid", true),
                new RecyclerItem(RecyclerViewType.VIEW_TYPE_1, "Dan", true))));
        // The added rows appear only after the queued layout work has run.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView recycler = list.getRecyclerView();
        assertEquals(5, recycler.getChildCount());
        // Position 0 is the section, so positions 1 to 4 map to the expected names at index i - 1.
        for (int i = 1; i < 5; i++) {
            TextView text = (TextView) ((EIRecyclerCellView) recycler.findViewHolderForAdapterPosition(i).itemView).getChildAt(0);
            assertEquals(Arrays.asList("Anna", "Bob", "Cid", "Dan").get(i - 1), text.getText().toString());
        }
    }

    /** A row added while all rows are selected is selected too. */
    @Test
    public void rowAddedToFullSelectionIsChecked() {
        CheckRecycler list = show(CheckRecycler.class);
        // Tapping the select-all row at position 0 checks every row.
        click(list.getRecyclerView(), 0);
        CheckItem cid = new CheckItem(RecyclerViewType.VIEW_TYPE_1, "Cid");
        list.addItem(cid);
        assertTrue(cid.isChecked());
        // Four items are checked (the select-all row, Anna, Bob and Cid), but the count is 3, so
        // the select-all row is not counted.
        assertEquals(3, list.getCheckedItemsCount());
    }

    /** Tapping rows checks them; select-all checks or unchecks every row; the selection mode follows. */
    @Test
    public void checkableListSelectsRowsAndAll() {
        CheckRecycler list = show(CheckRecycler.class);
        RecyclerView recycler = list.getRecyclerView();

        click(recycler, 1);
        // The first tap on Anna logs "update 0" before "start 1".
        assertEquals(Arrays.asList("update 0", "start 1"), list.modes);
        click(recycler, 0);
        // Select-all checks Anna and Bob, giving 2; the select-all row itself is again left out of
        // the count.
        assertEquals(2, list.getCheckedItemsCount());
        click(recycler, 2);
        // Tapping Bob unchecks him, leaving only Anna, and the select-all row loses its check.
        assertEquals(1, list.getCheckedItemsCount());
        assertEquals("Anna", list.getCheckedItems().get(0).getRepresentedObject());
        assertFalse(list.all.isChecked());
        click(recycler, 1);
        // Unchecking Anna brings the count to 0, and the last logged callback is "stop 0".
        assertEquals("stop 0", list.modes.get(list.modes.size() - 1));
    }

    /** A tap on a grid cell selects its object. */
    @Test
    public void gridSelectsCell() {
        ColorGrid grid = show(ColorGrid.class);
        GridView gridView = grid.getGridView();
        assertEquals(3, gridView.getChildCount());
        // An item click at position 1 hands the second item, "Green", to itemWasSelected.
        gridView.performItemClick(gridView.getChildAt(1), 1, 0);
        assertEquals("Green", grid.selected);
    }
}
