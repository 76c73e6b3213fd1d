package com.ei.utils;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * 
 * The class <b>EIFileFetcher</b> to fetch files from an url
 *
 *
 */
@Deprecated
public class EIFileFetcher extends AsyncTask<URL,Integer,Integer> {

    /** The URL to fetch */
    public URL urlToFetch = null;
    /** The filename */
    protected String fileName = null;
    /** boolean to check for error */
    private boolean error = false;
    /** The listener which fire the callback */
    private FileFetcherListener listener = null;
    /** The application context */
    private final Context context;
    /** The outputFileName */
    private String outputFileName;

    /**
     * Instantiates a new EI file fetcher.
     * @param context the context to get object as File, Resources etc ...
     * @param listener the listener
     */
    public EIFileFetcher(Context context, FileFetcherListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Set the URI/URL to fetch and return the URL object.
     *
     * @param str the url to fetch
     * @return the URL object
     * @throws MalformedURLException the malformed url exception
     */
    public URL setUriToFetch(String str) throws MalformedURLException {
        // The URL is built first, so a malformed string throws before fileName changes.
        urlToFetch = new URL(str);
        //Parse filename in url string
        final Uri fullUri = Uri.parse(str);
        // The saved file is named after the last path segment, so a URL ending in /docs/report.pdf
        // is saved as report.pdf.
        fileName = fullUri.getLastPathSegment(); // last segment of the url path
        return urlToFetch;
    }

    @Override
    protected Integer doInBackground(URL... params) {

        // Only the first URL is used. The output name still comes from setUriToFetch, so that call
        // must come before execute.
        URL url = params[0];
        try {
            URLConnection connection = url.openConnection();
            connection.connect();
            // download the file
            InputStream input = new BufferedInputStream(url.openStream());
            OutputStream output;
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) { // check is SDcard avaible
                final File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                final File outputFile = new File(downloadDir, this.fileName);
                // A name whose canonical path leaves the download directory, for example one
                // containing "..", is refused. Nothing is written and the error callback fires.
                if (!outputFile.getCanonicalPath().startsWith(downloadDir.getCanonicalPath() + File.separator)) {
                    input.close();
                    throw new IOException("Invalid file name: " + this.fileName);
                }
                outputFileName = outputFile.getAbsolutePath();
                output = new FileOutputStream(outputFileName);
            } else {
                // open internal storage
                output = this.context.openFileOutput(this.fileName, Context.MODE_PRIVATE);
                // This is the path of the private file just opened, so the listener receives a
                // path it can read back.
                outputFileName = this.context.getFilesDir() + "/" + this.fileName;
            }

            byte[] data = new byte[1024];
            int count = 0;

            // The copy runs in 1024-byte chunks until read returns -1 at end of stream.
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
            }

            output.flush();
            output.close();
            input.close();
        } catch (FileNotFoundException e) {
            Log.e(e.toString());
            this.error = true;
        } catch (IOException e) {
            Log.e(e.toString());
            this.error = true;
        }

        // The result is always null. Success or failure reaches onPostExecute only through the
        // error flag.
        return null;
    }

    @Override
    protected void onPostExecute(Integer result) {
        // Both callbacks run here, on the main thread, so a listener may update the UI.
        if (!error) {
            this.listener.onFileFetched(outputFileName);
        } else {
            this.listener.onFileFetchError();
        }
    }

    /**
     * The Interface FileFetcherListener.
     */
    public interface FileFetcherListener {
        
        /**
         * Call when the file is fetched.
         * @param path the path of the fetched file
         */
        void onFileFetched(String path);
        
        /**
         * On file fetch error.
         */
        void onFileFetchError();
    }

}
