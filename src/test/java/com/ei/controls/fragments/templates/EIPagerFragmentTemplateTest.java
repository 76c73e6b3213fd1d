/*
 * Exercises the pager and tab pager fragment templates through small subclasses: Pages builds
 * three fragments whose text is their title, LastPageFirst asks for a page during onCreate, and
 * Tabs adds two caller views as tabs. Each test shows a fragment, idles the main looper so that
 * page moves and fragment transactions complete, then reads the pager's current item, its adapter
 * and the instantiated pages. One test builds and recreates the activity itself to check the tabs
 * after the activity is rebuilt.
 */
package com.ei.controls.fragments.templates;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ei.AppTestCase;
import com.ei.adapters.EIPagerAdapter;
import com.ei.smm.controls.activities.SMMInvisibleMenuActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EIPagerFragmentTemplateTest extends AppTestCase {

    /** A page showing its title. */
    public static class Page extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView text = new TextView(inflater.getContext());
            // Pages created with arguments show their title; without arguments the text falls back
            // to tab.
            text.setText(getArguments() != null ? getArguments().getString("title") : "tab");
            return text;
        }
    }

    /** A pager of three pages. */
    public static class Pages extends EIPagerFragmentTemplate {
        @Override
        public Fragment getFragment(int position) {
            // Each call makes a new fragment carrying the title for its position, so a recreated
            // page shows the same text as the one it replaces.
            Bundle arguments = new Bundle();
            arguments.putString("title", getTitle(position));
            return Fragment.instantiate(getActivity(), Page.class.getName(), arguments);
        }

        @Override
        public int getCount() {
            // A fixed count of three, so valid positions run from 0 to 2.
            return 3;
        }

        @Override
        public String getTitle(int position) {
            return "Page " + position;
        }
    }

    /** The pager above, asked for its last page before its view exists. */
    public static class LastPageFirst extends Pages {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Called before the view and pager exist; the test expects page 2 to be current once
            // the fragment is shown.
            setPage(2, false);
        }
    }

    /** A pager with two tabs, added as the caller's own views. */
    public static class Tabs extends EITabPagerFragmentTemplate {
        @Override
        public void onViewCreated(View v, Bundle savedState) {
            super.onViewCreated(v, savedState);
            // Tabs are added in order, and the tests find tab i under the id START_ID_TAB plus i.
            for (int i = 0; i < 2; i++) {
                TextView tab = new TextView(getActivity());
                tab.setText("Tab " + i);
                addTabulation(tab, Page.class);
            }
        }

        /**
         * The template calls these two to mark tabs, and the tests read the selected state to tell
         * which tab is active.
         */
        @Override
        protected void setTabInactive(View v) {
            v.setSelected(false);
        }

        @Override
        protected void setTabActive(View v) {
            v.setSelected(true);
        }

        @Override
        public String getTitle(int position) {
            return "Tab " + position;
        }
    }

    /** The pager shows its pages and moves to the page asked for. */
    @Test
    public void pagerShowsRequestedPage() {
        Pages pages = show(Pages.class);
        assertEquals(3, pages.getViewPager().getAdapter().getCount());
        assertEquals("Page 1", pages.getViewPager().getAdapter().getPageTitle(1));

        pages.setPage(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pages.getViewPager().getCurrentItem());
        // The page's view reads Page 2, which shows that getFragment received position 2.
        assertEquals("Page 2", ((TextView) pages.getInstantiatedFragment(2).getView()).getText().toString());
    }

    /** A page asked for before the view exists is the one shown. */
    @Test
    public void pageRequestedBeforeViewIsShown() {
        LastPageFirst pages = show(LastPageFirst.class);
        assertEquals(2, pages.getViewPager().getCurrentItem());
    }

    /** A refreshed page is recreated, the others are kept, and a page moved out of reach is no longer given. */
    @Test
    public void refreshRecreatesOnlyTheAskedPages() {
        Pages pages = show(Pages.class);
        EIPagerAdapter adapter = (EIPagerAdapter) pages.getViewPager().getAdapter();
        adapter.notifyDataSetChanged();
        pages.setPage(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment last = pages.getInstantiatedFragment(2);
        Fragment middle = pages.getInstantiatedFragment(1);
        // With the pager on page 2, page 0 is dropped while its neighbour, page 1, is kept.
        assertNull(pages.getInstantiatedFragment(0));

        // Only page 1 is invalidated: a new instance replaces it and is added, while page 2 keeps
        // its instance.
        adapter.invalidatePage(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(last, pages.getInstantiatedFragment(2));
        assertNotSame(middle, pages.getInstantiatedFragment(1));
        assertTrue(pages.getInstantiatedFragment(1).isAdded());
    }

    /** A tap on a tab shows its page and marks it as the active tab. */
    @Test
    public void tabPagerFollowsTabs() {
        Tabs tabs = show(Tabs.class);
        assertEquals(2, tabs.getViewPager().getAdapter().getCount());

        // Tab ids are consecutive from START_ID_TAB, so adding 1 gives the second tab.
        View second = tabs.getView().findViewById(tabs.START_ID_TAB + 1);
        second.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, tabs.getViewPager().getCurrentItem());
        assertTrue(second.isSelected());
        assertFalse(tabs.getView().findViewById(tabs.START_ID_TAB).isSelected());
    }

    /** After a rotation the tabs still show their pages. */
    @Test
    public void tabPagerWorksAfterRotation() {
        ActivityController<SMMInvisibleMenuActivity> controller = Robolectric.buildActivity(SMMInvisibleMenuActivity.class).setup();
        // The fragment is later looked up under its class name as tag.
        controller.get().addOrReplaceSingleFragment(Tabs.class, false);
        shadowOf(Looper.getMainLooper()).idle();
        // recreate destroys the activity and builds a new one, as a rotation does, so the fragment
        // and its tabs are rebuilt.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // Looked up again because the instance added before recreate belonged to the old activity.
        Tabs tabs = (Tabs) controller.get().getSupportFragmentManager().findFragmentByTag(Tabs.class.getName());

        tabs.getView().findViewById(tabs.START_ID_TAB + 1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, tabs.getViewPager().getCurrentItem());
        // The rebuilt pager still has two tabs.
        assertEquals(2, tabs.getViewPager().getAdapter().getCount());
    }
}
