/*
 * Checks that EIPreferencesFragment shows stored preference values in its cells and writes user
 * changes back to EIPreferences. SettingsFragment supplies one checkbox item and one seek-bar
 * item, builds a PreferenceCell for each view type and records every preference name passed to
 * preferenceWasClicked. The test first stores the seek bar's bounds, step and current value under
 * keys built from the item's key. It then shows the screen in an activity, checks what the cells
 * display, clicks the checkbox and moves the seek bar, and reads the stored values back.
 */
package com.ei.controls.fragments.templates;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.ei.AppTestCase;
import com.ei.R;
import com.ei.adapters.items.RecyclerItem;
import com.ei.preferences.EIPreferences;
import com.ei.preferences.bo.EICheckboxPreferencesItem;
import com.ei.preferences.bo.EIPreferencesItem;
import com.ei.preferences.bo.EISeekBarPreferencesItem;
import com.ei.smm.controls.activities.SMMInvisibleMenuActivity;
import com.ei.views.recycler.EIRecyclerCellView;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EIPreferencesFragmentTest extends AppTestCase {

    /** A preferences screen as a caller of the framework writes one: a checkbox and a seek bar. */
    public static class SettingsFragment extends EIPreferencesFragment {

        /**
         * Names reported through preferenceWasClicked, in call order and with duplicates kept; the
         * test checks only that each name is present.
         */
        final ArrayList<String> clicked = new ArrayList<>();

        @Override
        public ArrayList<? extends RecyclerItem> getPreferencesItems() {
            ArrayList<RecyclerItem> items = new ArrayList<>();
            // View type 1 is the checkbox and 2 is the seek bar; getCellView relies on type 2 to
            // build the seek-bar cell.
            items.add(new RecyclerItem(1, new EICheckboxPreferencesItem("Alertes", "alerts", null), true));
            items.add(new RecyclerItem(2, new EISeekBarPreferencesItem("Seuil", "threshold", null), false));
            return items;
        }

        @Override
        public void preferenceWasClicked(EIPreferencesItem preferenceItem) {
            clicked.add(preferenceItem.getPreferenceName());
        }

        @Override
        public EIRecyclerCellView getCellView(int viewType) {
            // Only type 2 gets a seek-bar cell; every other type gets a checkbox cell.
            return new PreferenceCell(getContext(), viewType == 2);
        }

        @Override
        protected int getErrorReloadLayoutId() {
            return 0;
        }
    }

    /** Cell of the screen above, showing its item in a checkbox or a seek bar. */
    public static class PreferenceCell extends EIRecyclerCellView implements EIPreferencesFragment.EIPreferencesCell {

        private final CheckBox checkbox;
        private final SeekBar seekbar;

        PreferenceCell(Context context, boolean withSeekbar) {
            super(context);
            // Exactly one of the two widgets is created, so getCheckbox returns null on a seek-bar
            // cell and getSeekbar returns null on a checkbox cell.
            checkbox = withSeekbar ? null : new CheckBox(context);
            seekbar = withSeekbar ? new SeekBar(context) : null;
            addView(withSeekbar ? seekbar : checkbox);
        }

        @Override
        public void fillWithObject(Object object, RecyclerItem recyclerItem) {
            if (object instanceof EICheckboxPreferencesItem) {
                checkbox.setChecked(((EICheckboxPreferencesItem) object).isPreferencesChecked());
            } else {
                // Any object that is not a checkbox item is cast to the seek-bar type, so an
                // object of another type throws ClassCastException here.
                EISeekBarPreferencesItem item = (EISeekBarPreferencesItem) object;
                // A SeekBar always counts from 0, so the item's minimum is subtracted from both
                // values: with min 10, max 50 and current 20, the bar gets max 40 and progress 10.
                seekbar.setMax(item.getMaxSeekbarValue() - item.getMinSeekbarValue());
                seekbar.setProgress(item.getCurrentSeekbarValue() - item.getMinSeekbarValue());
            }
        }

        @Override
        public CompoundButton getCheckbox() {
            return checkbox;
        }

        @Override
        public SeekBar getSeekbar() {
            return seekbar;
        }

        @Override
        public void onSeekbarProgressChanged() {
        }
    }

    /** The items show the stored values; a checkbox click and a seek-bar move (snapped to its step) are stored. */
    @Test
    public void checkboxAndSeekBarAreStoredInPreferences() throws Exception {
        SMMInvisibleMenuActivity activity = Robolectric.buildActivity(SMMInvisibleMenuActivity.class).setup().get();
        EIPreferences preferences = activity.getPreferences();
        // The minimum, maximum and step are stored under the item key "threshold" plus a suffix;
        // these values produce the max of 40 and progress of 10 asserted below.
        preferences.storeObject("threshold_MIN", 10);
        preferences.storeObject("threshold_MAX", 50);
        preferences.storeObject("threshold_STEP", 5);
        preferences.storeObject("threshold", 20);
        activity.addOrReplaceSingleFragment(SettingsFragment.class, false);
        // Running the queued main-looper work lets the fragment transaction and the recycler
        // layout finish, so the list has children to read.
        shadowOf(activity.getMainLooper()).idle();

        SettingsFragment fragment = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
        RecyclerView list = fragment.getRecyclerView();
        // Children follow item order: index 0 is the checkbox item and index 1 is the seek-bar
        // item.
        PreferenceCell alerts = (PreferenceCell) list.getChildAt(0);
        PreferenceCell threshold = (PreferenceCell) list.getChildAt(1);
        // No value is stored under "alerts", so the checkbox starts unchecked.
        assertFalse(alerts.getCheckbox().isChecked());
        assertEquals(40, threshold.getSeekbar().getMax());
        assertEquals(10, threshold.getSeekbar().getProgress());

        // The click goes to the whole cell, not to the checkbox widget, and still toggles the
        // checkbox and stores the new value.
        alerts.performClick();
        assertTrue(alerts.getCheckbox().isChecked());
        assertTrue(preferences.retrieveObject("alerts", TypeToken.get(Boolean.class), false));

        // The listener is called directly as a user move to progress 17; 17 plus the minimum of 10
        // is 27, which the step of 5 brings to the stored 25.
        shadowOf(threshold.getSeekbar()).getOnSeekBarChangeListener().onProgressChanged(threshold.getSeekbar(), 17, true);
        assertEquals(25, (int) preferences.retrieveObject("threshold", TypeToken.get(Integer.class), 0));
        // Both the click and the seek-bar move are reported to the screen.
        assertTrue(fragment.clicked.contains("alerts"));
        assertTrue(fragment.clicked.contains("threshold"));
    }
}
