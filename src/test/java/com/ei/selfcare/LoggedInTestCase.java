package com.ei.selfcare;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ei.AppTestCase;
import com.ei.EIApplication;
import com.ei.selfcare.configuration.SelfcarePreferences;
import com.ei.selfcare.controls.activities.SelfcareIdentActivity;
import com.ei.smm.controls.application.SMMApplication;
import com.ei.spidengine.controls.SpidActivity;
import com.ei.spidengine.webservice.SpidJSONParser;
import com.ei.spidengine.webservice.SpidResponse;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import org.xml.sax.InputSource;

import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that need a session: logs in through the login screen against the stand-in, as
 * a user does, and opens the screens the app starts.
 */
public abstract class LoggedInTestCase extends AppTestCase {

    /** Passes the terms and permission gates, logs in on the login screen and opens the home page. */
    protected Activity loginToHome(String login, String password) {
        startBackend();
        SelfcarePreferences.validateTermsAndConditions();
        shadowOf(EIApplication.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        SelfcareIdentActivity ident = Robolectric.buildActivity(SelfcareIdentActivity.class).setup().get();
        ArrayList<View> fields = find(ident.findViewById(android.R.id.content), EditText.class);
        ((EditText) fields.get(0)).setText(login);
        ((EditText) fields.get(1)).setText(password);
        ident.findViewById(R.id.button).performClick();
        return openNext(ident);
    }

    /** Parses the page with the app's SpidJSONParser and starts it as SpidActivity does (' stands for "). */
    protected static Activity openPage(String json) throws Exception {
        SpidJSONParser parser = new SpidJSONParser();
        parser.parse(new InputSource(new StringReader(json.replace('\'', '"'))));
        SpidResponse response = parser.getWebServiceResponse();
        Class<? extends SpidActivity> type = ((SMMApplication) EIApplication.getApplication()).getSpidActivityClassInternal(
                response.getContent(), new HashMap<String, Serializable>(), null, null, null);
        Intent intent = new Intent(EIApplication.getApplication(), type);
        if (response.getView() != null) {
            intent.putExtra(SpidActivity.SPID_VIEW_EXTRA, response.getView());
        } else {
            intent.putExtra(SpidActivity.SPID_TABS_EXTRA, response.getTabs());
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for the activity to start another one, then creates, starts and resumes it. */
    protected static Activity openNext(Activity from) {
        return openNextController(from).get();
    }

    /** As {@link #openNext}, giving the controller of the new activity. */
    protected static ActivityController<? extends Activity> openNextController(Activity from) {
        final ShadowActivity shadow = shadowOf(from);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadow.peekNextStartedActivity() != null;
            }
        });
        Intent intent = shadow.getNextStartedActivity();
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Clicks the first clickable view holding a TextView that shows the text. */
    protected static void clickText(Activity activity, String text) {
        for (View view : find(activity.findViewById(android.R.id.content), android.widget.TextView.class)) {
            if (text.equals(((android.widget.TextView) view).getText().toString()) && view.isShown()) {
                while (!view.isClickable()) {
                    view = (View) view.getParent();
                }
                view.performClick();
                return;
            }
        }
        throw new AssertionError("No text " + text);
    }

    /** Clicks the options-menu item with the given title, as a tap on it does. */
    protected static void clickMenuItem(Activity activity, String title) {
        android.view.Menu menu = shadowOf(activity).getOptionsMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (title.equals(String.valueOf(menu.getItem(i).getTitle()))) {
                org.robolectric.util.ReflectionHelpers.callInstanceMethod(menu, "performItemAction",
                        org.robolectric.util.ReflectionHelpers.ClassParameter.from(android.view.MenuItem.class, menu.getItem(i)),
                        org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, 0));
                return;
            }
        }
        throw new AssertionError("No menu item " + title);
    }

    /** The texts of the dialog shown last. */
    protected static ArrayList<String> latestDialogTexts() {
        ArrayList<String> found = new ArrayList<>();
        for (View view : find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.widget.TextView.class)) {
            found.add(((android.widget.TextView) view).getText().toString());
        }
        return found;
    }

    /** Texts of the shown TextViews with the given id name under the root, in layout order. */
    protected static ArrayList<String> texts(View root, String idName) {
        int id = root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName());
        ArrayList<String> found = new ArrayList<>();
        for (View view : find(root, android.widget.TextView.class)) {
            if (view.getId() == id && view.isShown()) {
                found.add(((android.widget.TextView) view).getText().toString());
            }
        }
        return found;
    }

    /** The views of the given type under the root, in layout order. */
    protected static ArrayList<View> find(View root, Class<?> type) {
        ArrayList<View> found = new ArrayList<>();
        collect(root, type, found);
        return found;
    }

    private static void collect(View view, Class<?> type, ArrayList<View> found) {
        if (type.isInstance(view)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }
}
