package com.ei.controls.fragments.templates.listener;

import android.widget.CompoundButton;

/**
 * Receives the check changes of the checkboxes shown in a list; the adapter itself is set as the
 * checkbox listener and forwards to this one.
 */
public interface EICheckboxListener extends CompoundButton.OnCheckedChangeListener {
}
