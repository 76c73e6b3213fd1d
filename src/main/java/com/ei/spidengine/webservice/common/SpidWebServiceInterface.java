/*
 * Declares what callers use on a web service request: adding request and header parameters,
 * reading its base URL, version and HttpUrl, identifying it by UUID and link, binding a calling
 * view, and interrupting it.
 */
package com.ei.spidengine.webservice.common;

import android.view.View;

import com.ei.spidengine.bo.common.SpidLink;
import com.ei.webservice.RequestParameter;

import java.util.UUID;

import okhttp3.HttpUrl;

public interface SpidWebServiceInterface {
    void addParameter(String name,Object value);
    void addParameter(RequestParameter parameter);
    void addHeaderParameters(String key, Object value);
    String getSpidBaseUrl();
    String getSpidVersion();
    boolean disableSSLChecks();
    boolean isDynamicLoading();
    UUID getUuid();
    HttpUrl getHttpUrl();
    SpidLink getSpidLink();
    View getCallingView();
    void setCallingView(View callingView);
    void interrupt();
}
