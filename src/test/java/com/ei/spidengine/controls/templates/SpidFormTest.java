/*
 * Drives the engine's server forms end to end: a test opens a form, fills or picks its inputs,
 * taps a submit, refresh or error bar, then waits for a dialog, a new page or a recorded request,
 * and checks what the backend stored for the user. A check made on the phone is told apart from
 * one made by the server by comparing the request count before and after a tap. Network loss is
 * simulated by clearing the shadow ConnectivityManager's active network and restoring the saved
 * info before the retry. Other tests parse page JSON straight into the debug checker, open pages
 * from literal JSON, or swap in a fragment subclass.
 */
package com.ei.spidengine.controls.templates;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.ei.controls.activities.EIActivity;
import com.ei.selfcare.LoggedInTestCase;
import com.ei.selfcare.R;
import com.ei.smm.controls.fragments.spid.SMMFormFragment;
import com.ei.spidengine.bo.page.item.SpidItem;
import com.ei.spidengine.utils.SpidTemplateMapping;
import com.ei.spidengine.utils.debug.SpidDebugHelper;
import com.ei.spidengine.webservice.SpidJSONParser;

import org.junit.Test;
import org.xml.sax.InputSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.StringReader;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import static com.ei.selfcare.Screens.click;
import static com.ei.selfcare.Screens.find;
import static com.ei.selfcare.Screens.latestDialogTexts;
import static com.ei.selfcare.Screens.openNext;
import static com.ei.selfcare.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Submitting the server forms of the stand-in. */
public class SpidFormTest extends LoggedInTestCase {

    /**
     * The alerts form: a ticked box refreshes the summary, the e-mail row shows only for the e-mail
     * channel, a too short address is refused on the phone, a bad one by the server, a good one is stored.
     */
    @Test
    public void alertsFormRefreshesChecksAndStores() {
        Activity home = loginToHome("0612345678", "azerty12");
        click(home, "Mes alertes");
        final Activity form = openNext();
        final View root = form.findViewById(android.R.id.content);

        // Ticking a box refreshes the form from the server, so the summary changes only after an
        // asynchronous round trip; waitUntil polls for it rather than asserting at once.
        click(root, "Actualités de l'opérateur");
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(root, "title").contains("3 catégories choisies");
            }
        });

        // The e-mail field is the form's first EditText; the looper is idled after the spinner
        // change so the selection is handled before isShown is checked again, showing that index 1
        // is the channel that reveals the field.
        EditText email = find(root, EditText.class).get(0);
        assertFalse(email.isShown());
        find(root, Spinner.class).get(0).setSelection(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(email.isShown());

        // Four characters are under the six-character minimum, so the phone sets the
        // TextInputLayout error and sends nothing, which the unchanged request count proves.
        email.setText("jean");
        int calls = backend.getRequests().size();
        click(form, "Enregistrer");
        assertEquals("L'adresse doit compter au moins 6 caractères.",
                String.valueOf(find(root, TextInputLayout.class).get(0).getError()));
        assertEquals(calls, backend.getRequests().size());

        // This address passes the length check, so it is sent and refused by the server: the wait
        // needs both exactly one more request and the error dialog.
        email.setText("jean@exemple");
        click(form, "Enregistrer");
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return backend.getRequests().size() == calls + 1 && latestDialogTexts().contains("L'adresse e-mail « jean@exemple » n'est pas valide.");
            }
        });

        // A valid address saves the form and opens the account page; the stored user then holds
        // the address, the box ticked at the start and the channel chosen on the spinner.
        email.setText("jean@exemple.fr");
        click(form, "Enregistrer");
        Activity account = openNext();
        assertTrue(texts(account.findViewById(android.R.id.content), "title").contains("Vos choix ont été enregistrés."));
        Map<String, Object> user = backend.getUser("0612345678");
        assertEquals("jean@exemple.fr", user.get("email"));
        assertEquals(Boolean.TRUE, ((Map<?, ?>) user.get("notifications")).get("operator"));
        assertEquals("email", ((Map<?, ?>) user.get("notifications")).get("channel"));
    }

    /** Once the SMS channel hides the empty e-mail field, its requirements no longer stop the submit. */
    @Test
    public void hiddenFieldDoesNotBlockTheSubmit() {
        Activity home = loginToHome("0700000001", "motdepasse");
        click(home, "Mes alertes");
        Activity form = openNext();
        View root = form.findViewById(android.R.id.content);
        assertTrue(find(root, EditText.class).get(0).isShown());
        // Index 0 hides the field; the submit that follows succeeds although the field is empty,
        // so a hidden input is left out of the phone-side checks.
        find(root, Spinner.class).get(0).setSelection(0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(find(root, EditText.class).get(0).isShown());
        click(form, "Enregistrer");
        Activity account = openNext();
        assertTrue(texts(account.findViewById(android.R.id.content), "text").contains("2 catégories choisies, par SMS"));
        assertEquals("sms", ((Map<?, ?>) backend.getUser("0700000001").get("notifications")).get("channel"));
    }

    /** A dynamic refresh that fails shows its error bar; a tap on it refreshes again. */
    @Test
    public void failedDynamicRefreshIsRetriedFromItsErrorBar() {
        Activity home = loginToHome("0612345678", "azerty12");
        click(home, "Mes alertes");
        final Activity form = openNext();
        ConnectivityManager network = (ConnectivityManager) form.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = network.getActiveNetworkInfo();
        // With no active network, the refresh started by the tick cannot reach the server, so the
        // form shows its dynamic loading error bar instead of a new summary.
        shadowOf(network).setActiveNetworkInfo(null);
        click(form, "Offres et promotions");
        final View errorBar = form.findViewById(R.id.dynamic_loading_error);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return errorBar.isShown();
            }
        });

        // The saved network info is restored before tapping the bar so the retried refresh
        // succeeds; the wait needs both the new summary and the bar gone.
        shadowOf(network).setActiveNetworkInfo(connected);
        errorBar.performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(form.findViewById(android.R.id.content), "title").contains("1 catégorie choisie") && !errorBar.isShown();
            }
        });
    }

    /** The photo form sends the picked image as a file of a multipart request. */
    @Test
    public void photoFormSendsTheImageAsMultipart() throws Exception {
        Activity home = loginToHome("0612345678", "azerty12");
        click(home, "Mon compte");
        Activity account = openNext();
        click(account, "Photo de profil");
        Activity form = openNext();

        form.findViewById(R.id.spid_technical_input).performClick();
        // The technical input starts a chooser for a result; its intent is kept so the result can
        // be handed back to that same request.
        Intent chooser = shadowOf(form).getNextStartedActivityForResult().intent;
        File picture = new File(form.getCacheDir(), "picture.png");
        // A real 40 by 30 PNG is written to the cache so the form has readable image bytes, and
        // its file URI is returned as the chooser's result as if the user had picked it.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", picture);
        shadowOf(form).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        click(form, "Envoyer");
        Activity updated = openNext();
        assertTrue(texts(updated.findViewById(android.R.id.content), "title").contains("Votre photo a été enregistrée."));
        // A positive photoSize in the stored user shows the image bytes reached the server.
        assertTrue((Integer) backend.getUser("0612345678").get("photoSize") > 0);
    }

    /** A list input whose first entry has no value fails the page check. */
    @Test
    public void pageCheckFindsABadFirstListEntry() throws Exception {
        SpidJSONParser parser = new SpidJSONParser();
        // The JSON is written with single quotes and made valid by turning them into double quotes
        // before parsing; the first list entry has outputs but no value key.
        parser.parse(new InputSource(new StringReader(("{'returnCode':0,'view':{'type':'FORM','title':'Canal','layout':'spid_page_form',"
                + "'sections':[{'items':[{'layout':'item_form_input','inputs':[{'type':'LISTPICKER','name':'channel',"
                + "'layout':'spid_input_listpicker','position':'input','inputItemLayout':'item_listpicker_simple','inputItems':["
                + "{'outputs':[{'type':'LABEL','position':'title','value':'Par SMS'}]},"
                + "{'value':'email','outputs':[{'type':'LABEL','position':'title','value':'Par e-mail'}]}]}]}]}]}}").replace('\'', '"'))));
        StringBuilder report = new StringBuilder();
        // analyseSpidView appends its findings to the builder; the report doubles as the assertion
        // message so a failure shows what was found.
        assertFalse(SpidDebugHelper.analyseSpidView(parser.getWebServiceResponse().getView(), report));
        assertTrue(report.toString(), report.toString().contains("Missing input value"));
    }

    /** A form whose only input is in its header, with no sections, sends that input. */
    @Test
    public void formWithoutSectionsSendsItsHeaderInput() throws Exception {
        startBackend();
        // The form's only input is a prefilled TEXT input in headerItem and there are no sections;
        // the POST submit must still collect that header input.
        Activity form = openPage("{'returnCode':0,'view':{'type':'FORM','title':'Mot de passe oublié','layout':'spid_page_form',"
                + "'headerItem':{'layout':'item_form_input','inputs':[{'type':'TEXT','name':'login','value':'0612345678',"
                + "'layout':'spid_input_text','position':'input'}]},"
                + "'actions':[{'type':'SUBMIT','title':'Envoyer','link':{'url':'spid/forgotten_password/submit','type':'RELATIVE','method':'POST'}}]}}");
        click(form, "Envoyer");
        Activity sent = openNext();
        // The confirmation ends with the same two digits as the prefilled login, showing that
        // value was the one submitted.
        assertTrue(texts(sent.findViewById(android.R.id.content), "text").contains("Votre mot de passe a été envoyé par SMS au 06 •• •• •• 78."));
    }

    /** A form that focuses its first input on creation, as an app may ask. */
    public static class FocusingFormFragment extends SMMFormFragment {
        /**
         * Returning true makes the form focus its first meaningful input when created, the path
         * the test below runs with a SCAN input.
         */
        @Override
        protected boolean shouldFocusFirstMeaningfulInputOnCreation() {
            return true;
        }
    }

    /** A form focusing its first input opens with an image picker among its inputs. */
    @Test
    public void focusingFormOpensWithAnImagePicker() throws Exception {
        EIActivity page = (EIActivity) openPage("{'returnCode':0,'view':{'type':'FORM','title':'Photo de profil','layout':'spid_page_form',"
                + "'sections':[{'items':[{'layout':'item_form_input','uuid':'photo','inputs':[{'type':'SCAN','name':'photo',"
                + "'layout':'spid_input_scan','position':'input'}]}]}],"
                + "'actions':[{'type':'SUBMIT','title':'Envoyer','link':{'url':'spid/photo/submit','type':'RELATIVE','method':'POST'}}]}}");
        // The focusing subclass is added with the page's own intent extras, so it receives the
        // same page data as the form openPage built.
        page.addOrReplaceSingleFragment(FocusingFormFragment.class, page.getIntent().getExtras(), false);
        // Idling the main looper commits the fragment transaction and runs its creation, including
        // the first-input focus, before the checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The fragment is looked up by its class name, the tag under which it was added.
        Fragment form = page.getSupportFragmentManager().findFragmentByTag(FocusingFormFragment.class.getName());
        assertTrue(form.isResumed());
        assertNotNull(form.getView().findViewById(R.id.spid_technical_input));
    }

    /** An item with inputs but no layout has no view: mapping it maps nothing. */
    @Test
    public void itemWithoutViewMapsNothing() {
        // Null context and view with an empty SpidItem: the test passes as long as fillView
        // returns without throwing.
        SpidTemplateMapping.fillView(null, (View) null, new SpidItem());
    }
}
