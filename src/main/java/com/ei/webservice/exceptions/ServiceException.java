package com.ei.webservice.exceptions;

/**
 * The server answered with a return code that is not a success; resultMessage is its message, meant
 * to be shown as is.
 */
public class ServiceException extends WebServiceException {

    /**
     * Return code sent by the server.
     */
    public int    resultCode;

    /**
     * Message sent by the server.
     */
    public String resultMessage;

    public ServiceException(int resultCode, String resultMessage, Throwable cause) {
        // The server's message is also the exception message, so getMessage() returns it.
        super(resultMessage, cause);
        this.resultCode = resultCode;
        this.resultMessage = resultMessage;
    }
}
