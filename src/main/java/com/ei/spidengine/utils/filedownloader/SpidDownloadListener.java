package com.ei.spidengine.utils.filedownloader;

import java.io.File;

/**
 * Interface to allow any object to be notified on the file download progress.
 */
public interface SpidDownloadListener {
        /**
         * Call when the downloaded has start, precise the estimated size of the file
         * 
         * @param estimatedSize estimated size of the file to download
         */
        public void onDownloadStart (int estimatedSize);
        
        /**
         * Call during the download several time to allow progressbar refresh
         * 
         * @param streamPosition current position in the Stream
         * @param estimatedSize estimated size of the file to download
         */
        public void onDownloadProgress (long streamPosition, long estimatedSize);
        
        /**
         * Call when the download is interrupted before finished and before error
         */
        public void onDownloadInterrupted ();

        /**
         * Call when the downloade has finished, to open/decompress the file
         * 
         * @param downloadedFile reference to the donloaded file
         */
        public void onDownloadFinished (File downloadedFile);
        
        /**
         * Call when an error occured during the download
         * 
         * @param t cause of the whole failure
         */
        public void onDownloadError (Throwable t);
}
