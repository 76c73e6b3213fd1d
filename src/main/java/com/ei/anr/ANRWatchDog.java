package com.ei.anr;

import android.os.Handler;
import android.os.Looper;

/**
 * Thread watching the main thread: every {@link #ANR_TIMEOUT} ms it posts a tick to the main
 * thread, and reports an {@link ANRError} to its listener when the tick has not run in time. An
 * ANR is reported once, the watch goes on when the main thread responds again.
 */
public class ANRWatchDog extends Thread {

    /**
     * Listener of the ANRs.
     */
    public interface ANRListener {
        /**
         * Called on the watchdog thread when the main thread has been blocked for the timeout.
         * @param error the error holding the stack trace of the main thread
         */
        void onAppNotResponding(ANRError error);
    }

    /** time the main thread may stay blocked, in ms */
    private static final int ANR_TIMEOUT = 5000;

    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    private ANRListener anrListener = null;

    /**
     * volatile because ticker writes it on the main thread and run() reads it on the watchdog
     * thread.
     */
    private volatile int tick = 0;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            // Wraps to 0 instead of overflowing. Only a change of value matters.
            tick = (tick + 1) % Integer.MAX_VALUE;
        }
    };

    public ANRWatchDog() {
        super("|ANR-WatchDog|");
        // A daemon thread never keeps the process alive.
        setDaemon(true);
    }

    /**
     * @param listener the listener to call on an ANR
     * @return this watchdog, to be started
     */
    public ANRWatchDog setANRListener(ANRListener listener) {
        this.anrListener = listener;
        return this;
    }

    @Override
    public void run() {
        boolean reported = false;
        while (!isInterrupted()) {
            // Read before posting, so a tick that runs during the sleep shows up as a change.
            int lastTick = tick;
            uiHandler.post(ticker);
            try {
                Thread.sleep(ANR_TIMEOUT);
            } catch (InterruptedException e) {
                // Interruption during the sleep ends the watch.
                return;
            }

            // Unchanged tick: the posted runnable did not run within ANR_TIMEOUT.
            if (tick == lastTick) {
                if (!reported && anrListener != null) {
                    anrListener.onAppNotResponding(new ANRError());
                }
                // Stays true while the block lasts, so one report is made per block. The next
                // change resets it.
                reported = true;
            } else {
                reported = false;
            }
        }
    }
}
