/*
 * Data object for an action attached to a SPID view: a typed link with an optional icon and title,
 * which can validate itself into error and warning lists for debugging.
 */
package com.ei.spidengine.bo;

import com.ei.spidengine.bo.common.SpidLink;
import com.ei.spidengine.utils.debug.SpidDebugError;
import com.ei.spidengine.utils.debug.SpidDebugWarning;
import com.ei.spidengine.utils.debug.SpidGrammarChecker;

import java.io.Serializable;
import java.util.ArrayList;

public class SpidAction implements Serializable, SpidGrammarChecker {

    public enum SpidActionType {
        SUBMIT, CANCEL, LINK, MAIN_LINK
    }

    private SpidLink link;

    private String icon;
    private String title;
    private SpidActionType type;

    public SpidLink getLink() {
        return link;
    }

    public void setLink(SpidLink link) {
        this.link = link;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * Returns the icon without its first eight characters; an icon shorter than eight characters
     * throws StringIndexOutOfBoundsException.
     */
    public String getLocalIcon() {
        if (icon == null) {
            return null;
        }
        return icon.substring(8);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public SpidActionType getType() {
        return type;
    }

    public void setType(SpidActionType type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // The title segment is left out when title is null, while a null link or icon prints as
        // null.
        return "Item: action; Type: " + getType() + " ; Link: " + getLink() + " ; Icon " + icon + (title == null ? "" : " ; Title " + getTitle());
    }

    @Override
    public boolean checkSpidValidity(ArrayList<SpidDebugError> errs, ArrayList<SpidDebugWarning> warns, String altTrace) {
        boolean valid = true;

        if (getType() == null) {
            errs.add(new SpidDebugError("Missing or invalid action type", this, altTrace));
            valid = false;
        }

        if (getIcon() == null) {
            warns.add(new SpidDebugWarning("Missing action icon", this, altTrace));
        } else if (getIcon().trim().length() == 0) {
            warns.add(new SpidDebugWarning("Empty action icon", this, altTrace));
        }

        if (getLink() == null) {
            errs.add(new SpidDebugError("Missing action link", this, altTrace));
            valid = false;
        } else {
            valid &= getLink().checkSpidValidity(errs, warns, altTrace);
        }

        return valid;
    }

    @Override
    public String getSpidDescription() {
        return this.toString();
    }
}
