package com.ei.controls.fragments.templates;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.ei.EIApplication;
import com.ei.adapters.items.RecyclerItem;
import com.ei.preferences.NullPreferencesException;
import com.ei.preferences.bo.EICheckboxPreferencesItem;
import com.ei.preferences.bo.EIPreferencesItem;
import com.ei.preferences.bo.EISeekBarPreferencesItem;
import com.ei.utils.Log;
import com.ei.utils.ResourcesUtils;
import com.ei.views.recycler.EIRecyclerCellView;
import com.ei.views.recycler.EIRecyclerViewHolder;
import com.ei.views.recycler.RecyclerViewType;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Class representing a user preferences in Lisa.
 * Prefer this class to implement any user parameters, like notifications, localization parameters etc...
 * Fragments based on this class needs a preference api to save any preference parameter.
 * A list of items extended from <code>EIPreferencesItem</code> to set to the list.
 * Don't forget also to make your cell views implement EIPreferencesCell.
 */
public abstract class EIPreferencesFragment extends EIRecyclerFragmentTemplate {

    /**
     * Suffixes added to a seekbar preference name to build its min, max and step keys, e.g.
     * "volume" gives "volume_MIN".
     */
    private static final String seekbarMin = "_MIN";
    private static final String seekbarMax = "_MAX";
    private static final String seekbarStep = "_STEP";

    @Override
    public void onViewCreatedWithCache(View view, Bundle savedInstanceState) {
        super.onViewCreatedWithCache(view, savedInstanceState);
        // Items go through the overridden replaceItems, so seekbar values are loaded from the
        // preferences before they are shown.
        replaceItems((ArrayList<RecyclerItem>) getPreferencesItems());
    }

    /**
     * Method which retrieves the list of any preferences
     * that the user can set. Will be used to display a list of preferences.
     * A preference can be as example a settings chosen in a dialog.
     *
     * @return The preferences corresponding to this controller.
     */
    public abstract ArrayList<? extends RecyclerItem> getPreferencesItems();

    /**
     * Returns the cell view.
     * Except for sections, the cell view is forced to implement the interface EIPreferncesCell.
     * The created cell view is also configured to listen to its checkbox and seekbar changes.
     *
     * @param viewType the view type of the item.
     * @return the configured cell's view for the given view type.
     */
    @Override
    public EIRecyclerCellView getCellViewInternal(int viewType) {
        EIRecyclerCellView cellView = super.getCellViewInternal(viewType);

        if (viewType != RecyclerViewType.VIEW_TYPE_SECTION && !(cellView instanceof EIPreferencesCell)) {
            throw new RuntimeException("Preferences cell must conform to EIPreferencesCell");
        } else {
            if (cellView instanceof EIPreferencesCell) {

                final EIRecyclerCellView view = cellView;
                final EIPreferencesCell preferencesCell = (EIPreferencesCell) cellView;

                if (preferencesCell.getCheckbox() != null) {
                    // Handling the checkbox click events
                    preferencesCell.getCheckbox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                            // Retrieving the shared preference items.
                            // The object will be casted in the listener.
                            if (view.getCurrentObject() instanceof EICheckboxPreferencesItem) {
                                EICheckboxPreferencesItem prefItem = ((EICheckboxPreferencesItem) view.getCurrentObject());
                                // Stores only a real change, so rebinding a checkbox to its saved
                                // state does not write it again.
                                if (prefItem.isPreferencesChecked() != isChecked) {
                                    setPreference(prefItem.getPreferenceName(), isChecked);
                                    preferenceWasClicked((EIPreferencesItem) view.getCurrentObject());
                                }
                            } else {
                                preferenceWasClicked((EIPreferencesItem) view.getCurrentObject());
                            }
                        }
                    });
                }

                if (preferencesCell.getSeekbar() != null) {
                    // Handling the seekbar events
                    preferencesCell.getSeekbar().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean changeFromUser) {
                            Object o = view.getCurrentObject();
                            if (o instanceof EIPreferencesItem) {
                                if (o instanceof EISeekBarPreferencesItem) {
                                    EISeekBarPreferencesItem prefItem = (EISeekBarPreferencesItem) o;

                                    // Progress is zero-based, so the minimum is added: with min
                                    // 10, progress 5 stores 15. The value is then snapped to the
                                    // step before it is stored.
                                    if (changeFromUser) {
                                        prefItem.setCurrentSeekbarValue(progress + prefItem.getMinSeekbarValue());

                                        // The seekbar is stepped, therefore the shown value need to be stepped too.
                                        prefItem.setCurrentSeekbarValue(prefItem.getSeekbarSteppedProgress() + prefItem.getMinSeekbarValue());

                                        setPreference(prefItem.getPreferenceName(), prefItem.getCurrentSeekbarValue());

                                        // Launch the onSeekbarProgressChanged for the cell.
                                        preferencesCell.onSeekbarProgressChanged();
                                    }
                                }
                                // Called for every progress change, including changes made in
                                // code, whether or not a value was stored.
                                preferenceWasClicked((EIPreferencesItem) o);
                            }
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {

                        }
                    });
                }
            }
        }

        return cellView;
    }

    @Override
    public void replaceItems(ArrayList<RecyclerItem> arrayItem, boolean notify) {
        // Must run before the adapter receives the items so cells bind with values from the
        // preferences.
        configurePreferences(arrayItem);
        super.replaceItems(arrayItem, notify);
    }

    /**
     * Set the preference for the appropriate storing object type.
     * Makes the latest user settings visible in the next session.
     * Can be overridden.
     *
     * @param preferenceName the preference name
     * @param value           the value to remember.
     */
    protected void setPreference(String preferenceName, boolean value) {
        try {
            getPreferences().storeObject(preferenceName, value);
            Log.v("Setting value " + value + " for key: " + preferenceName);
        } catch (NullPreferencesException e) {
            Log.d("Preferences object has been cleand");
        }
    }

    /**
     * Set the preference for the appropriate storing object type.
     * Makes the latest user settings visible in the next session.
     *
     * @param preferenceName the preference name
     * @param value           the value to remember.
     */
    private void setPreference(String preferenceName, int value) {
        try {
            getPreferences().storeObject(preferenceName, value);
            Log.v("Setting value " + value + " for key: " + preferenceName);
        } catch (NullPreferencesException e) {
            Log.d("Preferences object has been cleand");
        }
    }

    /**
     * Method which sets the seekbar preferences values (min, max, step and current)
     * with the values saved in the preferences.
     *
     * @param preferencesItems the preferences items in a list.
     */
    private void configurePreferences(ArrayList<RecyclerItem> preferencesItems) {
        Log.v("Configuring preferences.");
        for (RecyclerItem item : preferencesItems) {
            if (item.getRepresentedObject() instanceof EISeekBarPreferencesItem) {
                EISeekBarPreferencesItem prefItem = (EISeekBarPreferencesItem) item.getRepresentedObject();

                // Updating the seekbar bounds, step and current progress
                prefItem.setMinSeekbarValue(getIntegerValueForKey(prefItem.getPreferenceName(), seekbarMin));
                prefItem.setMaxSeekbarValue(getIntegerValueForKey(prefItem.getPreferenceName(), seekbarMax));
                prefItem.setStepSeekbarValue(getIntegerValueForKey(prefItem.getPreferenceName(), seekbarStep));
                // Each value falls back to the integer resource with the same key, and to 0 when
                // the preferences are unavailable.
                prefItem.setCurrentSeekbarValue(getIntegerValueForKey(prefItem.getPreferenceName()));
            }
        }
    }

    /**
     * Method which returns the integer value saved in the preferences.
     * This method takes two String use to fetch the key and parameter keys
     * for the method to retrieve the correct value.
     * Example :
     * First String "run_alerts"
     * Integer String "_percentage"
     * The key that will be requested to the preferences is : run_alerts_percentage.
     *
     * @param keyPrefix the prefix key string.
     * @param suffixKey the suffix key string.
     * @return the stored value, the integer resource with the same name if not stored, 0 if the preferences are unavailable.
     */
    private int getIntegerValueForKey(String keyPrefix, String suffixKey) {
        try {
            // A null suffix uses the prefix alone as the key.
            String key = suffixKey != null ? keyPrefix + suffixKey : keyPrefix;
            Integer defaultValue = ResourcesUtils.getInteger(EIApplication.getResourcesContext(), key);
            return getPreferences().retrieveObject(key, TypeToken.get(Integer.class), defaultValue);
        } catch (NullPreferencesException e) {
            Log.d("Preferences object has been cleand");
        }

        return 0;
    }


    /**
     * Method which returns the integer value saved in the preferences.
     * This method takes takes a prefixKey to fetch the final key.
     *
     * @param prefixKey the prefix key string.
     * @return the stored value, the integer resource with the same name if not stored, 0 if the preferences are unavailable.
     */
    private int getIntegerValueForKey(String prefixKey) {
        return getIntegerValueForKey(prefixKey, null);
    }

    /**
     * Method called if a preference has been clicken.
     *
     * @param preferenceItem The preference item clicken.
     */
    public abstract void preferenceWasClicked(EIPreferencesItem preferenceItem);

    /**
     * Called when an item of the list is clicked.
     * Can be overriden to react to the clicking listener.
     *
     * @param item The item actually
     */
    @Override
    public void onItemClick(Object item, EIRecyclerViewHolder eiRecyclerViewHolder, RecyclerItem recyclerItem) {
        if ((eiRecyclerViewHolder.getCellView() instanceof EIPreferencesCell) && item instanceof EICheckboxPreferencesItem) {
            ((EIPreferencesCell) eiRecyclerViewHolder.getCellView()).getCheckbox().setChecked(!((EIPreferencesCell) eiRecyclerViewHolder.getCellView()).getCheckbox().isChecked());
        } else {
            preferenceWasClicked((EIPreferencesItem) item);
        }
    }


    /**
     * The views for the cells of this fragment must implement this class
     * if they want the correct listenr being called.
     * getCheckbox is only needed if a checkbox needs to modify the preferences.
     * getSeekbar is only needed if a seekbar needs to modify the seekbar.
     * onSeekbarProgressChanged is called by the seekbar listener.
     */
    public interface EIPreferencesCell{
        public CompoundButton getCheckbox();
        public SeekBar getSeekbar();
        public void onSeekbarProgressChanged();
    }
}
