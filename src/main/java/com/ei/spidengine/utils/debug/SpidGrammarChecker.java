package com.ei.spidengine.utils.debug;

import java.util.ArrayList;

/**
 * This interface allows any item to describe itself for an error or warning lookup
 */
public interface SpidGrammarChecker {

        /**
         * Check the validity of the item, adding any error or warning to the received lists.<br>
         * 
         * @param errors list to add errors
         * @param warnings list to add warnings
         * @param position description of the position of the current item
         * @return true if no error has been found, false otherwise
         */
        boolean checkSpidValidity (final ArrayList<SpidDebugError> errors, final ArrayList<SpidDebugWarning> warnings, final String position);
        
        /**
         * Provide a description of this item for debugging purpose
         * 
         * @return a description of the item (ID for example)
         */
        String getSpidDescription ();

}
