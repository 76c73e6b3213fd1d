package com.ei.spidengine.controls;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.ei.selfcare.LoggedInTestCase;
import com.ei.selfcare.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.concurrent.Callable;

import static com.ei.selfcare.Screens.click;
import static com.ei.selfcare.Screens.latestDialogTexts;
import static com.ei.selfcare.Screens.openNext;
import static com.ei.selfcare.Screens.openNextController;
import static com.ei.selfcare.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reload of a page and retry after an error. */
public class SpidReloadTest extends LoggedInTestCase {

    /**
     * A page with refreshOnDisplay is fetched again from its link when it comes back, not when first shown; the
     * reloaded page takes its place, so Back leaves it.
     */
    @Test
    public void refreshOnDisplayReloadsWhenThePageComesBack() {
        Activity home = loginToHome("0612345678", "azerty12");
        click(home, "Mon compte");
        ActivityController<? extends Activity> account = openNextController();
        assertEquals(1, Collections.frequency(backend.getRequests(), "GET spid/account"));

        account.pause().stop().restart().start().resume();
        Activity reloaded = openNext();
        assertEquals("Mon compte", reloaded.getTitle().toString());
        assertEquals(2, Collections.frequency(backend.getRequests(), "GET spid/account"));
        assertTrue(account.get().isFinishing());
    }

    /**
     * A page call made without network shows the network error and is made again by a new tap; a tab
     * that could not be loaded shows the reload view, whose button loads it again.
     */
    @Test
    public void failedCallsAreRetried() {
        final Activity home = loginToHome("0612345678", "azerty12");
        ConnectivityManager network = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        home.findViewById(R.id.main_link).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(latestDialogTexts().contains(home.getString(R.string.common_network_error)));
        assertNull(shadowOf(home).getNextStartedActivity());

        shadowOf(network).setActiveNetworkInfo(connected);
        home.findViewById(R.id.main_link).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(home).peekNextStartedActivity() != null;
            }
        });
        shadowOf(network).setActiveNetworkInfo(null);
        final Activity tabs = openNext();
        assertTrue(tabs.findViewById(R.id.reload_BT).isShown());

        shadowOf(network).setActiveNetworkInfo(connected);
        tabs.findViewById(R.id.reload_BT).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(tabs.findViewById(android.R.id.content), "title").contains("Forfait Liberté 20 Go");
            }
        });
    }
}
