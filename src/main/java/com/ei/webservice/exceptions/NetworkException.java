package com.ei.webservice.exceptions;

/**
 * The device has no network connectivity, so the request was not sent.
 */
public class NetworkException extends ConnectionException {

    /**
     * Caught by any handler of ConnectionException as well.
     */
    public NetworkException(String message, Throwable cause) {
        super(message, cause);
    }
}
