/*
 * Declares the operations a web service object exposes: building a request (headers, parameters,
 * complete and base URL, HTTP method, OkHttp client, SSL-check switch), parsing an XML response,
 * and carrying a link, UUID and calling view.
 */
package com.ei.spidengine.webservice.common;

import android.os.Handler;
import android.view.View;

import com.ei.spidengine.bo.common.SpidLink;
import com.ei.spidengine.webservice.SpidWebServiceListener;
import com.ei.webservice.RequestParameter;
import com.ei.webservice.WebService;

import java.util.List;
import java.util.UUID;

import okhttp3.OkHttpClient;

import org.xml.sax.InputSource;

public interface SpidWebServiceCommonInterface {
    void addDefaultHeaders(String url);
    void addDefaultParameters();
    boolean disableSSLChecks();
    String getSpidCompleteUrl();
    WebService.HTTP_METHOD getHttpMethod();
    /**
     * Takes an existing OkHttpClient and returns the client to use.
     */
    OkHttpClient getOkhttpClient(OkHttpClient localOkHttpClient);
    String getBaseUrl();
    /**
     * The response arrives as a SAX InputSource, so it is read as XML; the result is a boolean.
     */
    boolean parseResponse(InputSource inputSource, Handler proxyHandler);
    boolean isDynamicLoading();
    void init(SpidLink link, List<RequestParameter> requestParameters, SpidWebServiceListener callback);
    UUID getUuid();
    View getCallingView();
    void setCallingView(View callingView);
    SpidLink getSpidLink();

}
