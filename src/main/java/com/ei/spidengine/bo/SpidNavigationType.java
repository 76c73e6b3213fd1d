package com.ei.spidengine.bo;

/**
 * Enum of the different navigation types
 */
public enum SpidNavigationType {
    /**
     * How a view is placed in navigation: ADD, REPLACE or ROOT.
     */
    ADD, REPLACE, ROOT
}
