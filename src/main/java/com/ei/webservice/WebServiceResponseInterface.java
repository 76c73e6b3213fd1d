package com.ei.webservice;

/**
 * A parsed web service reply: a return code and the server's message.
 */
public interface WebServiceResponseInterface {

    /**
     * @return the return code sent by the server
     */
    int getReturnCode();

    /**
     * @return the message sent by the server
     */
    String getMessage();
}
