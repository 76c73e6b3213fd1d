/*
 * Exercises the image and file fetchers against the backend started by the base test case, then
 * the FileUtils helpers for opening files and formatting byte counts. Each fetcher runs as an
 * AsyncTask, so the tests poll with waitUntil until a view gets a drawable, a task reaches
 * FINISHED, or the shared results list grows. The fetch helper turns the file listener's two
 * callbacks into entries of that list, one per call, so later calls can be checked by index. The
 * second test builds a real activity whose package manager and started intents are inspected
 * through Robolectric shadows.
 */
package com.ei.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ComponentName;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import com.ei.AppTestCase;
import com.ei.selfcare.controls.activities.SelfcarePermissionRequestActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FetchersAndFilesTest extends AppTestCase {

    /**
     * The first four bytes of every PNG file; matching them shows the saved file holds the image's
     * bytes rather than some other response body.
     */
    private static final byte[] PNG_SIGNATURE = {(byte) 0x89, 'P', 'N', 'G'};

    /** An image is fetched into its view and a file into the app's storage, or Downloads when mounted. */
    @Test
    public void fetchersLoadAnImageAndAFileFromTheServer() throws Exception {
        // The backend must be running before any URL is built, because its root URL carries the
        // port it picked when started.
        startBackend();
        Application application = RuntimeEnvironment.getApplication();
        String image = backend.getRootUrl() + "img/line-0612345678.png";
        // A line the backend has no image for, so the request fails and the fetchers take their
        // error paths.
        String missing = backend.getRootUrl() + "img/line-0000000000.png";

        final ImageView view = new ImageView(application);
        new EIImageFetcher(view, image).execute();
        waitUntil(() -> view.getDrawable() != null);
        ImageView empty = new ImageView(application);
        final EIImageFetcher failing = new EIImageFetcher(empty, missing);
        failing.execute();
        // A failed fetch never sets a drawable, so the task's status is polled instead; AsyncTask
        // only reports FINISHED after its completion step has run, so the null check below cannot
        // run too early.
        waitUntil(() -> failing.getStatus() == AsyncTask.Status.FINISHED);
        assertNull(empty.getDrawable());

        final List<String> results = new ArrayList<>();
        fetch(application, image, results);
        // Without mounted external storage the file lands in the app's private files folder, named
        // after the last segment of the URL.
        File saved = new File(application.getFilesDir(), "line-0612345678.png");
        assertEquals(saved.getPath(), results.get(0));
        assertTrue(Arrays.equals(PNG_SIGNATURE, Arrays.copyOf(Files.readAllBytes(saved.toPath()), 4)));

        // Once storage is marked mounted, the same fetch goes to the public Downloads folder, and
        // its path is entry 1 because each fetch call appends exactly one entry.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        fetch(application, image, results);
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        assertEquals(new File(downloads, "line-0612345678.png").getAbsolutePath(), results.get(1));
        fetch(application, missing, results);
        // Getting "error" rather than "error off the main thread" shows the error callback runs on
        // the main looper.
        assertEquals("error", results.get(2));
    }

    /** A file is opened by the application that handles its type; sizes read in the right unit. */
    @Test
    public void filesOpenByTypeAndSizesReadInTheirUnit() throws Exception {
        Activity activity = Robolectric.buildActivity(SelfcarePermissionRequestActivity.class).setup().get();
        File media = new File(activity.getFilesDir(), "media");
        media.mkdirs();
        File invoice = new File(media, "facture-2024-01.pdf");
        // An empty file is enough, since only its name and extension matter for choosing a viewer.
        new FileOutputStream(invoice).close();

        // With no activity registered for PDFs, nothing can handle the intent, so openFile returns
        // false and starts nothing.
        assertFalse(FileUtils.openFile(invoice));
        IntentFilter pdf = new IntentFilter(Intent.ACTION_VIEW);
        pdf.addDataType("application/pdf");
        ComponentName viewer = new ComponentName("org.viewer", "org.viewer.PdfActivity");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(viewer, pdf);
        assertTrue(FileUtils.openFile(invoice));
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The file under files/media comes back as a content URI with the com.ei.selfcare
        // authority and the media path, not as a file path.
        assertEquals(Uri.parse("content://com.ei.selfcare/media/facture-2024-01.pdf"), started.getData());
        assertEquals("application/pdf", started.getType());
        assertTrue((started.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // In SI units 1500 bytes become 1500/1000 = 1.5 ko, while in binary units 1536/1024 = 1.5
        // Kio; values under one unit stay in "o".
        assertEquals("999 o", FileUtils.humanReadableByteCount(999, true));
        assertEquals("1.5 ko", FileUtils.humanReadableByteCount(1500, true));
        assertEquals("1.5 Kio", FileUtils.humanReadableByteCount(1536, false));
        // With the same last argument, 20480 in binary units moves to Kio with value 20480/1024 =
        // 20, while 9000 in SI units stays in bytes.
        assertEquals("Kio", FileUtils.unitFromByteCount(20480, false, 10));
        assertEquals(20, FileUtils.valueFromByteCount(20480, false, 10));
        assertEquals("o", FileUtils.unitFromByteCount(9000, true, 10));
        // The unit is chosen from the second count (20480 picks Kio), so 2048 is expressed in it
        // as 2048/1024 = 2.
        assertEquals(2, FileUtils.valueFromByteCount(2048, 20480, false, 10));
    }

    private static void fetch(Application application, String url, final List<String> results) throws Exception {
        // The list size before the call lets the wait below end on this call's own entry, even
        // when earlier calls already filled the list.
        final int before = results.size();
        EIFileFetcher fetcher = new EIFileFetcher(application, new EIFileFetcher.FileFetcherListener() {
            @Override
            public void onFileFetched(String path) {
                results.add(path);
            }

            @Override
            public void onFileFetchError() {
                // Records which thread the error arrived on, so the test can tell a main-thread
                // callback from one made on the worker thread.
                results.add(Looper.myLooper() == Looper.getMainLooper() ? "error" : "error off the main thread");
            }
        });
        fetcher.execute(fetcher.setUriToFetch(url));
        waitUntil(() -> results.size() > before);
    }
}
