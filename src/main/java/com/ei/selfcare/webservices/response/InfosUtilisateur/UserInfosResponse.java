package com.ei.selfcare.webservices.response.InfosUtilisateur;

import com.ei.selfcare.bo.InfosUtilisateur.User;
import com.ei.webservice.WebServiceResponse;

/**
 * Reply of the user-info service: the return code and message, and the user.
 */
public class UserInfosResponse extends WebServiceResponse {

    /**
     * This stays null when the reply has no user, so check it before reading the name.
     */
    private User user;

    /**
     * Returns the user.
     * @return The user, or null when the reply has none.
     */
    public User getUser() {
        return user;
    }
}
