/*
 * Each tick runs the runnable and then posts itself again, so the period is 500 ms plus the time
 * the runnable takes.
 */
package com.mivorio.dev681525.app699444;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a runnable on the main thread every half second from start() until stop().
 */
final class RepeatingTimer {

    private static final long INTERVAL_MILLIS = 500;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick;
    private boolean running;

    RepeatingTimer(final Runnable runnable) {
        tick = new Runnable() {
            @Override
            public void run() {
                runnable.run();
                handler.postDelayed(this, INTERVAL_MILLIS);
            }
        };
    }

    /** Starting a running timer changes nothing. */
    void start() {
        if (!running) {
            running = true;
            // The first run comes one interval after start, not at once; the running flag keeps a
            // second start from posting a second loop.
            handler.postDelayed(tick, INTERVAL_MILLIS);
        }
    }

    void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }
}
