/*
 * JSON parser that binds replies to ChangePwdResponse by reporting that class to its JSONParser
 * base.
 */
package com.ei.selfcare.webservices.json.ChangePwd;

import com.ei.selfcare.webservices.response.ChangePwd.ChangePwdResponse;
import com.ei.webservice.json.JSONParser;

public class ChangePwdParser extends JSONParser<ChangePwdResponse> {
    @Override
    public Class<ChangePwdResponse> getWSResponseClass() {
        return ChangePwdResponse.class;
    }
}
