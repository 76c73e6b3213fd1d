/*
 * Tests the static SpidFileDownloader API: newDownload starts a download and returns an int key,
 * the listener hears start with the size, progress, then finished, interrupted or error, and the
 * key later sets a listener, cancels or frees the download. Callbacks can come from another
 * thread, so the Recorder pushes event strings into a blocking queue that the test polls with a
 * timeout. The second test routes a large body through an OkHttp interceptor, with no network
 * call, to check that progress reaches the full size.
 */
package com.ei.spidengine.utils.filedownloader;

import com.ei.AppTestCase;
import com.ei.EIApplication;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

import static org.junit.Assert.assertEquals;

/** The SPID file downloader, with its progress, its cancel and its key registry. */
public class SpidFileDownloaderTest extends AppTestCase {

    /** Records the listener calls, in order, as text. */
    private static class Recorder implements SpidDownloadListener {
        /**
         * A capacity of 100 is far above the events one download emits; add would throw if it were
         * ever full.
         */
        final BlockingQueue<String> events = new ArrayBlockingQueue<>(100);
        /**
         * Progress keeps only its last position instead of queueing an event, so many progress
         * calls cannot fill the queue.
         */
        long lastPosition;

        @Override
        public void onDownloadStart(int estimatedSize) {
            events.add("start " + estimatedSize);
        }

        @Override
        public void onDownloadProgress(long streamPosition, long estimatedSize) {
            lastPosition = streamPosition;
        }

        @Override
        public void onDownloadInterrupted() {
            events.add("interrupted");
        }

        @Override
        public void onDownloadFinished(File downloadedFile) {
            events.add("finished " + downloadedFile.getName());
        }

        @Override
        public void onDownloadError(Throwable t) {
            events.add("error");
        }

        String next() throws InterruptedException {
            // Returns null after 10 seconds without an event, so a missing callback fails the
            // assertEquals instead of hanging.
            return events.poll(10, TimeUnit.SECONDS);
        }
    }

    @Test
    public void downloadReportsProgressAndCanBeCancelled() throws Exception {
        startBackend();
        File target = new File(EIApplication.getApplication().getCacheDir(), "icone.png");
        Recorder recorder = new Recorder();
        int key = SpidFileDownloader.newDownload(backend.getRootUrl() + "img/line-0612345678.png", target, recorder);
        // The start event is read now but checked later, since its expected size is the length of
        // the saved file.
        String start = recorder.next();
        assertEquals("finished icone.png", recorder.next());
        byte[] served = Files.readAllBytes(target.toPath());
        assertEquals("start " + served.length, start);
        assertEquals(served.length, recorder.lastPosition);
        // The first four bytes read as ISO-8859-1 must be the PNG signature, showing the binary
        // body was written unchanged.
        assertEquals("\u0089PNG", new String(served, 0, 4, "ISO-8859-1"));

        // A listener set later is told the end it missed; a freed key is forgotten.
        Recorder late = new Recorder();
        SpidFileDownloader.setListener(key, late);
        assertEquals("finished icone.png", late.next());
        SpidFileDownloader.freeDownloader(key);
        Recorder afterFree = new Recorder();
        SpidFileDownloader.setListener(key, afterFree);
        // Checked at once: once freed, the key is no longer known, so setting a listener on it
        // produces no event.
        assertEquals(0, afterFree.events.size());

        // Cancelled once the server has answered: the file is not read to its end.
        final CountDownLatch keyKnown = new CountDownLatch(1);
        // An array holds the key so the anonymous listener can read a value assigned after it is
        // created.
        final int[] cancelKey = new int[1];
        Recorder cancelled = new Recorder() {
            @Override
            public void onDownloadStart(int estimatedSize) {
                super.onDownloadStart(estimatedSize);
                try {
                    // The latch holds the callback until newDownload has returned and the key is
                    // stored, so cancel runs after the server answered but before the body is
                    // read.
                    keyKnown.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                SpidFileDownloader.cancel(cancelKey[0]);
            }
        };
        File second = new File(EIApplication.getApplication().getCacheDir(), "annulee.png");
        cancelKey[0] = SpidFileDownloader.newDownload(backend.getRootUrl() + "img/line-0612345678.png", second, cancelled);
        keyKnown.countDown();
        assertEquals("start " + served.length, cancelled.next());
        assertEquals("interrupted", cancelled.next());
        // Length 0 means no body bytes were saved; File.length also gives 0 if the file does not
        // exist.
        assertEquals(0, second.length());

        // A refused request is an error.
        Recorder missing = new Recorder();
        // The server refuses the unknown image path, which must reach the listener as one error
        // event.
        SpidFileDownloader.newDownload(backend.getRootUrl() + "img/inconnue.png", new File(second.getParent(), "x.png"), missing);
        assertEquals("error", missing.next());
    }

    /** A file above 42 MB reports its progress up to its end. */
    @Test
    public void largeDownloadReportsProgressToItsEnd() throws Exception {
        // 45,000,000 bytes exceeds 42 MB whether counted as 42,000,000 or 42 × 1,048,576 =
        // 44,040,192 bytes.
        final int size = 45000000;
        // The interceptor answers every call with a 200 and a zero-filled body of that size, so
        // the loopback URL is never contacted; this newDownload overload takes the client to use.
        OkHttpClient server = new OkHttpClient.Builder().addInterceptor(chain -> new Response.Builder()
                .request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .header("content-length", String.valueOf(size)).body(ResponseBody.create(null, new byte[size])).build()).build();
        File target = new File(EIApplication.getApplication().getCacheDir(), "grand.bin");
        Recorder recorder = new Recorder();
        SpidFileDownloader.newDownload("http://127.0.0.1/grand.bin", target, server, recorder);
        assertEquals("start " + size, recorder.next());
        assertEquals("finished grand.bin", recorder.next());
        assertEquals(size, recorder.lastPosition);
        // Deleted so the 45 MB file does not stay in the cache directory.
        target.delete();
    }
}
