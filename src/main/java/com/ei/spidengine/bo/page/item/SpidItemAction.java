package com.ei.spidengine.bo.page.item;

import android.text.TextUtils;

import com.ei.spidengine.bo.SpidAction;
import com.ei.spidengine.bo.common.SpidLink;
import com.ei.spidengine.utils.debug.SpidDebugError;
import com.ei.spidengine.utils.debug.SpidDebugWarning;
import com.ei.spidengine.utils.debug.SpidGrammarChecker;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Represents an action executed when a SPID item is tapped.
 *
 */
public class SpidItemAction extends SpidAction implements Serializable, SpidGrammarChecker {

    /**
     * The position of the action.
     */
    private String position;

    /**
     * Returns the position.
     * @return The position.
     */
    public String getPosition() {
        return position;
    }

    /**
     * Sets the position.
     * @param position The position to set.
     */
    public void setPosition(final String position) {
        this.position = position;
    }

    /* SpidEngine Validity Methods */

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean checkSpidValidity(final ArrayList<SpidDebugError> errors,
            final ArrayList<SpidDebugWarning> warnings, final String parentPath) {
        // The link and the position are checked independently, so a single call can report both a
        // missing link and a missing position.
        boolean valid = true;
        if (getLink() == null) {
            errors.add(new SpidDebugError("Missing action link",
                    this, parentPath));
            valid = false;
        } else {
            // An error in the nested link makes this action invalid; the link adds its own entries
            // to the same lists.
            valid &= getLink().checkSpidValidity(errors, warnings, parentPath);
        }
        // TextUtils.isEmpty treats null and "" alike, but a position made only of spaces still
        // passes.
        if (TextUtils.isEmpty(getPosition())) {
            errors.add(new SpidDebugError("Missing or invalid position", this, parentPath));
            valid = false;
        }
        return valid;
    }
}
