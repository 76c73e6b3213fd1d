/*
 * Base for multipart SPID web service calls in this app: it sends requests to the root URL
 * configured on SMMApplication, marks them as not needing authentication, and leaves the SPID
 * version to each subclass.
 */
package com.ei.smm.webservices;

import com.ei.smm.controls.application.SMMApplication;
import com.ei.spidengine.bo.common.SpidLink;
import com.ei.spidengine.webservice.MultipartSpidWebService;
import com.ei.spidengine.webservice.SpidWebServiceListener;
import com.ei.webservice.RequestParameter;

import java.util.List;

import okhttp3.OkHttpClient;

public abstract class SMMMultipartSpidWebservice extends MultipartSpidWebService {
    private static OkHttpClient spidsterClient;

    @Override
	public String getSpidBaseUrl()
    {
        // Casts the global application, so this throws ClassCastException unless the running
        // application is an SMMApplication.
        return ((SMMApplication) SMMApplication.getApplication()).getSpidRootUrl();
    }

    public SMMMultipartSpidWebservice (SpidLink link, List<RequestParameter> params, SpidWebServiceListener listener) {
        super(link, params, listener);
    }

    @Override
    public abstract String getSpidVersion();

    @Override
    public boolean needsAuthentication() {
        return false;
    }

    @Override
    public OkHttpClient getOkhttpClient () {
        // Returns the client the parent class builds, with nothing added.
        return super.getOkhttpClient();
    }
}
