/*
 * Refreshes the activity's seek bar and current-time label from the service position. While
 * playback continues it schedules the activity's update runnable again one second later, so the
 * loop ends by itself once the service stops playing.
 */
package com.CyleRia.OumKalthoum;

/**
 * Updates Audio95480's seek bar and time label, and posts itself again every second while playing.
 */
final class Audio95480SeekUpdateRunnable implements Runnable {
    final Audio95480 activity;

    Audio95480SeekUpdateRunnable(Audio95480 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // With no bound service or a cleared seek bar nothing is updated and nothing is
        // rescheduled.
        if (activity.audioService != null && activity.seekBar != null) {
            int position = activity.audioService.getCurrentPosition();
            // -1 shows "0:00" instead of a formatted time.
            activity.seekBar.setProgress(position);
            activity.setCurrentTime(position != -1 ? TimeFormatter.format(position) : "0:00");
            if (activity.audioService.isPlaying()) {
                // This posts activity.seekUpdateRunnable, not this object.
                activity.seekBar.postDelayed(activity.seekUpdateRunnable, 1000L);
            }
        }
    }
}
