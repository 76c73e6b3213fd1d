/*
 * Parses JSON bodies into SpidResponse by naming that class to JSONParser.
 */
package com.ei.spidengine.webservice;

import com.ei.webservice.json.JSONParser;

public class SpidJSONParser extends JSONParser<SpidResponse> {

    @Override
    public Class<SpidResponse> getWSResponseClass() {
        return SpidResponse.class;
    }
}
