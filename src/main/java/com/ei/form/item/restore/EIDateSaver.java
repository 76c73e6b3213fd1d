package com.ei.form.item.restore;

import com.ei.containers.Date;

import java.io.Serializable;

/**
 * Saved state of a date or time chooser: the chosen date and the text shown for it.
 */
public class EIDateSaver implements Serializable {

    public final String text;
    public final Date date;

    /**
     * Both values are stored as given and neither is checked, so either may be null.
     */
    public EIDateSaver(final String text, final Date date) {
        this.text = text;
        this.date = date;
    }
}
