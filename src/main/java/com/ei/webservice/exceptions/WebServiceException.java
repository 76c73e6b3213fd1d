package com.ei.webservice.exceptions;

/**
 * Base of the errors a {@link com.ei.webservice.WebService} reports to its listener through onError.
 */
public class WebServiceException extends Exception {

    /**
     * The cause may be null, as for an empty JSON reply.
     */
    public WebServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
