package com.ei.anr;

import android.os.Looper;

/**
 * Error reported when the main thread does not respond. Its stack trace is the one of the main
 * thread at the time of the report, which shows where the main thread is blocked.
 */
public class ANRError extends Error {

    private static final long serialVersionUID = 1L;

    /**
     * Builds the error with the current stack trace of the main thread.
     */
    public ANRError() {
        super("Application Not Responding");
        // The trace of the thread building the error is replaced with the main thread's, the one
        // that is blocked.
        setStackTrace(Looper.getMainLooper().getThread().getStackTrace());
    }
}
