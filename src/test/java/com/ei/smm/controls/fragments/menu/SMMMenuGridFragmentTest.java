/*
 * Shows SMMMenuGridFragment through the inherited show helper and compares its RecyclerView rows
 * with the menu_entries_titles resource array one by one. It then taps two entries: index 1 starts
 * SelfcareSettingsActivity, and index 0 requests home_url from the test backend.
 */
package com.ei.smm.controls.fragments.menu;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ei.AppTestCase;
import com.ei.smm.R;
import com.ei.selfcare.controls.activities.SelfcareSettingsActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class SMMMenuGridFragmentTest extends AppTestCase {

    /** The grid shows one cell per configured menu entry; a tap on an entry opens its page, or its native screen. */
    @Test
    public void gridShowsEntriesAndOpensPage() {
        startBackend();
        SMMMenuGridFragment grid = show(SMMMenuGridFragment.class);
        FragmentActivity activity = grid.getActivity();
        RecyclerView recycler = grid.getRecyclerView();

        String[] titles = activity.getResources().getStringArray(R.array.menu_entries_titles);
        // getChildCount counts only laid-out rows, so this equality also requires every entry to
        // be on screen at once.
        assertEquals(titles.length, recycler.getChildCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) recycler.getChildAt(i).findViewById(R.id.title)).getText().toString());
            assertNotNull(((ImageView) recycler.getChildAt(i).findViewById(R.id.icon)).getDrawable());
        }

        recycler.getChildAt(1).performClick();
        // Idling the main looper runs the work the click posted before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SelfcareSettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        recycler.getChildAt(0).performClick();
        // The page request is sent asynchronously, so the test polls the backend's log.
        waitUntil(() -> backend.getRequests().contains("GET " + activity.getString(R.string.home_url)));
    }
}
