/*
 * Copies the service's playback position into the seek bar and the time label, then posts
 * positionUpdater again one second later while the service is playing.
 */
package com.CyleRia.OumKalthoum;

final class ProgressUpdateRunnable14 implements Runnable {
    final Audio95416 activity;

    ProgressUpdateRunnable14(Audio95416 audio95416) {
        this.activity = audio95416;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.activity.audioService != null) {
            if (this.activity.seekBar != null) {
                int currentPosition = this.activity.audioService.getCurrentPosition();
                // A position of -1 is still written to the seek bar, but the label shows "0:00"
                // instead of a formatted -1.
                if (currentPosition != -1) {
                    this.activity.seekBar.setProgress(currentPosition);
                    this.activity.setTimeCurrent(Audio95416.formatTime(currentPosition));
                } else {
                    this.activity.seekBar.setProgress(currentPosition);
                    this.activity.setTimeCurrent("0:00");
                }
                // Once playback stops, the chain ends, so positionUpdater has to be posted again
                // to resume updates.
                if (this.activity.audioService.isPlaying()) {
                    this.activity.seekBar.postDelayed(this.activity.positionUpdater, 1000);
                    return;
                }
                return;
            }
        }
    }
}
