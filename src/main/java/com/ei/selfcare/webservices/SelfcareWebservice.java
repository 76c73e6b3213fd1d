/*
 * Abstract base for the Selfcare services: the base URL comes from the running SMMApplication's
 * SPID root URL, and authentication stays off unless a subclass overrides needsAuthentication, as
 * UserInfosService does.
 */
package com.ei.selfcare.webservices;

import com.ei.smm.controls.application.SMMApplication;
import com.ei.webservice.WebService;
import com.ei.webservice.WebServiceListener;

/**
 * WebService de base pour le projet Selfcare. Elle n'utilise pas l'authentification.
 */
public abstract class SelfcareWebservice extends WebService {

    public SelfcareWebservice(String name, WebServiceListener listener) {
        super(name, listener);
    }

    public SelfcareWebservice(String name, WebServiceListener listener, boolean disconnect) {
        super(name, listener, disconnect);
    }

    @Override
    protected String getBaseUrl() {
        // The cast requires the running application to be an SMMApplication; any other type throws
        // ClassCastException here.
        SMMApplication app = (SMMApplication) SMMApplication.getApplication();
        return app.getSpidRootUrl();
    }

    @Override
    public boolean needsAuthentication() {
        return false;
    }
}
