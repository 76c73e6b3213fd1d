/*
 * Runs the invoice path end to end: log in, open the invoice list, tap an invoice, and check both
 * the viewer intent and the file written to disk. A PDF viewer is registered first, because
 * without one no activity would match the intent and the test would wait forever for a started
 * activity.
 */
package com.ei.webservice;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.ei.selfcare.LoggedInTestCase;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import static com.ei.selfcare.Screens.click;
import static com.ei.selfcare.Screens.openNext;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** An invoice link answered with a PDF is saved and opened through the FileProvider. */
public class PdfDownloadTest extends LoggedInTestCase {

    @Test
    public void invoicePdfIsSavedAndOpened() throws Exception {
        ComponentName viewer = new ComponentName("org.example.pdf", "org.example.pdf.Viewer");
        shadowOf(getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        // Implicit activity intents carry CATEGORY_DEFAULT, so the filter has to include it for
        // the viewer to match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("application/pdf");
        shadowOf(getPackageManager()).addIntentFilterForActivity(viewer, filter);

        Activity home = loginToHome("0612345678", "azerty12");
        click(home, "Mes factures");
        final Activity invoices = openNext();
        click(invoices, "Facture Février 2024");
        // The PDF download runs in the background, so the test polls until an activity start has
        // been recorded.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(invoices).peekNextStartedActivity() != null;
            }
        });
        Intent open = shadowOf(invoices).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
        // The file name has the form facture-<invoice id>.pdf, which is the name the backend sends
        // in its Filename header.
        assertEquals("content://com.ei.selfcare/media/facture-F202402-0612.pdf", open.getDataString());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        File saved = new File(invoices.getFilesDir(), "media/facture-F202402-0612.pdf");
        // The saved file must start with the PDF signature, showing the response body itself was
        // written and not an error reply.
        assertEquals("%PDF-", new String(Files.readAllBytes(saved.toPath()), "US-ASCII").substring(0, 5));
    }

    private static android.content.pm.PackageManager getPackageManager() {
        return com.ei.EIApplication.getApplication().getPackageManager();
    }
}
