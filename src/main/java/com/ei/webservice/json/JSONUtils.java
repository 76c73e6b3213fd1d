package com.ei.webservice.json;

import com.ei.utils.Log;
import com.ei.webservice.WebService;
import com.ei.webservice.WebServiceListener;
import com.ei.webservice.exceptions.ConnectionException;
import com.ei.webservice.utils.WebServiceUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;

import org.xml.sax.InputSource;

/**
 * The shared Gson instance and the parsing of JSON web service replies.
 */
public class JSONUtils {

    private static final Gson EI_GSON_PARSER = new Gson();

    private JSONUtils() {
    }

    /**
     * @return the Gson instance shared by the application (thread-safe)
     */
    public static Gson getEIGsonParser() {
        return EI_GSON_PARSER;
    }

    /**
     * Parses the reply with the given parser and applies the return-code rules. A reply that cannot
     * be read or is empty gives a ConnectionException; an expired session a SessionException; any
     * other error code a ServiceException with the server's message (or a default text). Errors are
     * posted to the listener through the service.
     *
     * @return true only when the reply was parsed and its return code is a success
     */
    public static boolean parseInputSourceAndHandleErrorsAndDefaultMessages(JSONParser<?> parser, InputSource is,
                                                                            WebServiceListener listener, WebService ws) {
        try {
            parser.parse(is);
        } catch (IOException | JsonParseException e) {
            Log.e(e);
            ws.notifyErrorToListener(new ConnectionException("Could not parse the JSON response: " + e.getMessage(), e), ws);
            return false;
        }

        // Checked before the return code, since an empty reply parses to null.
        if (parser.getWebServiceResponse() == null) {
            Log.e("Empty JSON response");
            ws.notifyErrorToListener(new ConnectionException("Empty JSON response", null), ws);
            return false;
        }

        // Only here do the server's return code rules apply; this method returns their result.
        return WebServiceUtils.handleReturnCode(parser.getWebServiceResponse(), ws);
    }
}
