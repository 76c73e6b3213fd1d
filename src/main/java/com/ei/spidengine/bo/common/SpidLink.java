package com.ei.spidengine.bo.common;

import com.ei.spidengine.SpidApplication;
import com.ei.spidengine.bo.page.SpidAnalytics;
import com.ei.spidengine.utils.debug.SpidDebugError;
import com.ei.spidengine.utils.debug.SpidDebugWarning;
import com.ei.spidengine.utils.debug.SpidGrammarChecker;
import com.ei.webservice.WebService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * This class defines a link for Spid
 */
public class SpidLink implements Serializable, SpidGrammarChecker {

    /**
     * Represents all the type of links available for a SpidLink
     */
    public enum SpidLinkType {
        /**
         * Denotes an external link
         */
        ABSOLUTE,
        /**
         * Denotes a link to the Spid root
         */
        RELATIVE,
        /**
         * Denotes a native link, this indicates to the Spid engine that it should trigger a
         * native behavior after the link has been clicked/navigated to
         */
        NATIVE,
        /**
         * Denotes a link to a file to download
         */
        FILE
    }

    /**
     * Represents the available native actions that Spid can currently handle
     */
    public enum SpidNativeFunction {

        /**
         * Action to dial a phone call
         */
        DIAL_PHONE("tel://"),

        /**
         * Action to open an url in an external
         * browser or some application supporting
         * opening urls in external applications
         */
        BROWSER("browser://"),

        /**
         * Action to end the current SPID session, to logout from the client
         */
        DISCONNECT("disconnect"),

        /**
         * Action to open the application supporting emails and compose a new email
         */
        MAIL_TO("mailto://");

        SpidNativeFunction(final String scheme) {
            this.scheme = scheme;
        }

        public final String scheme;
    }

    private String url;
    private SpidLinkType type;
    private WebService.HTTP_METHOD method;
    private HashMap<String, String> parameters;
    private ArrayList<SpidAnalytics> analytics;

    /**
     * The method, parameters and analytics start as null and are set only through their setters.
     */
    public SpidLink(final String url, final SpidLinkType type) {
        this.url = url;
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(final String url) {
        this.url = url;
    }

    public SpidLinkType getType() {
        return type;
    }

    public void setType(final SpidLinkType type) {
        this.type = type;
    }

    public WebService.HTTP_METHOD getMethod() {
        return method;
    }

    public void setMethod(WebService.HTTP_METHOD method) {
        this.method = method;
    }

    public HashMap<String, String> getParameters() {
        return parameters;
    }

    public void setParameters(final HashMap<String, String> parameters) {
        this.parameters = parameters;
    }

    @Override
    public String toString() {
        final StringBuilder formatBuilder = new StringBuilder();
        // The method part is left out when no method is set, so links without one print as url and
        // type only.
        formatBuilder.append("Item: link; Url: ").append(url)
                .append("; Type: ").append(type)
                .append(method == null ? "" : "; Method: " + method);
        return formatBuilder.toString();
    }

    @Override
    public String getSpidDescription() {
        return toString();
    }

    @Override
    public boolean checkSpidValidity(final ArrayList<SpidDebugError> errors,
                                     final ArrayList<SpidDebugWarning> warnings, final String position) {

        // The null check must stay before the trim check, which would otherwise throw on a missing
        // url.
        if(getUrl() == null) {
            errors.add(new SpidDebugError("Missing link url", this, position));
            return false;
        }

        // A url of only whitespace is rejected as an error, not a warning, since it cannot be
        // navigated to.
        if(getUrl().trim().length() == 0) {
            errors.add(new SpidDebugError("Empty link url", this, position));
            return false;
        }
        return true;
    }

    public ArrayList<SpidAnalytics> getAnalytics() {
        return analytics;
    }

    public void setAnalytics(final ArrayList<SpidAnalytics> analytics) {
        this.analytics = analytics;
    }

    public String getFullUrl() {
        if (SpidLinkType.RELATIVE.equals(getType())) {
            return SpidApplication.getSpidApplication().getSpidRootUrl() + getUrl();
        } else {
            return getUrl();
        }
    }
}
