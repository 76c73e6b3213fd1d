package com.ei.webservice;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.internal.http.HttpMethod;

import okio.ByteString;

/**
 * An abstract {@link WebService} implementation that will send parameters
 * with a method type of {@link HTTP_METHOD#POST} in a multi-part body.
 */
public abstract class MultipartWebService extends WebService {

    protected static final MediaType MEDIA_TYPE_MULTIPART_FORM = MediaType.parse("multipart/form-data");

    /**
     * Constructor
     *
     * @param url      The url for this request
     * @param listener The {@link WebServiceListener} for this request.
     */
    public MultipartWebService(String url, WebServiceListener listener) {
        super(url, listener);
    }

    /**
     * Constructor
     *
     * @param url                       The url for this request
     * @param listener                  The {@link WebServiceListener} for this request.
     * @param disconnect                True for a disconnection call: its connection is closed and its errors do not reach the listener.
     */
    public MultipartWebService(String url, WebServiceListener listener, boolean disconnect) {
        super(url, listener, disconnect);
    }

    @Override
    protected RequestBody getRequestBody() {
        if (!HttpMethod.permitsRequestBody(getHttpMethod().toString())) {
            return null;
        }

        List<RequestParameter> requestParameters = getRequestParameters();
        if (requestParameters != null && !requestParameters.isEmpty()) {
            // we have to do multipart.....
            final MultipartBody.Builder builder = new MultipartBody.Builder();
            builder.setType(MultipartBody.FORM);

            for (RequestParameter param : requestParameters) {
                if (param.contentType == null) {
                    // Text parameters must hold a String or null, since the value is cast. A null
                    // becomes an empty field.
                    builder.addFormDataPart(param.name, param.value == null ? "" : (String)param.value);
                } else {
                    // Binary parts need data to be non-null. The filename is sent as the part's
                    // filename.
                    builder.addFormDataPart(param.name, param.filename, RequestBody.create(param.contentType, ByteString.of(param.data)));
                }
            }

            // The built multipart body is wrapped together with this service's media type.
            return new EIMultiPartBody(builder.build(), getMediaType());

        } else if (HttpMethod.requiresRequestBody(getHttpMethod().toString())) {
            // A method that requires a body but has no parameters gets an empty body with no
            // content type.
            return RequestBody.create(null, new byte[0]);
        } else {
            return null;
        }
    }

    @Override
    protected MediaType getMediaType() {
        return MEDIA_TYPE_MULTIPART_FORM;
    }

}
