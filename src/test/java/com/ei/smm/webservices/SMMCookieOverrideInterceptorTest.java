/*
 * Starts a local JDK HttpServer that records each request's Cookie header. It then sends two
 * requests through an OkHttpClient holding only SMMCookieOverrideInterceptor, one before and one
 * after a WebView cookie is set for the url. The extra cookie is stored through the preferences of
 * an EIActivity built for the terms screen.
 */
package com.ei.smm.webservices;

import android.content.Intent;
import android.webkit.CookieManager;

import com.ei.AppTestCase;
import com.ei.controls.activities.EIActivity;
import com.ei.selfcare.controls.activities.SelfcareIdentActivity;
import com.ei.selfcare.controls.activities.SelfcareTermsAndConditionsActivity;
import com.ei.smm.utils.DevIdentUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SMMCookieOverrideInterceptorTest extends AppTestCase {

    /** The extra cookie kept in the preferences is sent, after the WebView cookies if any. */
    @Test
    public void extraCookieAdded() throws Exception {
        final List<String> cookies = new ArrayList<>();
        // Port 0 lets the system pick a free port, which is read back when the url is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            cookies.add(exchange.getRequestHeaders().getFirst("Cookie"));
            // Length -1 sends the 204 with no body, and closing ends the exchange.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        try {
            Intent terms = shadowOf(Robolectric.buildActivity(SelfcareIdentActivity.class).setup().get())
                    .getNextStartedActivity();
            EIActivity current = Robolectric.buildActivity(SelfcareTermsAndConditionsActivity.class, terms)
                    .setup().get();
            current.getPreferences().storeObject(DevIdentUtils.ADDITIONAL_COOKIE, "DEV=2");
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/page";
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new SMMCookieOverrideInterceptor()).build();

            client.newCall(new Request.Builder().url(url).build()).execute().close();
            CookieManager.getInstance().setCookie(url, "SESSION=1");
            client.newCall(new Request.Builder().url(url).build()).execute().close();

            assertEquals("DEV=2", cookies.get(0));
            // With a WebView cookie present, the interceptor puts it first and appends the extra
            // cookie after a semicolon and space.
            assertEquals("SESSION=1; DEV=2", cookies.get(1));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }
}
