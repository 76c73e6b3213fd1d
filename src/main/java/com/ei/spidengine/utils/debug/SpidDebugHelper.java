/*
 * Runs a validity check on a SpidView and turns its errors and warnings into text, and also tells
 * whether a named layout resource exists. The SpidView fills two lists through checkSpidValidity.
 * analyseSpidView then writes a count line followed by each list. Entries next to each other that
 * share a checked item are grouped under one position and description header.
 */
package com.ei.spidengine.utils.debug;

import com.ei.EIApplication;
import com.ei.spidengine.bo.SpidView;
import com.ei.utils.ResourcesUtils;

import java.util.ArrayList;

public class SpidDebugHelper {

        /**
         * Analyse the fed SpidView for error using the SpidGrammarChecker interface of the hierarchy.
         * 
         * @param spidView page to analyse
         * @param outputText string containing all errors and warnings
         * @return true if no error found, false otherwise
         */
        public static boolean analyseSpidView (final SpidView spidView, final StringBuilder outputText) {
                ArrayList<SpidDebugError> errors = new ArrayList<SpidDebugError>();
                ArrayList<SpidDebugWarning> warnings = new ArrayList<SpidDebugWarning>();
                
                // The empty string is the root position handed down the hierarchy; the returned
                // result comes from this flag, not from the list sizes.
                boolean noError = spidView.checkSpidValidity(errors, warnings, "");
                
                if (warnings.size() > 0 || errors.size() > 0) {
                        outputText.append(errors.size() + " errors and " + warnings.size() + " warnings found");
                        outputText.append("\n");
                        if (errors.size() > 0) {
                                outputText.append("Errors :\n");
                        }
                        // Starting from null makes the first entry always print its header. A
                        // header is printed again only when the checked item differs from the one
                        // before it, so items A, A, B give two headers. Each entry's checked item
                        // must be non-null, as equals is called on it.
                        SpidGrammarChecker previousItem = null;
                        for (SpidDebugError error : errors) {
                                if (!error.getCheckedItem().equals(previousItem)) {
                                        previousItem = error.getCheckedItem();
                                        outputText.append(error.getPosition() + "\n" + previousItem.getSpidDescription() + "\n");
                                }
                                outputText.append(error.getName() + "\n*****************\n");
                        }
                        if (warnings.size() > 0) {
                                outputText.append("Warnings :");
                        }
                        // Reset so the warnings section starts its own grouping, even when its
                        // first item equals the last error's item.
                        previousItem = null;
                        for (SpidDebugWarning warning : warnings) {
                                if (!warning.getCheckedItem().equals(previousItem)) {
                                        previousItem = warning.getCheckedItem();
                                        outputText.append(warning.getPosition() + "\n" + previousItem.getSpidDescription() + "\n");
                                }
                                outputText.append(warning.getName() + "\n*****************\n");
                        }
                }
        
                return noError;
        }

        /**
         * @param layoutName layout identifier
         * @return true if the layout exists in the application resources
         */
        public static boolean isLayoutAvailable (String layoutName) {
                int layoutResourceId = ResourcesUtils.getLayout(EIApplication.getResourcesContext(), layoutName);
                // A resource id of 0 is read as absent, since Android never assigns 0 as a valid
                // resource id.
                return layoutResourceId != 0;
        }

}
