package com.ei.webservice;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import okio.BufferedSink;

/**
 * Wraps a multipart body so that it is sent with the service's media type, to which the body's
 * boundary is appended, or the server could not split the parts.
 */
public class EIMultiPartBody extends RequestBody {

    private final MultipartBody body;
    private final MediaType     mediaType;

    public EIMultiPartBody(MultipartBody body, MediaType mediaType) {
        this.body = body;
        // E.g. "multipart/form-data" and boundary "abc" give "multipart/form-data; boundary=abc".
        this.mediaType = MediaType.parse(mediaType + "; boundary=" + body.boundary());
    }

    @Override
    public MediaType contentType() {
        return mediaType;
    }

    @Override
    public long contentLength() throws IOException {
        return body.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Writes the parts with the same boundary as the one put in the content type.
        body.writeTo(sink);
    }
}
