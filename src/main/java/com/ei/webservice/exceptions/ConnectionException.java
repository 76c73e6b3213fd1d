package com.ei.webservice.exceptions;

/**
 * The server could not be reached, answered with an HTTP error, or sent a reply that could not be
 * read.
 */
public class ConnectionException extends WebServiceException {

    /**
     * Parent of NetworkException, so catching this also catches no connectivity.
     */
    public ConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
