/*
 * Turns a millisecond count into a clock string, dropping any fraction of a second.
 */
package com.CyleRia.OumKalthoum;

/**
 * Formats a time in milliseconds as "m:ss", or "h:mm:ss" from one hour on.
 */
final class TimeFormatter {
    private TimeFormatter() {
    }

    static String format(int millisecs) {
        // Negative input counts as zero. For example, 3,725,000 ms gives 3725 s, which is 1 hour,
        // 2 minutes and 5 seconds, or "1:02:05".
        int seconds = Math.max(millisecs, 0) / 1000;
        int hours = seconds / 3600;
        int minutes = (seconds / 60) % 60;
        seconds %= 60;
        return hours > 0 ? String.format("%d:%02d:%02d", hours, minutes, seconds)
                : String.format("%d:%02d", minutes, seconds);
    }
}
