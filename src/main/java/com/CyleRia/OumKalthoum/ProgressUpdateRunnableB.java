/*
 * One progress tick. It writes audioService's position to seekBar and the time label, then reposts
 * seekBarUpdater after 1000 ms while playing.
 */
package com.CyleRia.OumKalthoum;

final class ProgressUpdateRunnableB implements Runnable {
    final Audio95495 activity;

    ProgressUpdateRunnableB(Audio95495 activity) {
        this.activity = activity;
    }

    public final void run() {
        if (this.activity.audioService == null) {
            return;
        }
        // Without a progress bar the loop stops.
        if (this.activity.seekBar == null) {
            return;
        }
        int i = this.activity.audioService.getCurrentPosition();
        // For -1 the bar still gets the raw value, while the label reads 0:00.
        if (i != -1) {
            this.activity.seekBar.setProgress(i);
            this.activity.setCurrentTime(Audio95495.formatTime(i));
        } else {
            this.activity.seekBar.setProgress(i);
            this.activity.setCurrentTime("0:00");
        }
        // Once playback stops, the tick is not reposted, so the loop ends until seekBarUpdater is
        // posted again.
        if (this.activity.audioService.isPlaying()) {
            this.activity.seekBar.postDelayed(this.activity.seekBarUpdater, 1000L);
        }
    }
}
