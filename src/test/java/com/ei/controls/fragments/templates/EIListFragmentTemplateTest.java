/*
 * Exercises the list fragment template under Robolectric through small subclasses that each supply
 * items and cells, and some also a filter class, an adapter or a header. Each test opens one of
 * these lists, drives the list view with taps, text changes or touch events, and then checks the
 * adapter's current items, the list view's row count or a cell's visibility. The click helper
 * idles the main looper after each tap so that work the tap posted has run before the asserts. The
 * shown helper reads the adapter items back, so it reflects opened rows and the active filter.
 */
package com.ei.controls.fragments.templates;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ei.AppTestCase;
import com.ei.R;
import com.ei.adapters.EIListAdapter;
import com.ei.adapters.EIListAlphabeticSectionIndexerAdapter;
import com.ei.adapters.filters.EIStartsWithFilter;
import com.ei.adapters.items.EICollapsibleListItem;
import com.ei.adapters.items.EIExpandableListItem;
import com.ei.adapters.items.EIListItem;
import com.ei.adapters.items.EIListViewType;
import com.ei.controls.activities.EIActivity;
import com.ei.controls.fragments.templates.listener.EIFragmentFilterListener;
import com.ei.menu.item.EISubmenuItem;
import com.ei.views.EITableCellView;
import com.ei.widget.EIListView;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EIListFragmentTemplateTest extends AppTestCase {

    /** A cell as a caller writes it: one text view showing the item. */
    public static class TextCell extends EITableCellView {
        public TextCell(Context context) {
            super(context, R.layout.lisa_table_item_layout);
        }

        /**
         * Writes the item's string form into child 0, so the layout must start with a TextView; a
         * null object shows as the text null.
         */
        @Override
        public void fillWithObject(Object o) {
            ((TextView) getChildAt(0)).setText(String.valueOf(o));
        }
    }

    /** A cell with a part shown only while its item is expanded. */
    public static class DetailCell extends TextCell {
        public DetailCell(Context context) {
            super(context);
            TextView more = new TextView(context);
            // The expandable test looks this view up by this id and expects its visibility to
            // follow the row's expanded state.
            more.setId(R.id.expanding_layout);
            more.setText("more");
            addView(more);
        }
    }

    /** A list with two sections, a collapsible item and an expandable one. */
    public static class FoodList extends EIListFragmentTemplate {
        /**
         * Objects passed to itemWasSelected, in call order; tests compare it with the tapped row's
         * object and expect it to stay empty after taps on an expandable row.
         */
        final ArrayList<Object> selected = new ArrayList<>();

        @Override
        public int getListLayout() {
            return R.layout.lisa_expanding_list_layout;
        }

        @Override
        public ArrayList<? extends EIListItem> getItems() {
            // Eight top-level rows: 0 Fruits, 1 to 3 Apple, Banana and Cherry, 4 More fruits, 5
            // Vegetables, 6 Carrot and 7 Leek; Date and Fig sit inside the collapsible row and
            // only count once it is opened, which makes ten.
            ArrayList<EIListItem> items = new ArrayList<>();
            items.add(new EIListItem(EIListViewType.VIEW_TYPE_SECTION, "Fruits", false));
            for (String fruit : Arrays.asList("Apple", "Banana", "Cherry")) {
                items.add(new EIListItem(EIListViewType.VIEW_TYPE_1, fruit, true));
            }
            items.add(new EICollapsibleListItem(EIListViewType.VIEW_TYPE_2, "More fruits", new ArrayList<>(Arrays.asList(
                    new EIListItem(EIListViewType.VIEW_TYPE_1, "Date", true), new EIListItem(EIListViewType.VIEW_TYPE_1, "Fig", true)))));
            items.add(new EIListItem(EIListViewType.VIEW_TYPE_SECTION, "Vegetables", false));
            items.add(new EIListItem(EIListViewType.VIEW_TYPE_1, "Carrot", true));
            items.add(new EIExpandableListItem(EIListViewType.VIEW_TYPE_3, "Leek", true));
            return items;
        }

        @Override
        public EITableCellView getCellView(EIListViewType type) {
            // Only the Leek row uses VIEW_TYPE_3, so only that row gets the cell with an expanding
            // part.
            return type == EIListViewType.VIEW_TYPE_3 ? new DetailCell(getActivity()) : new TextCell(getActivity());
        }

        @Override
        public void itemWasSelected(Object object) {
            selected.add(object);
        }

        @Override
        protected int getErrorReloadLayoutId() {
            return 0;
        }
    }

    /** The same list filtered by the start of the words. */
    public static class StartsWithFoodList extends FoodList {
        @Override
        public Class<?> getFilterClass() {
            // Used by filterClassOfTheListIsUsed, where a search for a keeps only rows starting
            // with it, together with their section.
            return EIStartsWithFilter.class;
        }
    }

    /** A long list of names with an A-Z index. */
    public static class NameList extends FoodList {
        @Override
        public EIListAdapter getListAdapter() {
            // Built lazily once and kept in the inherited adapter field, so later calls return the
            // same indexer adapter.
            if (adapter == null) {
                adapter = new EIListAlphabeticSectionIndexerAdapter(getItems(), this);
            }
            return adapter;
        }

        @Override
        public ArrayList<? extends EIListItem> getItems() {
            ArrayList<EIListItem> items = new ArrayList<>();
            // 26 letters times 3 names gives 78 rows, and each letter's first row is the letter
            // followed by name0, the row the index test expects at the top.
            for (char letter = 'A'; letter <= 'Z'; letter++) {
                for (int i = 0; i < 3; i++) {
                    items.add(new EIListItem(EIListViewType.VIEW_TYPE_1, letter + "name" + i, true));
                }
            }
            return items;
        }
    }

    /** A short list under a header view: a collapsible row, an expandable row and a plain one. */
    public static class HeaderList extends FoodList {
        @Override
        public void onAdapterSet() {
            TextView header = new TextView(getActivity());
            header.setText("Foods");
            getListView().addHeaderView(header);
        }

        @Override
        public ArrayList<? extends EIListItem> getItems() {
            return new ArrayList<>(Arrays.asList(new EICollapsibleListItem(EIListViewType.VIEW_TYPE_2, "More fruits", new ArrayList<>(Arrays.asList(
                    new EIListItem(EIListViewType.VIEW_TYPE_1, "Date", true), new EIListItem(EIListViewType.VIEW_TYPE_1, "Fig", true)))),
                    new EIExpandableListItem(EIListViewType.VIEW_TYPE_3, "Leek", true), new EIListItem(EIListViewType.VIEW_TYPE_1, "Onion", true)));
        }
    }

    /** A list longer than the page. */
    public static class LongList extends FoodList {
        @Override
        public ArrayList<? extends EIListItem> getItems() {
            ArrayList<EIListItem> items = new ArrayList<>();
            // The bottom-of-page test inserts its collapsible row among these, so the count starts
            // at 40, is 41 with that row and 43 once it opens.
            for (int i = 0; i < 40; i++) {
                items.add(new EIListItem(EIListViewType.VIEW_TYPE_1, "Row " + i, true));
            }
            return items;
        }
    }

    private static void click(ListView list, int position) {
        // getChildAt counts only visible children, so the adapter position is shifted by the first
        // visible position; the row id passed is 0.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
        // Advancing the main looper by a second of virtual time lets work the tap posted or
        // delayed run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static ArrayList<String> shown(EIListFragmentTemplate list) {
        ArrayList<String> shown = new ArrayList<>();
        // Reads the adapter's items rather than the list view's rows, so the result follows opened
        // collapsible rows and the filter but leaves out header views.
        for (EIListItem item : list.getListAdapter().getItems()) {
            shown.add(String.valueOf(item.getRepresentedObject()));
        }
        return shown;
    }

    /** A tap selects a row, the collapsible item opens and closes below itself, a search field filters by section. */
    @Test
    public void sectionsCollapsibleItemAndFilter() {
        FoodList list = show(FoodList.class);
        ListView listView = list.getListView();
        assertEquals(8, listView.getCount());

        // Position 2 is Banana, a plain selectable row, so the tap reaches itemWasSelected.
        click(listView, 2);
        assertEquals(Arrays.<Object>asList("Banana"), list.selected);

        // Position 4 is the collapsible row; opening it inserts Date and Fig right after it, for
        // ten rows.
        click(listView, 4);
        assertEquals(Arrays.asList("Fruits", "Apple", "Banana", "Cherry", "More fruits", "Date", "Fig", "Vegetables", "Carrot", "Leek"), shown(list));
        click(listView, 4);
        assertEquals(8, listView.getCount());

        final EditText search = new EditText(list.getActivity());
        // The adapter is registered as the field's TextWatcher, so each text change starts a
        // filter run; the results are awaited with waitUntil because the filtering finishes later.
        search.addTextChangedListener(list.getListAdapter());
        search.setText("rr");
        waitUntil(() -> list.getListAdapter().getCount() == 4);
        // rr matches inside Cherry and Carrot only, and each stays under its own section header,
        // which gives four rows.
        assertEquals(Arrays.asList("Fruits", "Cherry", "Vegetables", "Carrot"), shown(list));
        search.setText("zz");
        waitUntil(() -> list.getListAdapter().getCount() == 1);
        // With no match the adapter holds a single row of the empty view type instead of no rows
        // at all.
        assertEquals(EIListViewType.VIEW_TYPE_EMPTY, list.getListAdapter().getItems().get(0).getViewType());
    }

    /** The filter class the list names is the one the search uses. */
    @Test
    public void filterClassOfTheListIsUsed() {
        final StartsWithFoodList list = show(StartsWithFoodList.class);
        // Filters through the adapter's Filter directly; a starts-with match on a keeps only
        // Apple, and Vegetables drops out because none of its rows match.
        list.getListAdapter().getFilter().filter("a");
        // Waits for any change from the eight unfiltered rows.
        waitUntil(() -> list.getListAdapter().getCount() != 8);
        assertEquals(Arrays.asList("Fruits", "Apple"), shown(list));
    }

    /** A filter menu added by the list shows its entries in the action bar and tells the list the one chosen. */
    @Test
    public void filterMenuTellsChosenEntry() {
        FoodList list = show(FoodList.class);
        final ArrayList<EISubmenuItem> chosen = new ArrayList<>();
        // The two entries carry 1 and 2 as their represented objects, which is how the item handed
        // to the listener is told apart below.
        list.addFilter("Show", -1, new ArrayList<>(Arrays.asList(new EISubmenuItem("Fruits", 1), new EISubmenuItem("Vegetables", 2))), false,
                new EIFragmentFilterListener() {
                    @Override
                    public void filterWasSelected(EISubmenuItem item) {
                        chosen.add(item);
                    }
                });
        // Runs pending main-looper work so that the filter entry is in the toolbar menu when it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        EIActivity activity = list.getEIActivity();
        Menu menu = activity.getToolbar().getMenu();
        // The filter is expected as the last toolbar item, with its entries as that item's
        // submenu.
        SubMenu show = menu.getItem(menu.size() - 1).getSubMenu();
        assertEquals("Show", menu.getItem(menu.size() - 1).getTitle().toString());
        assertEquals(2, show.size());
        // Chooses entry 1, Vegetables, through the activity's menu dispatch, so the listener
        // receives the item whose represented object is 2.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, show.getItem(1));
        assertEquals(2, chosen.get(0).getRepresentedObject());
    }

    /** An expandable row shows its expanding part on a tap and hides it on the next. */
    @Test
    public void expandableItemOpensAndCloses() {
        FoodList list = show(FoodList.class);
        ListView listView = list.getListView();
        // Adapter position 7 is Leek, the VIEW_TYPE_3 row drawn with DetailCell; with no header
        // and the first row on top, list child 7 is that same row.
        EIExpandableListItem leek = (EIExpandableListItem) list.getListAdapter().getItem(7);
        View part = listView.getChildAt(7).findViewById(R.id.expanding_layout);
        assertEquals(View.GONE, part.getVisibility());

        click(listView, 7);
        assertTrue(leek.isExpanded());
        assertEquals(View.VISIBLE, part.getVisibility());
        click(listView, 7);
        assertFalse(leek.isExpanded());
        assertEquals(View.GONE, part.getVisibility());
        // Taps on an expandable row toggle it and are not reported as selections.
        assertTrue(list.selected.isEmpty());
    }

    /** With a header view above the rows, the collapsible row opens and closes and the expandable row opens. */
    @Test
    public void collapsibleAndExpandableRowsBelowHeader() {
        HeaderList list = show(HeaderList.class);
        ListView listView = list.getListView();
        // List position 1 is adapter item 0, More fruits, because the header takes position 0.
        click(listView, 1);
        assertEquals(Arrays.asList("More fruits", "Date", "Fig", "Leek", "Onion"), shown(list));
        click(listView, 1);
        assertEquals(Arrays.asList("More fruits", "Leek", "Onion"), shown(list));

        // List position 2 is adapter item 1, Leek, now that the collapsible row is closed again.
        click(listView, 2);
        assertTrue(((EIExpandableListItem) list.getListAdapter().getItem(1)).isExpanded());
    }

    /** A collapsible row at the bottom of the page opens below the page and closes again. */
    @Test
    public void collapsibleRowAtPageBottomOpensAndCloses() {
        LongList list = show(LongList.class);
        ListView listView = list.getListView();
        // Inserting at the last visible position puts the collapsible row on the bottom edge of
        // the page, so its children open below what is shown.
        int last = listView.getLastVisiblePosition();
        ArrayList<EIListItem> items = new ArrayList<>(list.getListAdapter().getItems());
        items.add(last, new EICollapsibleListItem(EIListViewType.VIEW_TYPE_2, "More", new ArrayList<>(Arrays.asList(
                new EIListItem(EIListViewType.VIEW_TYPE_1, "Date", true), new EIListItem(EIListViewType.VIEW_TYPE_1, "Fig", true)))));
        list.replaceItems(items);
        shadowOf(Looper.getMainLooper()).idle();

        click(listView, last);
        // 40 rows plus the inserted row and its two children.
        assertEquals(43, listView.getCount());
        click(listView, last);
        assertEquals(41, listView.getCount());
    }

    /** Rows added from another thread reach the list view with their notice; a measure in between sees the rows it was told of. */
    @Test
    public void rowsAddedFromAnotherThreadShowWithTheirNotice() throws InterruptedException {
        FoodList list = show(FoodList.class);
        ListView listView = list.getListView();
        // addItems is called off the main thread; join makes sure that call has returned before
        // the list is measured.
        Thread adding = new Thread(() -> list.addItems(new ArrayList<>(Arrays.asList(new EIListItem(EIListViewType.VIEW_TYPE_1, "Potato", true)))));
        adding.start();
        adding.join();
        listView.requestLayout();
        listView.measure(View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(listView.getHeight(), View.MeasureSpec.EXACTLY));
        // Until the main looper runs, the list view still counts the eight rows it was last told
        // of, so the measure does not see a count that differs from its notice.
        assertEquals(8, listView.getCount());
        shadowOf(Looper.getMainLooper()).idle();
        // Idling delivers the change notice on the main thread, and the added Potato row brings
        // the count to 9.
        assertEquals(9, listView.getCount());
    }

    /** Asked for the previous section, an emptied list stays as it is. */
    @Test
    public void emptiedListHasNoPreviousSection() {
        FoodList list = show(FoodList.class);
        // With zero rows the previous-section call has to return without error, and the count
        // stays at 0.
        list.clearItems();
        ((EIListView) list.getListView()).showPreviousSection();
        assertEquals(0, list.getListView().getCount());
    }

    /** A touch on the A-Z index scrolls the list to the first name of the letter. */
    @Test
    public void indexScrollsToLetter() {
        NameList list = show(NameList.class);
        ListView listView = list.getListView();
        // 4 dp converted to pixels, the margin the test leaves above and below the index.
        float margin = 4 * listView.getResources().getDisplayMetrics().density;
        // The height minus both margins is split into 27 equal bands; 13.5 bands down is the
        // middle of band 13 counting from 0, which the test expects to stand for M.
        float y = margin + (listView.getHeight() - 2 * margin) / 27 * 13.5f;
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point, 10 pixels in from the right edge where the index is
        // touched; the list should then show Mname0, row 36 (12 letters before M times 3), first.
        listView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, listView.getWidth() - 10, y, 0));
        listView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, listView.getWidth() - 10, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Mname0", listView.getItemAtPosition(listView.getFirstVisiblePosition()).toString());
    }
}
