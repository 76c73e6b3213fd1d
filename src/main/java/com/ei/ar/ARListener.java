package com.ei.ar;

import com.ei.location.bo.POI;

/**
 * Receives the user actions and state changes of an {@link AR} view: header button clicks, POI
 * clicks and the moment the user is localised precisely enough.
 */
public interface ARListener {

    /**
     * The buttons of the AR left strip. NONE means no button is pressed.
     */
    enum ARButtonType {
        /**
         * Adding or reordering constants changes their ordinal() values.
         */
        NONE, BACK, UNLOCK, LOCK, SETTINGS
    }

    /**
     * Called when a button of the AR strip is clicked.
     *
     * @param arButtonType the clicked button
     */
    void arButtonClicked(ARButtonType arButtonType);

    /**
     * Called when the location accuracy reaches the AR threshold after having been worse.
     */
    void onARLocalised();

    /**
     * Called when the user taps a displayed POI.
     *
     * @param poi the tapped POI
     */
    void poiWasClicked(POI poi);
}
