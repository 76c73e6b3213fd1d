/*
 * Checks that a web page opened through a SpidActivity loads its URL in an
 * EIWebViewFragmentTemplate with JavaScript on, and that its WebViewClient routes some link
 * schemes to intents. A first activity is started with a relative link and reloads its webservice
 * against the test backend; the activity it starts is then built and its fragment inspected. Each
 * handled link must return true and start one intent, while a backend page must return false and
 * start none.
 */
package com.ei.controls.fragments.templates;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ei.AppTestCase;
import com.ei.R;
import com.ei.smm.controls.activities.SMMInvisibleMenuActivity;
import com.ei.spidengine.bo.common.SpidLink;
import com.ei.spidengine.controls.SpidActivity;
import com.ei.views.EIWebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EIWebViewFragmentTemplateTest extends AppTestCase {

    /** A WEB_VIEW page loads its URL with JavaScript on, and hands tel:, mailto: and geo: links to intents. */
    @Test
    public void webPageHandsPhoneMailAndMapLinksToIntents() {
        // startBackend and the backend field come from AppTestCase.
        startBackend();
        Intent intent = new Intent().putExtra(SpidActivity.SPID_FROM_LINK_EXTRA, new SpidLink("spid/cgu", SpidLink.SpidLinkType.RELATIVE));
        SpidActivity login = Robolectric.buildActivity(SMMInvisibleMenuActivity.class, intent).setup().get();
        login.reloadSpidWebservice();
        // peekNextStartedActivity does not consume the intent, so getNextStartedActivity on the
        // next line still returns it.
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        SpidActivity page = Robolectric.buildActivity(SMMInvisibleMenuActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();

        EIWebViewFragmentTemplate fragment = (EIWebViewFragmentTemplate) page.getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
        WebView webView = fragment.getWebViewHolder();
        // The relative link "spid/cgu" ends in a load of "web/cgu" under the backend root.
        assertEquals(backend.getRootUrl() + "web/cgu", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        ShadowActivity shadow = shadowOf(page);
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:0612345678"));
        // getNextStartedActivity consumes the intent, so each later check sees only the intent
        // started by its own link.
        Intent dial = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:0612345678"), dial.getData());
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:aide@example.com"));
        Intent mail = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"aide@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(client.shouldOverrideUrlLoading(webView, "geo:48.85,2.35"));
        assertEquals(Uri.parse("geo:48.85,2.35"), shadow.getNextStartedActivity().getData());
        // A page under the backend root is left to the web view: false is returned and no intent
        // is started.
        assertFalse(client.shouldOverrideUrlLoading(webView, backend.getRootUrl() + "web/offers"));
        assertEquals(null, shadow.getNextStartedActivity());

        // Without a dialer on the device, a phone link does nothing; with no page to go back to, back is left to the screen.
        shadowOf(page.getApplication()).checkActivities(true);
        // With activity checking on, Robolectric throws ActivityNotFoundException for an intent no
        // activity can handle; true is returned anyway, so no such error escapes.
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:0612345678"));
        assertFalse(((EIWebView) webView).back());
    }
}
