package com.ei.webservice;

import com.ei.webservice.exceptions.WebServiceException;

/**
 * Callbacks of a {@link WebService}, posted on the thread that started the service.
 */
public interface WebServiceListener {

    /**
     * Called when the service has been started, before the request is sent.
     */
    void onServiceStarted(WebService ws);

    /**
     * Called once the service is over, whether it succeeded or failed.
     */
    void onServiceFinished(WebService ws);

    /**
     * Called when the request or the parsing of its response failed.
     */
    void onError(WebServiceException e, WebService ws);
}
