/*
 * Warning-kind debug finding; the constructor hands its name, checked item and position to
 * SpidDebugInfo unchanged.
 */
package com.ei.spidengine.utils.debug;

public class SpidDebugWarning extends SpidDebugInfo {
        
        public SpidDebugWarning(String name, SpidGrammarChecker checkedItem, String position) {
                super(name, checkedItem, position);
        }
        
}
