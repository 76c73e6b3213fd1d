package com.ei.spidengine.controls;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;

import com.ei.selfcare.LoggedInTestCase;
import com.ei.selfcare.R;
import com.ei.selfcare.Screens;
import com.ei.selfcare.controls.activities.SelfcareSettingsActivity;
import com.ei.selfcare.controls.application.SelfcareApplication;
import com.ei.smm.controls.activities.SMMHomeActivity;
import com.ei.smm.controls.activities.SMMInvisibleMenuActivity;
import com.ei.spidengine.bo.common.SpidNavigableContent;
import com.ei.spidengine.bo.page.SpidAnalytics;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static com.ei.selfcare.Screens.click;
import static com.ei.selfcare.Screens.clickMenuItem;
import static com.ei.selfcare.Screens.find;
import static com.ei.selfcare.Screens.openNext;
import static com.ei.selfcare.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Browsing the server pages of the stand-in. */
public class SpidNavigationTest extends LoggedInTestCase {

    /** ROOT opens the home in place of the login, ADD opens on top, REPLACE closes the current page. */
    @Test
    public void navigationTypesRootAddReplace() {
        Activity home = loginToHome("0612345678", "azerty12");
        assertEquals(SMMHomeActivity.class, home.getClass());

        click(home, "Mes alertes");
        Activity alerts = openNext();
        assertEquals(SMMInvisibleMenuActivity.class, alerts.getClass());
        assertEquals("Mes alertes", alerts.getTitle().toString());
        assertFalse(home.isFinishing());

        click(alerts, "Enregistrer");
        Activity account = openNext();
        assertEquals("Mon compte", account.getTitle().toString());
        assertTrue(alerts.isFinishing());
    }

    /** An item action, the main link, the list FAB and a menu link each follow their link; tabs load when shown. */
    @Test
    public void itemActionMainLinkFabAndMenuLink() {
        final Activity home = loginToHome("0612345678", "azerty12");

        click(home, "Mes factures");
        Activity invoices = openNext();
        assertEquals("Mes factures", invoices.getTitle().toString());
        assertTrue(texts(invoices.findViewById(android.R.id.content), "title").contains("Facture Février 2024"));

        find(invoices.findViewById(android.R.id.content), FloatingActionButton.class).get(0).performClick();
        Activity tabs = openNext();
        assertEquals("Ma consommation", tabs.getTitle().toString());
        final TabLayout tabLayout = (TabLayout) tabs.findViewById(R.id.tablayout);
        assertEquals("06 98 76 54 32", tabLayout.getTabAt(1).getText().toString());
        // Each tab's page is fetched from its link when the pager builds the tab, then replaces the placeholder.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(tabLayout.getRootView(), "title").containsAll(Arrays.asList("Forfait Liberté 20 Go", "Forfait Enfant 2 h"));
            }
        });
        assertTrue(backend.getRequests().containsAll(Arrays.asList("GET spid/lines/0612345678", "GET spid/lines/0698765432")));

        home.findViewById(R.id.main_link).performClick();
        assertEquals("Ma consommation", openNext().getTitle().toString());

        click(home, "Mon compte");
        Activity account = openNext();
        clickMenuItem(account, "Réglages");
        assertEquals(SelfcareSettingsActivity.class.getName(),
                shadowOf(account).getNextStartedActivity().getComponent().getClassName());
    }

    /** A page's inline next content opens without a call to the server. */
    @Test
    public void inlineNextContentOpensWithoutCall() {
        startBackend();
        Activity ident = Screens.openLogin();
        click(ident, "Questions fréquentes");
        Activity faq = openNext();
        int calls = backend.getRequests().size();
        click(faq, "Où trouver mes factures ?");
        Activity answer = openNext();
        assertEquals("FAQ", answer.getTitle().toString());
        assertTrue(texts(answer.findViewById(android.R.id.content), "text").get(0).startsWith("Dans « Mes factures »"));
        assertEquals(calls, backend.getRequests().size());
    }

    /** The app with the hooks an application of the engine may fill: a breadcrumb screen under each root page, and analytics kept. */
    public static class HookedApplication extends SelfcareApplication {
        final List<String> analytics = new ArrayList<>();

        @Override
        public List<Intent> onRootIntentCreated(Intent intent, SpidNavigableContent content) {
            return new ArrayList<>(Arrays.asList(new Intent(this, SelfcareSettingsActivity.class)));
        }

        @Override
        public void onAnalyticsReceived(Activity activity, ArrayList<SpidAnalytics> values, boolean newPage) {
            for (SpidAnalytics value : values) {
                analytics.add(value.getName());
            }
        }
    }

    /** A root page with breadcrumb screens clears the task from the first of them, so that they stay under it. */
    @Test
    @Config(application = HookedApplication.class)
    public void rootPageKeepsItsBreadcrumbScreens() {
        int taskFlags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        Activity home = loginToHome("0612345678", "azerty12");
        assertEquals(SMMHomeActivity.class, home.getClass());
        assertEquals(0, home.getIntent().getFlags() & taskFlags);
        // Started together, the breadcrumb first: the shadow gives the latest started first.
        Intent breadcrumb = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SelfcareSettingsActivity.class.getName(), breadcrumb.getComponent().getClassName());
        assertEquals(taskFlags, breadcrumb.getFlags() & taskFlags);
    }

    /** The analytics of a selected first tab are sent when the tabs open. */
    @Test
    @Config(application = HookedApplication.class)
    public void selectedFirstTabSendsItsAnalytics() throws Exception {
        openPage("{'returnCode':0,'tabs':{'title':'Onglets','layout':'spid_page_tabs','tabViews':["
                + "{'tabItem':{'layout':'item_section_header','outputs':[{'type':'LABEL','position':'title','value':'Un'}]},'selected':true,"
                + "'source':{'view':{'type':'DETAIL','title':'Un','layout':'spid_page_detail','analytics':[{'name':'onglet-un'}],'sections':[]}}},"
                + "{'tabItem':{'layout':'item_section_header','outputs':[{'type':'LABEL','position':'title','value':'Deux'}]},"
                + "'source':{'view':{'type':'DETAIL','title':'Deux','layout':'spid_page_detail','analytics':[{'name':'onglet-deux'}],'sections':[]}}}]}}");
        assertEquals(Arrays.asList("onglet-un"), ((HookedApplication) RuntimeEnvironment.getApplication()).analytics);
    }
}
