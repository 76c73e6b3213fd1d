package com.ei.webservice.utils;

import android.net.Uri;
import android.util.Pair;

import com.ei.EIApplication;
import com.ei.R;
import com.ei.preferences.EIPreferences;
import com.ei.preferences.NullPreferencesException;
import com.ei.utils.Log;
import com.ei.webservice.RequestParameter;
import com.ei.webservice.WebService;
import com.ei.webservice.WebServiceResponseInterface;
import com.ei.webservice.exceptions.ServiceException;
import com.ei.webservice.exceptions.SessionException;
import com.ei.webservice.exceptions.WebServiceException;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers of {@link WebService}: parameters, URL building, JSON bodies and the return-code rules
 * shared by the JSON and XML parsing.
 */
public class WebServiceUtils {

    private WebServiceUtils() {
    }

    /**
     * Adds a text parameter; the value is stored as its String form (null stays null), so that
     * numbers and booleans are sent in the query string and in form bodies.
     */
    public static void addParameter(List<RequestParameter> params, String name, Object value) {
        params.add(new RequestParameter(name, value == null ? null : value.toString()));
    }

    /**
     * Adds a parameter that is always sent in the query string, as its String form.
     */
    public static void addOptionalUrlParameter(List<Pair<String, String>> list, String name, Object value) {
        list.add(new Pair<>(name, value == null ? null : value.toString()));
    }

    /**
     * Adds a value that replaces the placeholder {name} in the service URL.
     */
    public static void addResourceIdentifier(List<Pair<String, String>> list, String name, String value) {
        list.add(new Pair<>(name, value));
    }

    /**
     * Builds the complete URL: url as is when it already starts with http:// or https://, otherwise
     * baseUrl and url joined by one "/". Each {name} placeholder is then replaced by the URL-encoded
     * value of its resource identifier.
     */
    public static String getCompleteURL(String baseUrl, String url, List<Pair<String, String>> resourceIds) {
        String completeUrl;

        // An empty or null url gives baseUrl as is (null stays null), and an empty or null baseUrl
        // gives url unchanged.
        if (url == null || url.isEmpty()) {
            completeUrl = baseUrl;
        } else if (url.startsWith("http://") || url.startsWith("https://") || baseUrl == null || baseUrl.isEmpty()) {
            completeUrl = url;
        } else if (baseUrl.endsWith("/")) {
            completeUrl = baseUrl + (url.startsWith("/") ? url.substring(1) : url);
        } else {
            completeUrl = baseUrl + (url.startsWith("/") ? url : "/" + url);
        }

        // A null URL is returned as null. A placeholder with no matching identifier stays in the
        // URL as written.
        if (completeUrl != null && resourceIds != null) {
            for (Pair<String, String> resourceId : resourceIds) {
                // Uri.encode also encodes "/", so a value such as "a/b" becomes "a%2Fb" and stays
                // one path segment. A null value removes the placeholder.
                completeUrl = completeUrl.replace("{" + resourceId.first + "}",
                        resourceId.second == null ? "" : Uri.encode(resourceId.second));
            }
        }

        return completeUrl;
    }

    /**
     * Adds a parameter of a JSON body.
     */
    public static void addJSONParameter(Map<String, Object> map, String key, Object value) {
        map.put(key, value);
    }

    /**
     * Builds a JSON body: a single parameter is sent as its bare JSON value unless
     * encapsulateSingleJSONParameter is true; otherwise the body is the object {"key":value,...}.
     */
    public static String getJsonParameters(Map<String, Object> map, boolean encapsulateSingleJSONParameter) throws JSONException {
        // An empty map is not of size 1, so it gives "{}" whatever the flag says. Example: {"id":
        // 5} gives 5, and {"name": "a"} gives "a" with its quotes.
        if (map.size() == 1 && !encapsulateSingleJSONParameter) {
            // Strings are quoted and escaped and numbers are written in JSON form. Other values go
            // through their String form, so maps and collections come out as JSON text and null
            // comes out as null.
            Object value = JSONObject.wrap(map.values().iterator().next());

            if (value instanceof String) {
                return JSONObject.quote((String) value);
            } else if (value instanceof Number) {
                return JSONObject.numberToString((Number) value);
            }
            return String.valueOf(value);
        }

        JSONObject json = new JSONObject();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            // wrap keeps a null value as JSON null, so its key is still sent.
            json.put(entry.getKey(), JSONObject.wrap(entry.getValue()));
        }
        return json.toString();
    }

    /**
     * Applies the return-code rules to a parsed reply: a code requesting a new session (or equal to
     * the service's expire code) gives a SessionException and marks the running session expired;
     * any other code that is not a success gives the service's custom exception or a
     * ServiceException carrying the server's message (a default text when it is empty). The error
     * goes to the service's listener.
     *
     * @return true when the return code is a success
     */
    public static boolean handleReturnCode(WebServiceResponseInterface response, WebService ws) {
        int returnCode = response.getReturnCode();

        if (ws.isReturnCodeSuccess(returnCode)) {
            return true;
        }

        String message = response.getMessage();
        // A message made only of spaces also gets the default text.
        if (message == null || message.trim().isEmpty()) {
            message = EIApplication.getResourcesContext().getString(R.string.ws_default_error_message);
        }

        WebServiceException error;
        Integer expireReturnCode = ws.getExpireReturnCode();
        // The expire code is checked as well as the service's own session rule. The null check
        // must come first, because == unboxes the Integer.
        if (ws.isReturnCodeRequestingNewSession(returnCode)
                || (expireReturnCode != null && expireReturnCode == returnCode)) {
            error = new SessionException(message, null);
            try {
                // The session is marked expired before the listener hears of the error.
                EIPreferences.getInstance().setExpired();
            } catch (NullPreferencesException e) {
                // No preferences, no session.
            }
        } else {
            // This is reached only for non-session codes. A session code always gives a
            // SessionException, whatever the service's custom handling would return.
            error = ws.handleCustomWebServiceException(response);
            if (error == null) {
                error = new ServiceException(returnCode, message, null);
            }
        }

        Log.e("Web service " + ws.getClass().getSimpleName() + " returned code " + returnCode + ": " + message);
        ws.notifyErrorToListener(error, ws);

        return false;
    }
}
