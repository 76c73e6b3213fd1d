package com.ei.spidengine.bo.form;

import java.io.Serializable;

/**
 * Hidden key and value sent by the server with a form page and sent back when the form is
 * submitted.
 */
public class FormParameter implements Serializable {

    /**
     * The parameter name.
     */
    private String key;

    /**
     * The parameter value.
     */
    private String value;

    /**
     * Returns the parameter name.
     * @return The key.
     */
    public String getKey() {
        // Either value may be null if the server leaves it out. Nothing here checks them before
        // they are sent back.
        return key;
    }

    /**
     * Returns the parameter value.
     * @return The value.
     */
    public String getValue() {
        return value;
    }
}
