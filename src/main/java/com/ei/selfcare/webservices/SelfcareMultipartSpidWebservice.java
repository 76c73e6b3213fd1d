/*
 * Subclass of the SMM multipart SPID webservice that passes the link, request parameters and
 * listener straight to its parent, reports a fixed SPID version and sends requests without
 * authentication.
 */
package com.ei.selfcare.webservices;

import com.ei.smm.webservices.SMMMultipartSpidWebservice;
import com.ei.spidengine.bo.common.SpidLink;
import com.ei.spidengine.webservice.SpidWebServiceListener;
import com.ei.webservice.RequestParameter;

import java.util.List;

public class SelfcareMultipartSpidWebservice extends SMMMultipartSpidWebservice {

    /**
     * Returned by getSpidVersion; SelfcareSpidWebservice declares its own constant, so changing
     * one leaves the other as it is.
     */
    public static final String SPID_VERSION = "2.0.0";

    public SelfcareMultipartSpidWebservice(SpidLink spidLink, List<RequestParameter> requestParameters,
                                           SpidWebServiceListener listener) {
        super(spidLink, requestParameters, listener);
    }

    @Override
    public String getSpidVersion() {
        return SPID_VERSION;
    }

    @Override
    public boolean needsAuthentication() {
        return false;
    }
}
