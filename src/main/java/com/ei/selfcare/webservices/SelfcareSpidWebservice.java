/*
 * Non-multipart counterpart of SelfcareMultipartSpidWebservice: it wraps the SMM SPID webservice,
 * reports the same fixed SPID version string and turns authentication off.
 */
package com.ei.selfcare.webservices;

import com.ei.smm.webservices.SMMSpidWebservice;
import com.ei.spidengine.bo.common.SpidLink;
import com.ei.spidengine.webservice.SpidWebServiceListener;
import com.ei.webservice.RequestParameter;

import java.util.List;

public class SelfcareSpidWebservice extends SMMSpidWebservice {

    public static final String SPID_VERSION = "2.0.0";

    public SelfcareSpidWebservice(SpidLink spidLink, List<RequestParameter> requestParameters,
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
