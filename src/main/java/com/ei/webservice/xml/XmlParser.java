package com.ei.webservice.xml;

import com.ei.webservice.WebServiceResponseInterface;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Base SAX handler of XML replies: the text of the current element gathers in buffer, and the
 * subclass sets returnCode and returnMessage from it. -1 means no return code was read.
 */
public class XmlParser extends DefaultHandler implements WebServiceResponseInterface {

    protected String buffer;
    protected int    returnCode;
    protected String returnMessage;

    public XmlParser() {
        super();
        buffer = null;
        // The code stays -1 when the reply carries none. isReturnCodeSuccess then decides about -1
        // like any other code.
        returnCode = -1;
        // An empty message leads handleReturnCode to use the default error text.
        returnMessage = "";
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        if (buffer == null) {
            buffer = "";
        }
        // SAX may deliver one element's text in several chunks, so they are appended rather than
        // replaced.
        buffer += new String(ch, start, length);
    }

    @Override
    public int getReturnCode() {
        return returnCode;
    }

    @Override
    public String getMessage() {
        return returnMessage;
    }
}
