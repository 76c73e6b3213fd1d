package com.ei.webservice;

import java.io.File;

/**
 * A {@link WebServiceListener} that also follows file downloads; the callbacks run on the UI thread.
 */
public interface WebServiceDownloadListener extends WebServiceListener {

    /**
     * Called before the first byte is read; fileSize is -1 when the server gives no Content-Length.
     */
    void onDownloadStart(WebService ws, int fileSize);

    /**
     * Called while the file is being written.
     */
    void onDownloadProgress(WebService ws, int downloadedBytes, int fileSize);

    /**
     * Called once the file is complete on disk.
     */
    void onDownloadFinished(WebService ws, File file, String mimeType);
}
