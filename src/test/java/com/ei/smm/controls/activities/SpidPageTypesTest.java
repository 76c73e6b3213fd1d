/*
 * Each test gives openPage, inherited from LoggedInTestCase, a page description written as JSON
 * with single quotes, then inspects the activity it opens. Outputs are checked through
 * Screens.texts, which gathers the texts shown at one position name across the page, in the order
 * the assertions list them. Every page sets noMenu. The tests cover the DETAIL, LIST, FORM and
 * WEB_VIEW view types and the tabs root.
 */
package com.ei.smm.controls.activities;

import android.app.Activity;
import android.view.View;

import com.ei.EIApplication;
import com.ei.selfcare.LoggedInTestCase;
import com.ei.smm.controls.application.SMMApplication;

import org.junit.Test;

import java.util.Arrays;

import static com.ei.selfcare.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Each page type parsed by the app's SpidJSONParser opens in SMMInvisibleMenuActivity and
 * shows its outputs in the views named by their positions.
 */
public class SpidPageTypesTest extends LoggedInTestCase {

    @Test
    public void detailPageShowsOutputsAtTheirPositions() throws Exception {
        // Three outputs share the title position (header, section header and item), so texts
        // returns them top to bottom: En-tete, Montants, Forfait.
        Activity activity = openPage("{'returnCode':0,'view':{'type':'DETAIL','title':'Ligne','layout':'spid_page_detail',"
                + "'configurations':{'noMenu':'true'},"
                + "'headerItem':{'layout':'item_generic_simple','outputs':[{'type':'LABEL','position':'title','value':'En-tete'}]},"
                + "'sections':[{'sectionHeaderItem':{'layout':'item_section_header','outputs':[{'type':'LABEL','position':'title','value':'Montants'}]},"
                + "'items':[{'layout':'item_generic_two_lines','outputs':[{'type':'LABEL','position':'title','value':'Forfait'},"
                + "{'type':'LABEL','position':'text','value':'20 Go'},{'type':'AMOUNT','position':'amount','value':'19,99 EUR'}]}]}]}}");
        View root = activity.findViewById(android.R.id.content);
        assertEquals(SMMInvisibleMenuActivity.class, activity.getClass());
        assertEquals("Ligne", activity.getTitle().toString());
        assertEquals(Arrays.asList("En-tete", "Montants", "Forfait"), texts(root, "title"));
        assertEquals(Arrays.asList("20 Go"), texts(root, "text"));
        // The AMOUNT value 19,99 EUR is shown reformatted as +19.99 EUR, with a dot in place of
        // the decimal comma and an explicit plus sign.
        assertEquals(Arrays.asList("+19.99 EUR"), texts(root, "amount"));
    }

    @Test
    public void listPageShowsOneRowPerItem() throws Exception {
        // Two items with different layouts in one section each give a row; only the first has a
        // text output, so the text position holds just Emise.
        Activity activity = openPage("{'returnCode':0,'view':{'type':'LIST','title':'Factures','layout':'holder_list_default',"
                + "'configurations':{'noMenu':'true'},"
                + "'sections':[{'sectionHeaderItem':{'layout':'item_section_header','outputs':[{'type':'LABEL','position':'title','value':'Ligne 1'}]},"
                + "'items':[{'layout':'item_generic_two_lines','outputs':[{'type':'LABEL','position':'title','value':'Mars'},{'type':'LABEL','position':'text','value':'Emise'}]},"
                + "{'layout':'item_generic_simple','outputs':[{'type':'LABEL','position':'title','value':'Fevrier'}]}]}]}}");
        View root = activity.findViewById(android.R.id.content);
        assertEquals(Arrays.asList("Ligne 1", "Mars", "Fevrier"), texts(root, "title"));
        assertEquals(Arrays.asList("Emise"), texts(root, "text"));
    }

    @Test
    public void formPageShowsItsInputs() throws Exception {
        // The input's value and placeholder go to different places: the value to the view found
        // under spid_technical_input, and the placeholder to the hint of the TextInputLayout. The
        // SUBMIT action is not checked.
        Activity activity = openPage("{'returnCode':0,'view':{'type':'FORM','title':'Alertes','layout':'spid_page_form',"
                + "'configurations':{'noMenu':'true'},"
                + "'sections':[{'items':[{'layout':'item_form_input','uuid':'mail','outputs':[{'type':'LABEL','position':'title','value':'E-mail'}],"
                + "'inputs':[{'type':'TEXT','name':'email','value':'a@b.fr','placeholder':'vous@exemple.fr','position':'input','layout':'spid_input_text'}]}]}],"
                + "'actions':[{'type':'SUBMIT','title':'Envoyer','icon':'local://ic_check','link':{'url':'spid/alerts/submit','type':'RELATIVE'}}]}}");
        View root = activity.findViewById(android.R.id.content);
        assertEquals(Arrays.asList("E-mail"), texts(root, "title"));
        assertEquals(Arrays.asList("a@b.fr"), texts(root, "spid_technical_input"));
        assertEquals("vous@exemple.fr", ((android.support.design.widget.TextInputLayout) activity.findViewById(com.ei.smm.R.id.input_TIL)).getHint().toString());
    }

    @Test
    public void webViewPageLoadsItsSource() throws Exception {
        // A RELATIVE link is resolved by appending its url to the app's spid root url, giving root
        // plus web/offers, as the last loaded url shows.
        Activity activity = openPage("{'returnCode':0,'view':{'type':'WEB_VIEW','title':'Offres','layout':'lisa_webview_layout',"
                + "'configurations':{'noMenu':'true'},'source':{'link':{'url':'web/offers','type':'RELATIVE'}}}}");
        android.webkit.WebView web = (android.webkit.WebView) activity.findViewById(com.ei.smm.R.id.holder_WV);
        assertEquals(((SMMApplication) EIApplication.getApplication()).getSpidRootUrl() + "web/offers",
                org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void tabsPageShowsTabTitlesAndFirstTab() throws Exception {
        // The root key is tabs rather than view. Three tabViews follow, the first marked selected,
        // and the third tab's only output sits at text instead of title.
        Activity activity = openPage("{'returnCode':0,'tabs':{'title':'Conso','layout':'spid_page_tabs','configurations':{'noMenu':'true'},"
                + "'tabViews':[{'selected':true,'tabItem':{'layout':'item_section_header','outputs':[{'type':'LABEL','position':'title','value':'Appels'}]},"
                + "'source':{'view':{'type':'DETAIL','title':'Appels','layout':'spid_page_detail','sections':[{'items':["
                + "{'layout':'item_generic_two_lines','outputs':[{'type':'LABEL','position':'title','value':'2 h'}]}]}]}}},"
                + "{'tabItem':{'layout':'item_section_header','outputs':[{'type':'LABEL','position':'title','value':'Internet'}]},"
                + "'source':{'view':{'type':'DETAIL','title':'Internet','layout':'spid_page_detail','sections':[]}}},"
                + "{'tabItem':{'layout':'item_section_header','outputs':[{'type':'LABEL','position':'text','value':'SMS'}]},"
                + "'source':{'view':{'type':'DETAIL','title':'SMS','layout':'spid_page_detail','sections':[]}}}]}}");
        android.support.design.widget.TabLayout tabs = (android.support.design.widget.TabLayout) activity.findViewById(com.ei.smm.R.id.tablayout);
        // Tab titles come from the title output of each tabItem, in tabViews order.
        assertEquals(3, tabs.getTabCount());
        assertEquals("Appels", tabs.getTabAt(0).getText().toString());
        assertEquals("Internet", tabs.getTabAt(1).getText().toString());
        // A tab without a title output has no title.
        assertNull(tabs.getTabAt(2).getText());
        // The selected first tab's DETAIL source is rendered, so its item title 2 h is on screen.
        assertTrue(texts(activity.findViewById(android.R.id.content), "title").contains("2 h"));
    }
}
