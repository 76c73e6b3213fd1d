package com.ei.spidengine.bo.page;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Analytics tag sent by the server with a page or a link; the engine only hands the tags to
 * SpidApplication.onAnalyticsReceived.
 */
public class SpidAnalytics implements Serializable {

    /**
     * The name of the tag.
     */
    private String name;

    /**
     * The values that go with the tag.
     */
    private HashMap<String, String> parameters;

    /**
     * Returns the name of the tag.
     * @return The name.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the values that go with the tag.
     * @return The parameters, or null when there are none.
     */
    public HashMap<String, String> getParameters() {
        // The map is returned as is, not copied, so a caller's changes show in the tag. Check it
        // for null first.
        return parameters;
    }
}
