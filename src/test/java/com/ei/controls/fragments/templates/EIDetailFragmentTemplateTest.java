/*
 * Tests EIDetailFragmentTemplate through two subclasses that build their content in onCreate,
 * before any view exists. The template must keep these elements and draw them once its view is
 * made: elements and their sub-elements go into the holder view in order, buttons go into their
 * own holder, and footer notes follow the elements. With a sticky header only one element is
 * accepted. Once all elements are removed, the empty view is shown.
 */
package com.ei.controls.fragments.templates;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ei.AppTestCase;
import com.ei.R;
import com.ei.detail.EIDetailElement;
import com.ei.detail.EIDetailFooterNote;
import com.ei.detail.EIDetailTable;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class EIDetailFragmentTemplateTest extends AppTestCase {

    /** An element showing one line of text. */
    static EIDetailElement text(final String text) {
        // The layout's root is cast to a TextView when inflated, so this helper works only with a
        // layout whose root is a TextView.
        EIDetailElement element = new EIDetailElement(R.layout.lisa_table_item_layout);
        // The text is set only when the element is inflated, which lets elements be built before
        // the fragment has a view.
        element.setOnInflateListener(new EIDetailElement.OnInflateListener() {
            @Override
            public void onElementInflated(EIDetailElement element, View inflatedView) {
                ((TextView) inflatedView).setText(text);
            }
        });
        return element;
    }

    /** An invoice detail: a summary element holding a title and a table, and a pay button. */
    public static class InvoiceDetail extends EIDetailFragmentTemplate {
        /**
         * Counts clicks on the pay button, so the test can check the click listener was attached.
         */
        int payClicks;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Layout id 0 is used for a grouping element whose content comes only from its
            // sub-elements. The summary is drawn as a ViewGroup holding the title and then the
            // table.
            EIDetailElement summary = new EIDetailElement(0);
            summary.addSubElement(text("Invoice 42"));
            summary.addSubElement(new EIDetailTable("Lines") {
                @Override
                public String[] getTableHeaders() {
                    return new String[]{"Item", "Price"};
                }

                @Override
                public ArrayList<String[]> getTableRows() {
                    // Two data rows. The drawn table adds a header row before them, giving three
                    // rows in all.
                    return new ArrayList<>(Arrays.asList(new String[]{"Calls", "10.00"}, new String[]{"SMS", "2.00"}));
                }
            });
            addEIDetailElement(summary);

            EIDetailElement pay = text("Pay");
            pay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    payClicks++;
                }
            });
            // Buttons go into the button holder, not into the element holder.
            addEIDetailButton(pay);
        }

        @Override
        protected int getErrorReloadLayoutId() {
            return 0;
        }
    }

    /** A detail with a sticky header, whose element and footer note are added before its view exists. */
    public static class StickyDetail extends EIDetailFragmentTemplate {
        /**
         * Kept so the test can see that the second element was refused, which is signalled by
         * null.
         */
        EIDetailElement second;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addEIDetailElement(text("Header"));
            second = addEIDetailElement(text("Second"));
            // Inserting at index 0 is refused as well, so "Header" stays the only element.
            addEIDetailElement(text("First"), 0);
            // The footer note is accepted even with a sticky header and is drawn after the
            // element.
            addEIDetailFooterNote(new EIDetailFooterNote("Prices include VAT", R.layout.item_generic_footernote));
        }

        @Override
        public boolean hasStickyHeader() {
            return true;
        }

        @Override
        protected int getErrorReloadLayoutId() {
            return 0;
        }
    }

    /** With a sticky header, the one element and the footer note added before the view are shown; more elements are refused. */
    @Test
    public void stickyDetailShowsWhatWasAddedBeforeItsView() {
        StickyDetail detail = show(StickyDetail.class);
        ViewGroup holder = (ViewGroup) detail.getView().findViewById(R.id.holder_VG);
        // With a sticky header, addEIDetailElement returned null for the element beyond the first.
        assertNull(detail.second);
        // Header plus footer note only: neither "Second" nor "First" was drawn.
        assertEquals(2, holder.getChildCount());
        assertEquals("Header", ((TextView) holder.getChildAt(0)).getText().toString());
        // The footer note's layout puts its text in a child with id text, so the note is looked up
        // inside its row.
        assertEquals("Prices include VAT", ((TextView) holder.getChildAt(1).findViewById(R.id.text)).getText().toString());
    }

    /** Elements and their sub-elements are drawn in order, a button reacts, a footer note is added; the empty view shows once all is removed. */
    @Test
    public void detailShowsElementsButtonsAndFooterNote() {
        InvoiceDetail detail = show(InvoiceDetail.class);
        View root = detail.getView();
        ViewGroup holder = (ViewGroup) root.findViewById(R.id.holder_VG);
        View empty = root.findViewById(R.id.empty_holder_VG);

        // The summary is the first child of the holder, and its sub-elements are its children in
        // the order they were added.
        ViewGroup summary = (ViewGroup) holder.getChildAt(0);
        assertEquals("Invoice 42", ((TextView) summary.getChildAt(0)).getText().toString());
        assertEquals("Lines", ((TextView) summary.getChildAt(1).findViewById(R.id.table_title_TV)).getText().toString());
        TableLayout table = (TableLayout) summary.getChildAt(1).findViewById(R.id.table_content_holder_VG);
        // One header row plus two data rows; row 2 is the "SMS" line.
        assertEquals(3, table.getChildCount());
        assertEquals("SMS", ((TextView) ((TableRow) table.getChildAt(2)).getChildAt(0)).getText().toString());
        // The empty view is hidden while there is at least one element.
        assertEquals(View.GONE, empty.getVisibility());

        ((ViewGroup) root.findViewById(R.id.button_holder_VG)).getChildAt(0).performClick();
        // A single click on the drawn button reached the listener once.
        assertEquals(1, detail.payClicks);

        detail.addEIDetailFooterNote(new EIDetailFooterNote("Prices include VAT", R.layout.item_generic_footernote));
        // A footer note added after the view exists is drawn through the main looper, so it is
        // idled before the holder is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The note comes after the summary, at index 1.
        assertEquals("Prices include VAT", ((TextView) holder.getChildAt(1).findViewById(R.id.text)).getText().toString());

        detail.removeAllEIDetailElement();
        detail.removeAllEIDetailButton();
        shadowOf(Looper.getMainLooper()).idle();
        // Of the summary and the footer note, only the note stays, since it is not a detail
        // element.
        assertEquals(1, holder.getChildCount());
        assertEquals(View.VISIBLE, empty.getVisibility());
    }
}
