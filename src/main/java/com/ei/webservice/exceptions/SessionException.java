package com.ei.webservice.exceptions;

/**
 * The server answered that the session has expired: the user must authenticate again.
 */
public class SessionException extends WebServiceException {

    /**
     * Not a ConnectionException, so connection handlers never catch it.
     */
    public SessionException(String message, Throwable cause) {
        super(message, cause);
    }
}
