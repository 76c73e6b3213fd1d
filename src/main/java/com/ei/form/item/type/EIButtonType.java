package com.ei.form.item.type;

/**
 * Role of a form button, set as the button's tag.
 */
public enum EIButtonType {
    /**
     * Renaming or reordering these constants changes their name() and ordinal() values.
     */
    VALIDATE,
    MODIFY,
    CANCEL
}
