package com.ei.form.item;

import android.view.View;

/**
 * A form item built around one widget.
 *
 * @param <T> the type of the widget
 */
public interface EIWidgetInterface<T extends View> {

    /**
     * @return the widget holding the item's value
     */
    T getWidget();
}
