/*
 * Runs JSON replies through ChangePwdParser and checks that both naming schemes, returnCode with
 * message and code_retour with msg_retour, fill the same response getters.
 */
package com.ei.selfcare.webservices.json.ChangePwd;

import com.ei.AppTestCase;
import com.ei.selfcare.webservices.response.ChangePwd.ChangePwdResponse;

import org.junit.Test;
import org.xml.sax.InputSource;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;

public class ChangePwdParserTest extends AppTestCase {

    /** A ChangePwd reply is read, in its current and its older field names. */
    @Test
    public void replyParsedIntoResponse() throws Exception {
        // A nonzero code and its message are kept as given; the parser still returns a response
        // for them.
        ChangePwdResponse refused = parse("{\"returnCode\":3,\"message\":\"Mot de passe trop court\"}");
        assertEquals(3, refused.getReturnCode());
        assertEquals("Mot de passe trop court", refused.getMessage());

        ChangePwdResponse done = parse("{\"code_retour\":0,\"msg_retour\":\"Mot de passe modifié\"}");
        assertEquals(0, done.getReturnCode());
        assertEquals("Mot de passe modifié", done.getMessage());
    }

    private static ChangePwdResponse parse(String json) throws Exception {
        ChangePwdParser parser = new ChangePwdParser();
        // The parser reads an InputSource over UTF-8 bytes, so the accented letter in the second
        // reply must survive that encoding.
        parser.parse(new InputSource(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8))));
        return parser.getWebServiceResponse();
    }
}
