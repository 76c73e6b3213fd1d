/*
 * Error-kind debug finding; the constructor hands its name, checked item and position to
 * SpidDebugInfo unchanged.
 */
package com.ei.spidengine.utils.debug;

public class SpidDebugError extends SpidDebugInfo {
        
        public SpidDebugError(String name, SpidGrammarChecker checkedItem, String position) {
                super(name, checkedItem, position);
        }
        
}
