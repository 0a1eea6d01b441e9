/*
 * Copies the service's playback position into the seek bar and the current-time text, then reposts
 * activity.seekBarUpdater one second later while playing, so the refresh repeats until playback
 * stops or the service or seek bar is null.
 */
package com.CyleRia.OumKalthoum;

final class ProgressUpdateTaskLegacy implements Runnable {
    final Audio95489 activity;

    ProgressUpdateTaskLegacy(final Audio95489 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                final int position = activity.audioService.getCurrentPosition();
                // A position of -1 is shown as 0:00 rather than formatted.
                if (position != -1) {
                    activity.seekBar.setProgress(position);
                    activity.setTimeCurrent(TimeFormatter.format(position));
                } else {
                    activity.seekBar.setProgress(position);
                    activity.setTimeCurrent("0:00");
                }

                if (activity.audioService.isPlaying()) {
                    activity.seekBar.postDelayed(activity.seekBarUpdater, 1000L);
                }
            }
        }
    }
}
