package com.ei.controls.fragments.templates.listener;

import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Receives the changes of the seek bars shown in a list and supplies the text that displays their
 * value.
 */
public interface EISeekbarListener extends SeekBar.OnSeekBarChangeListener {

    /**
     * Returns the view that displays the value of the given seek bar.
     *
     * @param seekBar the seek bar
     * @return the text view to update, or null for none
     */
    TextView textViewForSeekbar(SeekBar seekBar);

    /**
     * Returns the text to display for a value of the given seek bar.
     *
     * @param seekBar the seek bar
     * @param progress the value, in the item's own range
     * @return the text to display
     */
    String textForSeekbarProgress(SeekBar seekBar, int progress);
}
