package com.ei.preferences;

/**
 * Thrown when the preferences are asked for while no preferences object is available (not set
 * yet, or cleaned).
 */
public class NullPreferencesException extends Exception {

    /**
     * This value is fixed so that serialized instances stay readable after this class is rebuilt.
     */
    private static final long serialVersionUID = 1L;

    public NullPreferencesException() {
        super("The preferences are not available");
    }
}
