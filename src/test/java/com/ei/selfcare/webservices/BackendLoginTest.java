package com.ei.selfcare.webservices;

import android.app.Activity;

import com.ei.selfcare.LoggedInTestCase;
import com.ei.smm.controls.activities.SMMHomeActivity;

import org.junit.Test;

import java.util.Arrays;

import static com.ei.selfcare.Screens.texts;
import static org.junit.Assert.assertEquals;

public class BackendLoginTest extends LoggedInTestCase {

    /** Issue 10: IDE, user info and the home call against the stand-in give the user's home page. */
    @Test
    public void loginGetsHomePageBuiltFromTheDataFile() {
        Activity home = loginToHome("0612345678", "azerty12");
        assertEquals(SMMHomeActivity.class, home.getClass());
        assertEquals("Bonjour Jean Dupont", home.getTitle().toString());
        assertEquals(Arrays.asList("Mes lignes", "06 12 34 56 78", "06 98 76 54 32", "Mon espace", "Ma consommation",
                "Mes factures", "Mes alertes", "Mon compte", "Nos offres", "Aide"), texts(home.findViewById(android.R.id.content), "title"));
        assertEquals(Arrays.asList("POST ide", "GET infos_utilisateur", "GET spid/home"), backend.getRequests().subList(0, 3));
    }
}
