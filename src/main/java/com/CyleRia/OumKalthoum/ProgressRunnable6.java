/*
 * Refreshes Audio94054's seek bar and current-time label from the bound service, then schedules
 * the next refresh one second later while playback continues, so pausing ends the loop.
 */
package com.CyleRia.OumKalthoum;

/**
 * Shows Audio94054's play position and reposts itself every second while playing.
 */
final class ProgressRunnable6 implements Runnable {
    final Audio94054 activity;

    ProgressRunnable6(Audio94054 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // With no service or no seek bar, nothing is shown and nothing is reposted, so the loop
        // stops.
        if (activity.audioService != null && activity.seekBar != null) {
            int position = activity.audioService.getCurrentPosition();
            // -1 means no known position; the label then shows zero.
            if (position != -1) {
                activity.seekBar.setProgress(position);
                activity.setTimeCurrent(TimeFormatter.format(position));
            } else {
                activity.seekBar.setProgress(0);
                activity.setTimeCurrent("0:00");
            }
            if (activity.audioService.isPlaying()) {
                // Reposts activity.progressUpdater rather than this object, so the loop goes on
                // only while that field refers to this runnable.
                activity.seekBar.postDelayed(activity.progressUpdater, 1000);
            }
        }
    }
}
