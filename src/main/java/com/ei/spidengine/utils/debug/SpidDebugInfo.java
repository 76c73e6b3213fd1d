/*
 * Holds one finding from a validity check: a message name, the SpidGrammarChecker item it
 * concerns, and a text position. SpidDebugHelper groups findings by checkedItem through equals and
 * prints their position and name; every field can be replaced through its setter.
 */
package com.ei.spidengine.utils.debug;

public class SpidDebugInfo {

        private String name;
        private SpidGrammarChecker checkedItem;
        private String position;
        
        public SpidDebugInfo (String name, SpidGrammarChecker checkedItem, String position) {
                this.name = name;
                this.checkedItem = checkedItem;
                this.position = position;
        }

        public String getName () {
                return name;
        }

        public void setName (String name) {
                this.name = name;
        }

        public SpidGrammarChecker getCheckedItem () {
                return checkedItem;
        }

        public void setCheckedItem (SpidGrammarChecker checkedItem) {
                this.checkedItem = checkedItem;
        }

        public String getPosition () {
                return position;
        }

        public void setPosition (String position) {
                this.position = position;
        }

}
