package com.ei.webservice.xml;

import com.ei.utils.Log;
import com.ei.webservice.WebService;
import com.ei.webservice.WebServiceListener;
import com.ei.webservice.exceptions.ConnectionException;
import com.ei.webservice.utils.WebServiceUtils;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Parsing of XML web service replies.
 */
public class XmlUtils {

    private XmlUtils() {
    }

    /**
     * Parses the reply with the given handler (namespace-aware, so handlers match on localName) and
     * applies the return-code rules. A reply that cannot be parsed gives a ConnectionException; an
     * expired session a SessionException; any other error code a ServiceException with the server's
     * message (or a default text). Errors are posted to the listener through the service.
     *
     * @return true only when the reply was parsed and its return code is a success
     */
    public static boolean parseInputSourceAndHandleErrorsAndDefaultMessages(XmlParser handler, InputSource is,
                                                                            WebServiceListener listener, WebService ws) {
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // With namespaces on, localName is filled in, while qName may keep a prefix.
            factory.setNamespaceAware(true);
            // A new factory and parser is made for each call, so no parser is shared between
            // replies.
            factory.newSAXParser().parse(is, handler);
        } catch (SAXException | IOException | ParserConfigurationException e) {
            Log.e(e);
            ws.notifyErrorToListener(new ConnectionException("Could not parse the XML response: " + e.getMessage(), e), ws);
            return false;
        }

        // Reached only when the whole reply was parsed.
        return WebServiceUtils.handleReturnCode(handler, ws);
    }
}
