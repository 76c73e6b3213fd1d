/*
 * Sends the login, password and app version to a Selfcare endpoint and parses the XML reply with
 * IDEXmlParser. On success it posts the version status, message and URL to the IDEListener through
 * publishHandler.
 */
package com.ei.selfcare.webservices.services.IDE;

import com.ei.selfcare.webservices.SelfcareWebservice;
import com.ei.selfcare.webservices.listener.IDE.IDEListener;
import com.ei.selfcare.webservices.xml.IDEXmlParser;
import com.ei.webservice.xml.XmlUtils;

import org.xml.sax.InputSource;

public class IDEService extends SelfcareWebservice {

    private final IDEListener ideListener;

    public IDEService(String name, String login, String password, String version, IDEListener listener) {
        super(name, listener);
        this.ideListener = listener;
        addParameter("_cm_user", login);
        addParameter("_cm_pwd", password);
        addParameter("_appversion", version);
        // The web-service version is fixed at 2 here, while UserInfosService sends 1.
        addParameter("_wsversion", "2");
    }

    @Override
    public boolean needsAuthentication() {
        return false;
    }

    @Override
    public boolean parseResponse(InputSource inputSource) {
        final IDEXmlParser parser = new IDEXmlParser();
        boolean hasParsedCorrectly = XmlUtils.parseInputSourceAndHandleErrorsAndDefaultMessages(parser, inputSource,
                ideListener, this);
        if (hasParsedCorrectly) {
            // The listener is called through publishHandler, not inline; nothing is posted when
            // parsing fails, and the listener is checked for null only when the task runs.
            publishHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (ideListener != null) {
                        ideListener.onIDEResponse(parser.ver_status, parser.ver_msg, parser.ver_url);
                    }
                }
            });
        }
        return hasParsedCorrectly;
    }
}
