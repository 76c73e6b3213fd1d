/*
 * Drives the login screen against the backend started by startBackend, checking both the
 * activities the app starts and the requests the backend records, which accumulate in order over a
 * test. SelfcarePreferences is the state shared between the screens and the assertions: tests fill
 * it before opening the launcher and read it back after. Screens finds views in layout order,
 * clicks text as a tap does and opens the next started activity. waitUntil is needed wherever a
 * backend reply must arrive before the next check.
 */
package com.ei.selfcare;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.design.widget.TextInputLayout;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ei.AppTestCase;
import com.ei.crypto.Encryption;
import com.ei.selfcare.configuration.SelfcarePreferences;
import com.ei.selfcare.controls.activities.SelfcareIdentActivity;
import com.ei.smm.controls.activities.SMMHomeActivity;
import com.ei.smm.controls.activities.SMMInvisibleMenuActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import static com.ei.selfcare.Screens.click;
import static com.ei.selfcare.Screens.dialog;
import static com.ei.selfcare.Screens.find;
import static com.ei.selfcare.Screens.nextStarted;
import static com.ei.selfcare.Screens.openNext;
import static com.ei.selfcare.Screens.text;
import static com.ei.selfcare.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestCase {

    /** Empty fields, a refused password, then good credentials through IDE, user info and the home page built from the data. */
    @Test
    public void manualLogin() {
        startBackend();
        final SelfcareIdentActivity login = Screens.openLogin();
        // Both lists are in layout order, so index 0 is the login field and index 1 the password
        // field.
        List<EditText> fields = find(login.getWindow().getDecorView(), EditText.class);
        List<TextInputLayout> layouts = find(login.getWindow().getDecorView(), TextInputLayout.class);

        // With both fields empty each layout gets the mandatory-field error and nothing is sent,
        // as the empty request list checks.
        click(login, text(R.string.selfcare_action_connexion));
        assertEquals(text(R.string.common_error_mandatory_field), String.valueOf(layouts.get(0).getError()));
        assertEquals(text(R.string.common_error_mandatory_field), String.valueOf(layouts.get(1).getError()));
        assertTrue(backend.getRequests().isEmpty());

        fields.get(0).setText("0612345678");
        fields.get(1).setText("wrong");
        click(login, text(R.string.selfcare_action_connexion));
        // The refusal comes back asynchronously, so this waits until a dialog other than the
        // loading one is added; its message is the server's text.
        waitUntil(() -> dialog(login) != null);
        assertEquals("Identifiant ou mot de passe incorrect.", String.valueOf(dialog(login).getMessage()));

        fields.get(1).setText("azerty12");
        // Ticking this before connecting is what makes getPasswd and isRememberPasswd hold after
        // the login.
        click(login, text(R.string.selfcare_ident_remember_passwd));
        click(login, text(R.string.selfcare_action_connexion));
        waitUntil(() -> SMMHomeActivity.class.getName().equals(nextStarted()));
        // The list keeps the refused attempt too: the first "POST ide" is the wrong password, the
        // second the accepted one, then user info and home.
        assertEquals(Arrays.asList("POST ide", "POST ide", "GET infos_utilisateur", "GET spid/home"), backend.getRequests());
        assertEquals("0612345678", SelfcarePreferences.getLogin());
        assertEquals("azerty12", SelfcarePreferences.getPasswd());
        assertTrue(SelfcarePreferences.isRememberPasswd());
        assertEquals("Jean Dupont", SelfcarePreferences.getUserInfo().getUserName());
        assertTrue(login.isFinishing());
        Activity home = openNext(SMMHomeActivity.class);
        // The title is built from the user name that infos_utilisateur returned.
        assertEquals("Bonjour Jean Dupont", home.getTitle().toString());
        // Only shown views with the id name "title" are read, so hidden entries are not part of
        // this list.
        assertEquals(Arrays.asList("Mes lignes", "06 12 34 56 78", "06 98 76 54 32", "Mon espace", "Ma consommation",
                "Mes factures", "Mes alertes", "Mon compte", "Nos offres", "Aide"), texts(home.findViewById(android.R.id.content), "title"));
    }

    /** Stored "stay connected" credentials log in alone; a relaunch during the session only loads home, once. */
    @Test
    public void autoLoginThenResume() {
        startBackend();
        // These stored credentials make the launcher post ide by itself, so only one "POST ide"
        // appears below.
        Screens.storeStayConnected();
        SelfcareIdentActivity login = Screens.openLogin();
        waitUntil(() -> SMMHomeActivity.class.getName().equals(nextStarted()));
        assertEquals(Arrays.asList("POST ide", "GET infos_utilisateur", "GET spid/home"), backend.getRequests());
        assertTrue(login.isFinishing());
        // Clearing the started activities leaves only what the relaunched launcher starts for the
        // checks below.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        // The session still runs, so the relaunched launcher only loads home, without logging in again.
        final SelfcareIdentActivity again = Robolectric.buildActivity(SelfcareIdentActivity.class).setup().get();
        waitUntil(again::isFinishing);
        // A single extra "GET spid/home" and no second "POST ide" show the running session is
        // reused.
        assertEquals(Arrays.asList("POST ide", "GET infos_utilisateur", "GET spid/home", "GET spid/home"), backend.getRequests());
        // Taking the one home start off the list and then finding nothing left proves home was
        // started once.
        assertEquals(SMMHomeActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(null, nextStarted());
    }

    /** The forgotten-password, useful-numbers, FAQ and CGU links each open their server page. */
    @Test
    public void infoPagesFromLogin() {
        startBackend();
        SelfcareIdentActivity login = Screens.openLogin();
        String[][] links = {
                {text(R.string.selfcare_ident_forgotten_passwd), "spid/forgotten_password", "Mot de passe oublié"},
                {text(R.string.selfcare_ident_useful_number), "spid/useful_numbers", "Numéros utiles"},
                {text(R.string.selfcare_ident_faq), "spid/faq", "Questions fréquentes"},
                {text(R.string.selfcare_ident_cgu), "spid/cgu", "Conditions générales"}};
        // All four links are clicked on the same login screen; each time the last request is the
        // page's path and the page's title comes from the server reply.
        for (String[] link : links) {
            click(login, link[0]);
            waitUntil(() -> nextStarted() != null);
            assertEquals("GET " + link[1], backend.getRequests().get(backend.getRequests().size() - 1));
            assertEquals(link[2], String.valueOf(openNext(SMMInvisibleMenuActivity.class).getTitle()));
        }
        assertFalse(login.isFinishing());
    }

    /** A page whose configuration asks for it wipes the kept password and the auto-login. */
    @Test
    public void forgottenPasswordReplyWipesStoredPassword() {
        startBackend();
        SelfcarePreferences.setLogin("0612345678");
        SelfcarePreferences.setPasswd("azerty12");
        SelfcarePreferences.setRememberPasswd(true);
        SelfcareIdentActivity login = Screens.openLogin();
        click(login, text(R.string.selfcare_ident_forgotten_passwd));
        waitUntil(() -> nextStarted() != null);
        SMMInvisibleMenuActivity form = openNext(SMMInvisibleMenuActivity.class);
        find(form.getWindow().getDecorView(), EditText.class).get(0).setText("0612345678");
        click(form, "Envoyer");
        waitUntil(() -> nextStarted() != null);
        // The reply page is started but not yet opened, and the password is still kept at this
        // point.
        assertEquals("azerty12", SelfcarePreferences.getPasswd());

        openNext(SMMInvisibleMenuActivity.class);
        // Opening that page is what wipes the password and both auto-login choices, while the
        // login stays.
        assertEquals("", SelfcarePreferences.getPasswd());
        assertFalse(SelfcarePreferences.isRememberPasswd());
        assertFalse(SelfcarePreferences.isStayConnected());
        assertEquals("0612345678", SelfcarePreferences.getLogin());
    }

    /** With no old file the remember choice stays; credentials kept by the old version fill the login form once, then the old file is emptied. */
    @Test
    public void oldCredentialsMigrated() throws Exception {
        // With no "SuiviConso" file, the remember choice set here is still checked on the login
        // screen.
        SelfcarePreferences.setRememberPasswd(true);
        assertTrue(find(Screens.openLogin().getWindow().getDecorView(), CheckBox.class).get(0).isChecked());

        // The old values are encrypted with the seed read from this private field, so they match
        // what the migration decrypts.
        Field seedField = SelfcarePreferences.class.getDeclaredField("COMPAT_ENCRYPTION_SEED");
        seedField.setAccessible(true);
        String seed = (String) seedField.get(null);
        SharedPreferences old = RuntimeEnvironment.getApplication().getSharedPreferences("SuiviConso", Context.MODE_PRIVATE);
        old.edit().putString("ENCRYPTED_USER_NAME", Encryption.encrypt(seed, "0612345678"))
                .putString("ENCRYPTED_PASSWORD", Encryption.encrypt(seed, "azerty12"))
                .putBoolean("SAVE_PASSWORD", true).commit();

        SelfcareIdentActivity login = Screens.openLogin();
        List<EditText> fields = find(login.getWindow().getDecorView(), EditText.class);
        assertEquals("0612345678", fields.get(0).getText().toString());
        assertEquals("azerty12", fields.get(1).getText().toString());
        assertTrue(find(login.getWindow().getDecorView(), CheckBox.class).get(0).isChecked());
        // The old file is emptied once it has filled the form, so a later launch finds nothing to
        // migrate.
        assertTrue(old.getAll().isEmpty());
    }
}
