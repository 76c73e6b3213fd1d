/*
 * JSON parser whose target class is UserInfosResponse; UserInfosService creates one for each reply
 * it parses.
 */
package com.ei.selfcare.webservices.json.InfosUtilisateur;

import com.ei.selfcare.webservices.response.InfosUtilisateur.UserInfosResponse;
import com.ei.webservice.json.JSONParser;

public class UserInfosParser extends JSONParser<UserInfosResponse> {

    @Override
    public Class<UserInfosResponse> getWSResponseClass() {
        return UserInfosResponse.class;
    }
}
