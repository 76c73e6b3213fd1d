package com.ei.spidengine.bo.page.section;

import com.ei.spidengine.bo.page.item.SpidItem;
import com.ei.spidengine.utils.debug.SpidDebugError;
import com.ei.spidengine.utils.debug.SpidDebugWarning;
import com.ei.spidengine.utils.debug.SpidGrammarChecker;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Represents SPID section.
 */
public class SpidSection implements Serializable, SpidGrammarChecker {

    /**
     * The items.
     */
    private ArrayList<SpidItem> items;

    /**
     * The section header.
     */
    private SpidItem sectionHeaderItem;

    /**
     * Returns the items.
     * @return The items.
     */
    public ArrayList<SpidItem> getItems() {
        return items;
    }

    /**
     * Sets the items.
     * @param items The items to set.
     */
    public void setItems(final ArrayList<SpidItem> items) {
        this.items = items;
    }

    /**
     * Returns the section header.
     * @return The section header.
     */
    public SpidItem getSectionHeaderItem() {
        return sectionHeaderItem;
    }

    /**
     * Sets the section header.
     * @param sectionHeaderItem The section header item to set.
     */
    public void setSectionHeaderItem(final SpidItem sectionHeaderItem) {
        this.sectionHeaderItem = sectionHeaderItem;
    }

    /* SpidEngine Validity Methods */

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean checkSpidValidity(final ArrayList<SpidDebugError> errors,
            final ArrayList<SpidDebugWarning> warnings, final String parentPath) {
        boolean valid = true;
        // A section header is optional; it is checked only when present, under the
        // "/sectionHeaderItem" path.
        if (getSectionHeaderItem() != null) {
            valid &= getSectionHeaderItem()
                .checkSpidValidity(errors, warnings, parentPath + "/sectionHeaderItem");
        }
        // Null or empty items are accepted without any error.
        if (getItems() != null && !getItems().isEmpty()) {
            for (int i = 0; i < getItems().size(); i++) {
                SpidItem item = getItems().get(i);
                // A null entry is reported with its index in the path, such as "/items[2]", and
                // the loop keeps checking the remaining items.
                if (item == null) {
                    valid = false;
                    errors.add(new SpidDebugError(
                            "The item at index is empty or its JSON syntax is incorrect.", this,
                            parentPath + "/items[" + i + "]"));
                } else {
                    // With &=, one invalid item makes the whole section invalid, while every item
                    // is still checked.
                    valid &= item
                        .checkSpidValidity(errors, warnings, parentPath + "/items[" + i + "]");
                }
            }
        }
        return valid;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getSpidDescription() {
        return "Item: section";
    }
}
