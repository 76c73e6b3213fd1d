/*
 * Wraps the link that a SPID view loads its content from, and validates that link for debugging.
 */
package com.ei.spidengine.bo;

import com.ei.spidengine.bo.common.SpidLink;
import com.ei.spidengine.utils.debug.SpidDebugError;
import com.ei.spidengine.utils.debug.SpidDebugWarning;
import com.ei.spidengine.utils.debug.SpidGrammarChecker;

import java.io.Serializable;
import java.util.ArrayList;

public class SpidSource implements Serializable, SpidGrammarChecker {

    private SpidLink link;

    public SpidLink getLink() {
        return link;
    }

    public void setLink(SpidLink link) {
        this.link = link;
    }

    @Override
    public boolean checkSpidValidity(ArrayList<SpidDebugError> errs, ArrayList<SpidDebugWarning> warns, String altTrace) {

        if (getLink() == null) {
            errs.add(new SpidDebugError("Missing source link", this, altTrace));
            return false;
        }
        return getLink().checkSpidValidity(errs, warns, altTrace + "/link");
    }

    @Override
    public String getSpidDescription() {
        return "Item: source";
    }

}
