package com.ei.spidengine.utils.filedownloader;

import android.util.SparseArray;

import com.ei.spidengine.SpidApplication;
import com.ei.utils.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Allow to download a file from its url into a given file.<br>
 * Note: to stop the download, simply call cancel() method which will send a interruption to the downloaded. Make sure
 * that the downloaded stops gracefully and do not interfer with a new default to launch.
 */
public class SpidFileDownloader {
        /**
         * Bytes read from the network per loop pass.
         */
        private static final int NETWORK_BUFFER_SIZE = 1024;
        /**
         * Progress callbacks fire at most this many times per download, once each time another
         * fiftieth of maxSize is crossed.
         */
        private static final int UPDATE_PROGRESS_FREQUENCY = 50;

        /**
         * All live downloaders by key; entries stay until freeDownloader is called, even after the
         * download ends.
         */
        private static final SparseArray<SpidFileDownloader> downloadList = 
                        new SparseArray<SpidFileDownloader>();
        /**
         * Keys grow from 1 and are never reused; Math.max keeps them at 1 or above, so 0 is never
         * a valid key.
         */
        public static int lastUsedKey = 0;
        
        private enum State {NOT_STARTED, STARTED, ERROR, INTERRUPTED, FINISHED};
        // internal data
        private final OkHttpClient client;
        private String url;
        private File file;
        private State state = State.NOT_STARTED;
        /**
         * -1 means the server gave no usable content-length.
         */
        private int maxSize = -1;
        private int currentProgress = 0;
        private Throwable error = null;
        private Thread thread;
        
        private SpidDownloadListener listener;

        /**
         * Create a downloader for the argument url and file.
         * 
         * @param url
         * @param file
         */
        private SpidFileDownloader (String url, File file, OkHttpClient client, SpidDownloadListener listener) {
                this.url = url;
                this.file = file;
                this.client = client;
                this.listener = listener;
        }
        
        /**
         * Create a downloder for the given url and starts the download.
         * 
         * @param url
         * @param destinationFile
         * @param listener
         * @return key of the new downloader
         */
        public static synchronized int newDownload (
                        final String url,
                        final File destinationFile,
                        final SpidDownloadListener listener) {
                // Uses the application's shared OkHttpClient.
                return newDownload (url, destinationFile, SpidApplication.getSpidApplication().getOkHttpClient(), listener);
        }
        
        /**
         * Create a downloder for the given url and starts the download.
         * 
         * @param url
         * @param destinationFile
         * @param listener
         * @return key of the new downloader
         */
        public static synchronized int newDownload (
                        final String url,
                        final File destinationFile,
                        final OkHttpClient client,
                        final SpidDownloadListener listener) {
                
                final SpidFileDownloader newDownloader = new SpidFileDownloader(url, destinationFile, client, listener);
                // Key creation and registration run inside the synchronized method so two callers
                // never get the same key.
                final int key = Math.max(1, lastUsedKey + 1);
                lastUsedKey = key;
                downloadList.put(key, newDownloader);
                Log.i("[SpidFileDownloader] newDownload for key: " + key);

                // The downloader is registered before its thread starts, so the returned key can
                // be used at once for cancel or setListener.
                newDownloader.start();
                return key;
        }
        
        /**
         * Retrieve the downloader associated to a key
         * @param key
         * @return the downloader, or null if none
         */
        private static SpidFileDownloader retrieveDownloader (int key) {
                return downloadList.get(key);
        }
        
        /**
         * Free a SpidFileDownloader associated to the given key. If the downloader was still started, call cancel as well as stop it
         * 
         * @param referenceKey
         */
        public static void freeDownloader (int referenceKey) {
                Log.i("[SpidFileDownloader] freeDownloader for key: " + referenceKey);
                // Unknown or already freed keys are ignored.
                SpidFileDownloader downloader = downloadList.get(referenceKey);
                if (downloader == null) {
                        return;
                }
                // Cancel comes before removal because cancel looks the downloader up by key.
                cancel(referenceKey);
                downloadList.delete(referenceKey);
        }
        
        /**
         * Starts the downloader into background<br>
         * <b>Warning : this method is asynchron</b>
         */
        private void start () {
                // Each downloader runs once; a second start throws.
                if (state != State.NOT_STARTED) {
                        throw new IllegalStateException("Download is already started");
                }
                thread = new Thread(new Runnable() {
                        @Override
                        public void run () {
                                startDownload();
                        }
                });
                thread.start();
        }
        
        /**
         * Set the object to notify when download is running
         * 
         * @param downloadListener Object to notify, if null cancel previous set listener, if any
         */
        public static void setListener (int referenceKey, SpidDownloadListener downloadListener) {
                // setListener is not synchronized with the download thread, so the state replayed
                // below may change right after it is read.
                SpidFileDownloader downloader = retrieveDownloader(referenceKey);
                if (downloader == null) {
                        return;
                }
                downloader.listener = downloadListener;
                if (downloadListener == null) {
                        return;
                }
                // Replays the current state to a listener attached late, so it still learns of an
                // end that already happened.
                switch (downloader.state) {
                case ERROR: {
                        downloadListener.onDownloadError(downloader.error);
                        break;
                }
                case INTERRUPTED: {
                        downloadListener.onDownloadInterrupted();
                        break;
                }
                case FINISHED: {
                        downloadListener.onDownloadFinished(downloader.file);
                        break;
                }
                case STARTED : {
                        // With a known size, the progress so far is sent; otherwise only the start
                        // event, with -1.
                        if (downloader.maxSize > 0) {
                                downloadListener.onDownloadProgress(downloader.currentProgress, downloader.maxSize);
                        }
                        else {
                                downloadListener.onDownloadStart(downloader.maxSize);
                        }
                        break;
                }
                default : {
                        break;
                }
                }
        }

        /**
         * Send an interruption that the thread should catch to exit gracefully.
         * 
         * @param referenceKey 
         */
        public static void cancel (int referenceKey) {
                Log.i("[SpidFileDownloader] cancel for key: " + referenceKey);
                SpidFileDownloader downloader = retrieveDownloader(referenceKey);
                if (downloader == null) {
                        return;
                }
                // Only sets the interrupt flag; the read loop checks it between reads, so a
                // blocked read still finishes first.
                downloader.thread.interrupt();
        }

        // Downloading part.
        
        private void startDownload () {
                BufferedInputStream httpInputStream = null;
                FileOutputStream fileStream = null;
                Call request = null;
                
                try {
                        Request.Builder requestBuilder = new Request.Builder()
                                .url(url);

                        Request requestObj = requestBuilder.build();
                        request = client.newCall(requestObj);

                        // Blocking call on the background thread; network failures land in the
                        // catch below as an error.
                        Response response = request.execute();

                        if (!response.isSuccessful()) {
                                Log.e("[SpidFileDownloader] Connection error: " + response);

                                state = State.ERROR;

                                error = new IOException("http response code is not 200: " + response);

                                SpidDownloadListener currentListener = listener;
                                if (currentListener != null) currentListener.onDownloadError(error);

                                return;
                        }

                        // STARTED is set only after a successful response, so a failed response
                        // never shows as started.
                        state = State.STARTED;

                        try {
                                // A missing header makes Integer.valueOf throw, which is caught
                                // and leaves the size unknown.
                                this.maxSize = Integer.valueOf(response.header("content-length"));
                                Log.v("[SpidFileDownloader] Filesize given by server: " + maxSize);
                        }
                        catch (Exception ex) {
                                Log.v("[SpidFileDownloader] Unable to retrieve filesize from server");
                                this.maxSize = -1;
                        }

                        // The listener is read once per call, as setListener may clear it
                        // meanwhile from another thread.
                        SpidDownloadListener currentListener = listener;
                        if (currentListener != null) currentListener.onDownloadStart(maxSize);

                        httpInputStream = new BufferedInputStream(response.body().byteStream());
                        fileStream = new FileOutputStream(this.file);

                        currentProgress = 0;
                        int num = 0;
                        long last_progress = 0;
                        byte[] buffer = new byte[NETWORK_BUFFER_SIZE];

                        // Thread.interrupted clears the flag as it checks, so the interrupt is
                        // consumed here.
                        while (!Thread.interrupted() && (num = httpInputStream.read(buffer)) != -1) {
                                currentProgress += num;
                                fileStream.write(buffer, 0, num);
                                
                                // The step is currentProgress * 50 / maxSize; with maxSize 1000,
                                // progress 40 gives step 2, and a callback fires only when the
                                // step grows. The product is taken in long, so it does not
                                // overflow on files above roughly 42 MB.
                                currentListener = listener;
                                if (currentListener != null && last_progress < (currentProgress * (long) UPDATE_PROGRESS_FREQUENCY / maxSize) ) {
                                        currentListener.onDownloadProgress(currentProgress, maxSize);
                                        last_progress = currentProgress * (long) UPDATE_PROGRESS_FREQUENCY / maxSize;
                                }
                        }

                        // Only an interrupt leaves the loop with num not -1, because end of stream
                        // sets num to -1.
                        if ( num != -1 ) {
                                Log.i("[SpidFileDownloader] Download interrupted");
                                state = State.INTERRUPTED;
                                // Stops the HTTP call so the connection is not kept open after the
                                // interrupt.
                                request.cancel();
                                currentListener = listener;
                                if (currentListener != null) currentListener.onDownloadInterrupted();
                        }
                        else {
                                Log.i("[SpidFileDownloader] Download complete");
                                state = State.FINISHED;
                                currentListener = listener;
                                if (currentListener != null) currentListener.onDownloadFinished(this.file);
                        }
                }
                catch ( Exception ex ) {
                        Log.e("[SpidFileDownloader] Exception occured: " + ex.getMessage());

                        error = ex;
                        state = State.ERROR;

                        SpidDownloadListener currentListener = listener;
                        if (currentListener != null) currentListener.onDownloadError(ex);
                }
                finally {
                        // Close failures are ignored so cleanup always reaches the call cancel.
                        try { if (httpInputStream != null) httpInputStream.close(); } catch (IOException ioe) {}
                        try { if (fileStream != null)      fileStream.close();      } catch (IOException ioe) {}
                        if (request != null) request.cancel();
                }
        }

}
