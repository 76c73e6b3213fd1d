package com.ei.selfcare;

import android.support.design.widget.TextInputLayout;
import android.widget.EditText;

import com.ei.AppTestCase;
import com.ei.selfcare.configuration.SelfcarePreferences;
import com.ei.selfcare.controls.activities.SelfcareIdentActivity;
import com.ei.smm.controls.activities.SMMHomeActivity;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static com.ei.selfcare.Screens.click;
import static com.ei.selfcare.Screens.dialog;
import static com.ei.selfcare.Screens.find;
import static com.ei.selfcare.Screens.nextStarted;
import static com.ei.selfcare.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LoginTest extends AppTestCase {

    /** A5: empty fields, a refused password, then good credentials through IDE, user info and home. */
    @Test
    public void manualLogin() {
        startBackend();
        final SelfcareIdentActivity login = Screens.openLogin();
        List<EditText> fields = find(login.getWindow().getDecorView(), EditText.class);
        List<TextInputLayout> layouts = find(login.getWindow().getDecorView(), TextInputLayout.class);

        click(login, text(R.string.selfcare_action_connexion));
        assertEquals(text(R.string.common_error_mandatory_field), String.valueOf(layouts.get(0).getError()));
        assertEquals(text(R.string.common_error_mandatory_field), String.valueOf(layouts.get(1).getError()));
        assertTrue(backend.getRequests().isEmpty());

        fields.get(0).setText("0612345678");
        fields.get(1).setText("wrong");
        click(login, text(R.string.selfcare_action_connexion));
        waitUntil(() -> dialog(login) != null);
        assertEquals("Identifiant ou mot de passe incorrect.", String.valueOf(dialog(login).getMessage()));

        fields.get(1).setText("azerty12");
        click(login, text(R.string.selfcare_ident_remember_passwd));
        click(login, text(R.string.selfcare_action_connexion));
        waitUntil(() -> SMMHomeActivity.class.getName().equals(nextStarted()));
        assertEquals(Arrays.asList("POST ide", "POST ide", "GET infos_utilisateur", "GET spid/home"), backend.getRequests());
        assertEquals("0612345678", SelfcarePreferences.getLogin());
        assertEquals("azerty12", SelfcarePreferences.getPasswd());
        assertTrue(SelfcarePreferences.isRememberPasswd());
        assertEquals("Jean Dupont", SelfcarePreferences.getUserInfo().getUserName());
        assertTrue(login.isFinishing());
    }
}
