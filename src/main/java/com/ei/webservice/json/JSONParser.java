package com.ei.webservice.json;

import com.ei.webservice.WebServiceParser;
import com.ei.webservice.WebServiceResponseInterface;

import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

import org.xml.sax.InputSource;

/**
 * Reads a JSON reply into an instance of getWSResponseClass(), by Gson field names.
 */
public abstract class JSONParser<T extends WebServiceResponseInterface> extends WebServiceParser<T> {

    /**
     * Parses the reply and keeps the result as the web service response (null for an empty reply).
     * The byte stream is read with the source's encoding (UTF-8 when none is set), else the
     * character stream is read.
     */
    public void parse(InputSource is) throws IOException, JsonParseException {
        Reader reader;
        if (is.getByteStream() != null) {
            // The byte stream wins over the character stream when both are set.
            reader = new InputStreamReader(is.getByteStream(), is.getEncoding() != null ? is.getEncoding() : "UTF-8");
        } else if (is.getCharacterStream() != null) {
            reader = is.getCharacterStream();
        } else {
            // JSONUtils reports this as a connection error, like unreadable JSON.
            throw new IOException("No stream to parse");
        }

        try {
            setWebServiceResponse(JSONUtils.getEIGsonParser().fromJson(reader, getWSResponseClass()));
        } finally {
            // Closed even when parsing fails; closing the reader also closes the byte stream under
            // it.
            reader.close();
        }
    }
}
