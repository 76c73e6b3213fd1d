/*
 * Data model of one SPID page: its type, sections, actions, header and footer items, web source,
 * form parameters and analytics, on top of the navigable content it extends for title and layout.
 * Callers look up actions by type. checkSpidValidity walks the whole tree and collects errors and
 * warnings, with a path-like trace for each child so each problem can be located.
 */
package com.ei.spidengine.bo;

import com.ei.spidengine.bo.common.SpidNavigableContent;
import com.ei.spidengine.bo.form.FormParameter;
import com.ei.spidengine.bo.page.SpidAnalytics;
import com.ei.spidengine.bo.page.item.SpidItem;
import com.ei.spidengine.bo.page.section.SpidSection;
import com.ei.spidengine.utils.debug.SpidDebugError;
import com.ei.spidengine.utils.debug.SpidDebugHelper;
import com.ei.spidengine.utils.debug.SpidDebugWarning;
import com.ei.spidengine.utils.debug.SpidGrammarChecker;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.UUID;

public class SpidView extends SpidNavigableContent implements Serializable, SpidGrammarChecker {

    @SuppressWarnings("unused")
	private final UUID uuid = null;
    private SpidPageType type;
    private ArrayList<SpidSection> sections;
    private ArrayList<SpidAction> actions;
    private SpidItem headerItem;
    private SpidItem footerItem;
    private SpidSource source;
    private ArrayList<FormParameter> formParameters;
    private ArrayList<SpidAnalytics> analytics;


    public UUID getUuid() {
        return uuid;
    }

    public SpidPageType getType() {
        return type;
    }

    public void setType(SpidPageType type) {
        this.type = type;
    }

    public ArrayList<SpidSection> getSections() {
        return sections;
    }

    public void setSections(ArrayList<SpidSection> sections) {
        this.sections = sections;
    }

    public ArrayList<SpidAction> getActions() {
        return actions;
    }

    public void setActions(ArrayList<SpidAction> actions) {
        this.actions = actions;
    }

    public SpidItem getHeaderItem() {
        return headerItem;
    }

    public void setHeaderItem(SpidItem headerItem) {
        this.headerItem = headerItem;
    }

    public SpidItem getFooterItem() {
        return footerItem;
    }

    public void setFooterItem(SpidItem footerItem) {
        this.footerItem = footerItem;
    }

    public SpidSource getSource() {
        return source;
    }

    public void setSource(SpidSource source) {
        this.source = source;
    }

    public ArrayList<FormParameter> getFormParameters() {
        return formParameters;
    }

    public void setFormParameters(ArrayList<FormParameter> formParameters) {
        this.formParameters = formParameters;
    }

    public ArrayList<SpidAnalytics> getAnalytics() {
        return analytics;
    }

    public void setAnalytics(ArrayList<SpidAnalytics> analytics) {
        this.analytics = analytics;
    }

    public boolean canDoAction(SpidAction.SpidActionType actionToCheck) {
        return getAction(actionToCheck) != null;
    }

    /**
     * Returns the first action, in list order, whose type equals actionToCheck, so later actions
     * of the same type are never returned. It returns null when actions is null, empty or has no
     * match; canDoAction just tests this result for null.
     */
    public SpidAction getAction(SpidAction.SpidActionType actionToCheck) {
        if (getActions() == null || getActions().isEmpty()) {
            return null;
        }
        for (SpidAction action : getActions()) {
            if (action.getType() == actionToCheck) {
                return action;
            }
        }
        return null;
    }

    @Override
    public String getSpidDescription() {
    	// The title comes from the inherited getTitle.
    	return "Item: view; Type: " + this.type + "; Title: " + this.getTitle();
    }

    public enum SpidPageType {
        LIST, FORM, DETAIL, WEB_VIEW
    }

    @Override
    public boolean checkSpidValidity(ArrayList<SpidDebugError> errs, ArrayList<SpidDebugWarning> warns, String altTrace) {
        boolean valid = true;

        if (getType() == null) {
            errs.add(new SpidDebugError("Missing view type or incorrect type", this, altTrace));
            valid = false;
        }
        if (getLayout() == null) {
            errs.add(new SpidDebugError("Missing view layout", this, altTrace));
            valid = false;
        } else if (!SpidDebugHelper.isLayoutAvailable(getLayout())) {
            errs.add(new SpidDebugError("Incorrect view layout, this layout is not available or does not exist in the app.", this, altTrace));
            valid = false;
        }

        if (getTitle() == null) {
            errs.add(new SpidDebugError("Missing view title", this, altTrace));
            valid = false;
        } else if (getTitle().trim().length() == 0) {
            errs.add(new SpidDebugError("Empty view title", this, altTrace));
            valid = false;
        }


        // Only web views require a source; for other page types a source, if set, is not checked.
        if (getType() == SpidPageType.WEB_VIEW) {
            if (getSource() == null) {
                errs.add(new SpidDebugError("Missing view source", this, altTrace));
                valid = false;
            } else {
                valid &= getSource().checkSpidValidity(errs, warns, altTrace + "/source");
            }
        }

        // Each child gets a trace that extends altTrace; for example, the third section reports as
        // altTrace + /sections[2].
        if ((getSections()) != null && (!getSections().isEmpty())) {
            for (int i = 0; i < getSections().size(); i++) {
                valid &= getSections().get(i).checkSpidValidity(errs, warns, altTrace + "/sections[" + i + "]");
            }
        }

        if ((getActions() != null) && (!getActions().isEmpty())) {
            for (int i = 0; i < getActions().size(); i++) {
                valid &= getActions().get(i).checkSpidValidity(errs, warns, altTrace + "/actions[" + i + "]");
            }
        }

        // Header and footer items are optional and are validated only when present.
        if (getHeaderItem() != null) {
            valid &= getHeaderItem().checkSpidValidity(errs, warns, altTrace + "/headerItem");
        }

        if (getFooterItem() != null) {
            valid &= getFooterItem().checkSpidValidity(errs, warns, altTrace + "/footerItem");
        }
        return valid;
    }
}
