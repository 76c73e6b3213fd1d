package com.ei.webservice;

import okhttp3.Call;
import okhttp3.Response;

/**
 * A way of consuming the successful HTTP response of a {@link WebService}.
 */
public interface DealWithResponseStrategyInterface {

    /**
     * Consumes the response and reports the end of the service through ws.serviceFinished.
     */
    void onResponse(WebService ws, Call call, Response response) throws Exception;
}
