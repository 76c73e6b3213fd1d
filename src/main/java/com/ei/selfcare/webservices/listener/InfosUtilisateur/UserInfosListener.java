/*
 * Callback contract for the user-info request: UserInfosService calls onUserInfosResponse through
 * its publish handler after a successful parse, passing itself and the parsed response.
 */
package com.ei.selfcare.webservices.listener.InfosUtilisateur;

import com.ei.selfcare.webservices.response.InfosUtilisateur.UserInfosResponse;
import com.ei.selfcare.webservices.services.InfosUtilisateur.UserInfosService;
import com.ei.webservice.WebServiceListener;

public interface UserInfosListener extends WebServiceListener {

    /**
     * Lancé quand la réponse est receptionnée
     */
    void onUserInfosResponse(UserInfosService userInfosService, UserInfosResponse userInfosResponse);
}
