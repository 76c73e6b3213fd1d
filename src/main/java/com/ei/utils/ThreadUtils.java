package com.ei.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Helpers about the main (UI) thread.
 */
public class ThreadUtils {

    /**
     * @return true if the calling thread is the main thread
     */
    public static boolean isMainThread() {
        // A thread without a looper has null here, so it counts as not the main thread.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Post the runnable on the main thread. It is always posted, even from the main thread, so it
     * runs after the current work of the main thread.
     * @param runnable the code to run on the main thread
     */
    public static void runOnUiThread(Runnable runnable) {
        // A new Handler is made on each call, so the post cannot be cancelled afterwards.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
