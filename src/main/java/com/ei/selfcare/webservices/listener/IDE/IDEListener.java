package com.ei.selfcare.webservices.listener.IDE;

import com.ei.webservice.WebServiceListener;

/**
 * Callback for IDEService, called once the version check response has been parsed.
 */
public interface IDEListener extends WebServiceListener {

    /**
     * Notifie l'appli que toutes les infos sont arrivées, prêtes à être transmises au listener
     */
    void onIDEResponse(int code, String message, String url);
}
