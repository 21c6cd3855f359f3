/*
 * Formats a millisecond count as minutes and seconds.
 */
package com.mivorio.dev681525.app699444;

import java.util.Locale;

/**
 * Formats player times.
 */
final class TimeFormatter {

    private TimeFormatter() {
    }

    /** Milliseconds as m:ss; 0 gives 0:00. */
    static String format(int millis) {
        // Negatives clamp to 0, leftover milliseconds are dropped and minutes are not capped, so
        // 3725000 gives 62:05.
        int seconds = Math.max(millis, 0) / 1000;
        return String.format(Locale.ROOT, "%d:%02d", seconds / 60, seconds % 60);
    }
}
