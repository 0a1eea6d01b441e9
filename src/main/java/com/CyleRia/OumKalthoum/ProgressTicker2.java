/*
 * Drives a fixed-period repeat on the main looper through one inner Runnable that reposts itself
 * after each run.
 */
package com.CyleRia.OumKalthoum;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a runnable on the main thread at once and then every PERIOD_MS milliseconds, until
 * stopped. The activities use it to blink the current time while playback is paused.
 */
final class ProgressTicker2 {
    static final long PERIOD_MS = 500L;

    /**
     * Bound to the main looper, so the task runs on the main thread whichever thread calls start.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable task;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            task.run();
            // Reposts after the task has run, so each period is measured from the end of the
            // previous run.
            handler.postDelayed(this, PERIOD_MS);
        }
    };

    ProgressTicker2(Runnable task) {
        this.task = task;
    }

    void start() {
        // Removing first means a second start restarts the loop instead of running two loops side
        // by side.
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    void stop() {
        handler.removeCallbacks(tick);
    }
}
