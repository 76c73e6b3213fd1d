package com.ei.webservice;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

/**
 * Wraps a form body so that it is sent with the service's media type (the FormBody one has no
 * charset).
 */
public class EIFormBody extends RequestBody {

    private final RequestBody formBody;
    private final MediaType   mediaType;

    public EIFormBody(RequestBody formBody, MediaType mediaType) {
        this.formBody = formBody;
        this.mediaType = mediaType;
    }

    @Override
    public MediaType contentType() {
        // Returns the service's media type, never the wrapped body's.
        return mediaType;
    }

    @Override
    public long contentLength() throws IOException {
        // Length and bytes both come from the wrapped body, so they always agree.
        return formBody.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        formBody.writeTo(sink);
    }
}
