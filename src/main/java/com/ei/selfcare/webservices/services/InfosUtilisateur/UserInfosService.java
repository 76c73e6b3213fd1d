/*
 * Fetches user information with an authenticated GET request that carries the web-service version,
 * the stored device id and the app version name. The JSON reply goes through UserInfosParser; when
 * parsing succeeds, a task posted to publishHandler passes this service and the parsed response to
 * the listener.
 */
package com.ei.selfcare.webservices.services.InfosUtilisateur;

import com.ei.EIApplication;
import com.ei.selfcare.configuration.SelfcarePreferences;
import com.ei.selfcare.webservices.SelfcareWebservice;
import com.ei.selfcare.webservices.json.InfosUtilisateur.UserInfosParser;
import com.ei.selfcare.webservices.listener.InfosUtilisateur.UserInfosListener;
import com.ei.utils.Log;
import com.ei.utils.ManifestUtils;
import com.ei.webservice.WebService;
import com.ei.webservice.json.JSONUtils;

import org.xml.sax.InputSource;

public class UserInfosService extends SelfcareWebservice {

    /**
     * parseResponse hands this field to JSONUtils and to the posted callback; the callback skips
     * the call when it is null.
     */
    public UserInfosListener listener;

    /**
     * Web Service pour récupérer les infos utilisateurs
     */
    public UserInfosService(String url, UserInfosListener listener) {
        super(url, listener);
        Log.v("UserInfosService cree (constructeur)");
        addParameter("_wsversion", 1);
        addParameter("deviceId", SelfcarePreferences.getDeviceId());

        // On nettoie la donnee de la version en enlevant le 'V' majuscule si necessaire
        String versionClean = ManifestUtils.getVersionName(EIApplication.getResourcesContext());
        // Example: a version name "V3.2" is sent as "3.2"; a name without a leading capital V, or
        // a null one, is sent unchanged.
        if (null != versionClean && versionClean.startsWith("V")) {
            versionClean = versionClean.substring(1);
        }
        addParameter("appVersion", versionClean);

        this.listener = listener;
    }

    @Override
    public boolean needsAuthentication() {
        return true;
    }

    @Override
    public WebService.HTTP_METHOD getHttpMethod() {
        return WebService.HTTP_METHOD.GET;
    }

    @Override
    public boolean parseResponse(InputSource inputSource) {
        Log.v("parseReponse() : creation de UserInfosParser");
        final UserInfosParser parser = new UserInfosParser();
        boolean result = JSONUtils.parseInputSourceAndHandleErrorsAndDefaultMessages(parser, inputSource, listener, this);
        // A failed parse returns false, and nothing is posted to the listener from this method.
        if (result) {
            // The callback runs through publishHandler, and the response is typed as
            // UserInfosResponse, which is the type UserInfosParser binds to.
            publishHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onUserInfosResponse(UserInfosService.this,
                                parser.getWebServiceResponse());
                    }
                }
            });
        }
        return result;
    }
}
