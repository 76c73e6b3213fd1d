package com.ei.selfcare;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.ei.AppTestCase;
import com.ei.EIApplication;
import com.ei.selfcare.controls.activities.SelfcareIdentActivity;
import com.ei.smm.controls.application.SMMApplication;
import com.ei.spidengine.controls.SpidActivity;
import com.ei.spidengine.webservice.SpidJSONParser;
import com.ei.spidengine.webservice.SpidResponse;

import org.robolectric.Robolectric;

import org.xml.sax.InputSource;

import java.io.Serializable;
import java.io.StringReader;
import java.util.HashMap;
import java.util.List;

import static com.ei.selfcare.Screens.find;
import static com.ei.selfcare.Screens.openNext;

/**
 * Base of the tests that need a session: logs in through the login screen against the stand-in, as
 * a user does. The screens are read and clicked with {@link Screens}.
 */
public abstract class LoggedInTestCase extends AppTestCase {

    /** Passes the terms and permission gates, logs in on the login screen and opens the home page. */
    protected Activity loginToHome(String login, String password) {
        startBackend();
        SelfcareIdentActivity ident = Screens.openLogin();
        // In layout order the first field is the login and the second the password.
        List<EditText> fields = find(ident.findViewById(android.R.id.content), EditText.class);
        fields.get(0).setText(login);
        fields.get(1).setText(password);
        ident.findViewById(R.id.button).performClick();
        // Returns whichever activity the login starts next; whether it is the home page is not
        // checked.
        return openNext();
    }

    /** Parses the page with the app's SpidJSONParser and starts it as SpidActivity does (' stands for "). */
    protected static Activity openPage(String json) throws Exception {
        SpidJSONParser parser = new SpidJSONParser();
        // Single quotes become double quotes, so pages can be written in Java strings without
        // escapes. A quote inside a value is turned too.
        parser.parse(new InputSource(new StringReader(json.replace('\'', '"'))));
        SpidResponse response = parser.getWebServiceResponse();
        // The application picks the activity class for the page content, as it does for a server
        // reply.
        Class<? extends SpidActivity> type = ((SMMApplication) EIApplication.getApplication()).getSpidActivityClassInternal(
                response.getContent(), new HashMap<String, Serializable>(), null, null, null);
        Intent intent = new Intent(EIApplication.getApplication(), type);
        // A page has either a single view or tabs; the tabs are passed only when there is no view.
        if (response.getView() != null) {
            intent.putExtra(SpidActivity.SPID_VIEW_EXTRA, response.getView());
        } else {
            intent.putExtra(SpidActivity.SPID_TABS_EXTRA, response.getTabs());
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
