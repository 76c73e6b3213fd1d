package com.ei.webservice;

import okhttp3.MediaType;

/**
 * This class stores the key value pairs for a request.
 * If the parameter is just a normal pair (name, "foo") then the {@link #value} can be any {@link String} and the
 * {@link #contentType}, {@link #data} and {@link #filename} fields should be null
 * If the parameter is a file upload (binary data), then the {@link #contentType}, {@link #data} and {@link #filename} fields should be entered
 * while the {@link #value} property should be left null.
 */
public class RequestParameter {

    /**
     * Name of the parameter
     */
    public String name;

    /**
     * Value of the parameter (used for regular text/<object> data), can be null if this parameter represents binary data
     */
    public Object value;

    /**
     * Content type of the {@link #data} if this parameter is binary data (normally an image), can be null if this is just text data.
     */
    public MediaType contentType;

    /**
     * Binary data for this parameter (normally a image), can be null if this is just text data.
     */
    public byte[] data;

    /**
     * Filename of the data (only used for binary data), can be null if this is just text data.
     */
    public String filename;

    /**
     * Constructor for the "text" only {@link RequestParameter}
     *
     * @param _name  Name of the parameter
     * @param _value Value of the parameter
     */
    public RequestParameter(String _name, Object _value) {
        name = _name;
        // A text parameter. The binary fields are cleared, which is what the multipart builder
        // checks through contentType being null.
        value = _value;

        contentType = null;
        data = null;
        filename = null;
    }

    /**
     * Constructor for the "binary data " custom {@link RequestParameter}
     *
     * @param _name        Name of the parameter
     * @param _contentType Content type of the {@link #data}
     * @param _data        Binary data for this parameter (normally a image)
     * @param _filename    Filename of the data
     */
    public RequestParameter(String _name, MediaType _contentType, byte[] _data, String _filename) {
        name = _name;
        // A binary parameter. A non-null contentType is what marks it as a file part.
        value = null;

        contentType = _contentType;
        data = _data;
        filename = _filename;
    }
}
