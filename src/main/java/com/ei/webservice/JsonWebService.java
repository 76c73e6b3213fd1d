package com.ei.webservice;

import com.ei.utils.Log;
import com.ei.webservice.utils.WebServiceUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.internal.http.HttpMethod;

import org.json.JSONException;

/**
 * An abstract {@link WebService} implementation that will send parameters
 * with a method type of {@link HTTP_METHOD#POST} or {@link HTTP_METHOD#PUT} encapsulated as a JSON string.
 */
public abstract class JsonWebService extends WebService {
    /**
     * The default JSON body type, returned by getMediaType.
     */
    protected static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * {@link Map} key-value parameters that are used when the {@link HTTP_METHOD} is set to {@link HTTP_METHOD#POST} or {@link HTTP_METHOD#PUT}
     */
    private final Map<String, Object> jsonRequestParameters;

    /**
     * @return A {@link Map} of the parameters of the request to be launched.
     */
    protected Map<String, Object> getJsonRequestParameters() {
        return this.jsonRequestParameters;
    }

    /**
     * Constructor
     *
     * @param url      The url for this request
     * @param listener The {@link WebServiceListener} for this request.
     */
    public JsonWebService(String url, WebServiceListener listener) {
        this(url, listener, false);
    }

    /**
     * Constructor.
     *
     * @param url                       The url for this request
     * @param listener                  The {@link WebServiceListener} for this request.
     * @param disconnect                True for a disconnection call: its connection is closed and its errors do not reach the listener.
     */
    public JsonWebService(String url, WebServiceListener listener, boolean disconnect) {
        super(url, listener, disconnect);
        this.jsonRequestParameters = new HashMap<String, Object>();
    }

    @Override
    protected void addDefaultHeaders() {
        // Replaces the base default headers. JSON is listed among the accepted types.
        this.addHeaderParameters("Accept", "text/html,application/xml,application/json");
    }

    @Override
    public void addParameter(String key, Object value) {
        // The method must be set before parameters are added. Otherwise POST/PUT values land in
        // the query parameters instead of the JSON body.
        if (HTTP_METHOD.POST.equals(getHttpMethod()) || HTTP_METHOD.PUT.equals(getHttpMethod())) {
            WebServiceUtils.addJSONParameter(this.jsonRequestParameters, key, value);
        } else {
            super.addParameter(key, value);
        }
    }

    @Override
    protected MediaType getMediaType() {
        return MEDIA_TYPE_JSON;
    }

    @Override
    protected RequestBody getRequestBody() {
        // Methods that cannot carry a body, such as GET, never get one, even when parameters
        // exist.
        if (!HttpMethod.permitsRequestBody(getHttpMethod().toString())) {
            return null;
        }

        RequestBody body = null;

        if (this.jsonRequestParameters != null && !this.jsonRequestParameters.isEmpty()) {
            try {
                body = RequestBody.create(getMediaType(), WebServiceUtils.getJsonParameters(this.jsonRequestParameters, encapsulateSingleJSONParameter()));
            } catch (JSONException e) {
                Log.e(e);
                // The parameters cannot be sent, so the call fails rather than go without them.
                throw new IllegalArgumentException(e);
            }
        }

        if (body != null) {
            return body;
        } else if (HttpMethod.requiresRequestBody(getHttpMethod().toString())) {
            // POST/PUT with no parameters still need a body, so an empty one with no content type
            // is sent.
            return RequestBody.create(null, new byte[0]);
        } else {
            return null;
        }
    }

    /**
     * Passed to WebServiceUtils.getJsonParameters for single-parameter bodies. The default is
     * false.
     */
    protected boolean encapsulateSingleJSONParameter() {
        return false;
    }
}
