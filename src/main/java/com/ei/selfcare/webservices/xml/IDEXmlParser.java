package com.ei.selfcare.webservices.xml;

import com.ei.utils.Log;
import com.ei.webservice.xml.XmlParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * SAX handler for the IDE reply: it reads the return code and message, and the version fields only
 * when they sit inside a "ver" element.
 */
public class IDEXmlParser extends XmlParser {

    public int ver_status;
    public String ver_msg;
    public String ver_url;

    public boolean in_ver;


    public IDEXmlParser() {
        super();
        // -1 means no ver_status was found.
        ver_status = -1;
        ver_msg = null;
        ver_url = null;
        in_ver = false;
    }


    @Override
    public void startDocument() throws SAXException{
    }

    /**
     * Receive notification of the start of an element.
     * @param uri
     *            The Namespace URI, or the empty string if the element has no
     *            Namespace URI or if Namespace processing is not being
     *            performed.
     * @param localName
     *            The local name (without prefix), or the empty string if
     *            Namespace processing is not being performed.
     * @param qName
     *            The qualified name (with prefix), or the empty string if
     *            qualified names are not available.
     * @param attributes
     *            The attributes attached to the element. If there are no
     *            attributes, it shall be an empty Attributes object.
     * @exception SAXException
     *                Any SAX exception, possibly wrapping another exception.
     */
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // The buffer is cleared at each start tag, so only text read after the most recent start
        // tag counts at endElement.
        buffer = null;
        if ("ver".equals(localName)) {
            in_ver = true;
        }
    }


    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Closing "ver" ends it even when it held no text.
        if ("ver".equals(localName)) {
            in_ver = false;
        }
        // Other elements with no text are skipped completely, which leaves the earlier values as
        // they were.
        if (buffer != null) { // Character data of any element may be null
            if ("code_retour".equals(localName)) {
                try {
                    // A non-numeric return code throws SAXException, which makes the whole parse
                    // fail.
                    returnCode = Integer.valueOf(buffer);
                } catch (NumberFormatException e) {
                    Log.e("Error while parsing return code " + buffer);
                    throw new SAXException("Error while parsing return code " + buffer);
                }
            } else if ("msg_retour".equals(localName)) {
                // Everything up to and including the first "-->" is dropped: "<!--x-->Hi" becomes
                // "Hi".
                if (buffer.indexOf("<!--") != -1) {
                    int endCommentTag = buffer.indexOf("-->");
                    buffer = buffer.substring(endCommentTag + 3);
                }
                returnMessage = buffer;
            } else if ("ver_status".equals(localName)) {
                // A ver_status outside "ver" is ignored, and a non-numeric value inside it makes
                // the parse fail.
                if (in_ver) {
                    try {
                        ver_status = Integer.valueOf(buffer);
                    } catch (NumberFormatException e) {
                        Log.e("Error while parsing ver_status field " + buffer);
                        throw new SAXException("Error while parsing ver_status field " + buffer);
                    }
                }
            } else if ("ver_msg".equals(localName)) {
                if (in_ver) {
                    ver_msg = buffer;
                }
            } else if ("ver_url".equals(localName)) {
                if (in_ver) {
                    ver_url = buffer;
                }
            }
        }
    }

}
