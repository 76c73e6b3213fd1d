package com.ei.form.item;

/**
 * Marks the form items whose value the user enters or changes (text, choices, dates, sliders), as
 * opposed to read-only items such as texts, buttons and headers.
 */
public interface EIFormItemEditableInterface {
}
