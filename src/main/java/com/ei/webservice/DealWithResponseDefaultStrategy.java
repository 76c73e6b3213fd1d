/*
 * Chooses and runs how a finished HTTP response is consumed. getStrategy looks at the response's
 * Content-Type and returns FILE_DOWNLOAD for the supported file types (only application/pdf) and
 * LEGACY for everything else. LEGACY wraps the body as a SAX InputSource with a resolved encoding
 * and hands it to the web service's parser. FILE_DOWNLOAD streams the body into a file under the
 * app's files directory, posting start, progress and finish callbacks to the UI thread when the
 * listener is a WebServiceDownloadListener. Both report the outcome through serviceFinished, whose
 * argument is true on failure.
 */
package com.ei.webservice;

import com.ei.EIApplication;
import com.ei.utils.Log;
import com.ei.utils.ThreadUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.Response;

import org.xml.sax.InputSource;

enum DealWithResponseDefaultStrategy implements DealWithResponseStrategyInterface {

    /**
     * Strategy that parses the response socket as a xml object, this is the old standard read
     */
    LEGACY {
        @Override
        public void onResponse(WebService ws, Call call, Response response) {
            // The body stream is handed to the parser unread, so the encoding must be set on the
            // InputSource before parseResponse reads it.
            final InputSource input = new InputSource(new BufferedInputStream(response.body().byteStream()));

            // Encoding precedence: the web service's own setting, then the charset from the
            // response Content-Type, then UTF-8.
            if (ws.getEncoding() != null) {
                input.setEncoding(ws.getEncoding());
            } else {
                if (response.body().contentType() != null && response.body().contentType().charset() != null) {
                    input.setEncoding(response.body().contentType().charset().name());
                } else {
                    // fallback to UTF-8 if we do not get a content type back from server!
                    input.setEncoding("UTF-8");
                }
            }

            // Failure is reported only when the service is still connected and parsing returns
            // false; for a disconnected service the short-circuit skips parseResponse and the call
            // finishes as a success.
            ws.serviceFinished(!ws.isDisconnected() && !ws.parseResponse(input));
        }

    },
    //Strategy reading file data such as pdf, inbox file type is parsed
    FILE_DOWNLOAD {
        // Bytes read per loop pass when copying the body to the file.
        private static final int NETWORK_BUFFER_SIZE = 1024;
        // Progress is counted in steps of one fiftieth of the file size, so the listener gets at
        // most about 50 progress callbacks however many chunks arrive.
        private static final int UPDATE_PROGRESS_FREQUENCY = 50;

        @Override
        public void onResponse(final WebService ws, final Call call, final Response response) throws Exception {
            boolean isDownloadFailure = false;

            final WebServiceDownloadListener wsListener;
            // Only a WebServiceDownloadListener receives download callbacks; with any other
            // listener the file is still written but nothing is posted to the UI thread.
            if (ws.getWsListener() instanceof WebServiceDownloadListener) {
                wsListener = (WebServiceDownloadListener) ws.getWsListener();
            } else {
                wsListener = null;
            }

            // Read the http response
            int filesize = 0;
            final String mimeType;

            try {
                // Keeps the media type without parameters, e.g. "application/pdf; charset=x"
                // becomes "application/pdf". A missing header leaves contentType null, indexOf
                // throws, and the catch cancels the call, reports failure and rethrows.
                String contentType = response.header("Content-Type");
                int separatorIndex = contentType.indexOf(";");
                if (separatorIndex > 0) {
                    contentType = contentType.substring(0, separatorIndex);
                }
                mimeType = contentType;
            } catch (Exception exception) {
                call.cancel();
                Log.e("Exception occurred: " + exception.getMessage());
                ws.serviceFinished(true);
                throw exception;
            }

            // A missing or non-numeric Content-Length leaves filesize at -1. That value is passed
            // to onDownloadStart and makes the progress ratio negative, so no progress callbacks
            // fire.
            try {
                // Retrieve filesize from server
                filesize = Integer.valueOf(response.header("Content-Length"));
                Log.v("Filesize given by server: " + filesize);
            } catch (Exception exception) {
                Log.v("Unable to retrieve filesize from server");
                filesize = -1;
            }

            // Start actual download
            BufferedInputStream in = null;
            FileOutputStream fout = null;
            File file = null;

            try {
                // Without a Filename header the file gets a random name made of "temp" followed by
                // a UUID.
                String filename = response.header("Filename");
                if (filename == null || filename.isEmpty()) {
                    filename = "temp" + UUID.randomUUID();
                }

                // In certain cases, the filename may include a sub-url. We need to create the parent dirs before writing
                String basePath = EIApplication.getApplication().getFileDownloadedProviderPath();
                // Joins base path and filename with exactly one slash whichever way the base path
                // ends.
                String filepath = basePath;

                if (filepath.endsWith("/")) {
                    filepath += filename;
                } else {
                    filepath += "/" + filename;
                }

                // PDFs are given a .pdf ending when the server's name lacks it, so the saved file
                // carries the extension.
                if ("application/pdf".equals(mimeType)) {
                    if (!filepath.endsWith(".pdf")) {
                        filepath += ".pdf";
                    }
                }

                // Both paths are resolved under the app's internal files directory. Comparing
                // canonical forms, with a trailing separator on the base, rejects names whose ..
                // segments lead outside the base directory, and also a sibling directory that
                // merely shares the base name as a prefix.
                File baseDir = new File(EIApplication.getResourcesContext().getFilesDir(), basePath);
                file = new File(EIApplication.getResourcesContext().getFilesDir(), filepath);
                String baseCanonicalPath = baseDir.getCanonicalPath();
                if (!baseCanonicalPath.endsWith(File.separator)) {
                    baseCanonicalPath += File.separator;
                }
                if (!file.getCanonicalPath().startsWith(baseCanonicalPath)) {
                    throw new IOException("Invalid file name: " + filename);
                }
                // Creates the directories for filenames that contain sub-paths before the output
                // stream is opened.
                File parentDir = file.getParentFile();

                if (parentDir != null) {
                    parentDir.mkdirs();
                }

                // filesize is copied to a final local because the Runnable runs later on the UI
                // thread.
                if (wsListener != null) {
                    final int finalFilesize = filesize;
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            wsListener.onDownloadStart(ws, finalFilesize);
                        }
                    });
                }

                in = new BufferedInputStream(response.body().byteStream());
                fout = new FileOutputStream(file);

                final byte[] data = new byte[NETWORK_BUFFER_SIZE];
                int currentProgress = 0;
                int currentProgressDivider = 0;
                int bytesRead = 0;

                // Thread.interrupted clears the interrupt flag while checking it; the loop stops
                // either at end of stream, when bytesRead is -1, or once the thread has been
                // interrupted.
                while (!Thread.interrupted() && (bytesRead = in.read(data)) != -1) {
                    final int finalCurrentProgress = currentProgress + bytesRead;
                    fout.write(data, 0, bytesRead);

                    // With filesize 10240 and 1024-byte chunks, the first chunk gives
                    // 50*1024/10240 = 5, above the stored 0, so progress is posted and 5 is
                    // stored; each later chunk raises it by 5. The long cast keeps 50 times the
                    // byte count from overflowing an int on files above about 42 MB.
                    if (wsListener != null && currentProgressDivider < UPDATE_PROGRESS_FREQUENCY * (long) finalCurrentProgress / filesize) {
                        final int finalFileSize = filesize;
                        currentProgressDivider = (int) (UPDATE_PROGRESS_FREQUENCY * (long) finalCurrentProgress / filesize);

                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                wsListener.onDownloadProgress(ws, finalCurrentProgress, finalFileSize);
                            }
                        });
                    }

                    currentProgress = finalCurrentProgress;
                }

                // If the download was interrupted, delete the partial file and fail instead of reporting completion.
                if (bytesRead != -1) {
                    // bytesRead is -1 only after end of stream, so any other value here means the
                    // loop ended on an interrupt, including one before the first read while
                    // bytesRead is still 0.
                    Log.i("Download interrupted");
                    file.delete();
                    throw new InterruptedIOException("download thread interrupted");
                }

                Log.i("Download complete");
                // The stream is closed before onDownloadFinished is posted, so the listener
                // receives a fully written file; the second close in the finally block has no
                // effect on an already closed FileOutputStream.
                try {
                    fout.close();
                } catch (IOException exception) {
                    // Ignore exception as file stream is closing
                }

                if (wsListener != null) {
                    final File finalFile = file;
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            wsListener.onDownloadFinished(ws, finalFile, mimeType);
                        }
                    });
                }
            } catch (Exception exception) {
                // Any failure after the headers were read, including the interrupt and the
                // invalid-name check, cancels the call and marks the download failed before
                // rethrowing.
                call.cancel();
                isDownloadFailure = true;
                Log.e("Exception occurred: " + exception.getMessage());
                throw exception;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        // ignore, no reason to handle this
                    }
                }

                if (fout != null) {
                    try {
                        fout.close();
                    } catch (IOException e) {
                        // ignore, no reason to handle this
                    }
                }

                // Runs on success and failure alike after both streams are closed; together with
                // the earlier catch, serviceFinished is called exactly once per onResponse call.
                ws.serviceFinished(isDownloadFailure);
            }
        }
    };

    /**
     * Media types routed to FILE_DOWNLOAD; matching is exact and case-sensitive after parameters
     * are stripped.
     */
    private static final HashSet<String> SUPPORTED_FILE_TYPE =
            new HashSet<>(Arrays.asList(new String[] {
                    "application/pdf"
            }));

    static DealWithResponseDefaultStrategy getStrategy(Headers headers) {
        //Get strategy using header returned from webservice
        String contentType = headers.get("Content-Type");

        // A missing or empty Content-Type falls through to LEGACY.
        if (contentType != null && !contentType.isEmpty()) {
            int separatorIndex = contentType.indexOf(";");
            // The check separatorIndex > 0 leaves a value starting with ";" whole, and such a
            // value matches no supported type.
            if (separatorIndex > 0) {
                contentType = contentType.substring(0, separatorIndex);
            }

            if (SUPPORTED_FILE_TYPE.contains(contentType)) {
                return DealWithResponseDefaultStrategy.FILE_DOWNLOAD;
            }
        }

        return DealWithResponseDefaultStrategy.LEGACY;
    }
}
