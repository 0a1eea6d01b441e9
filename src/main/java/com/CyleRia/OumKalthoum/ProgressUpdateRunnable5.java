/*
 * Copies the service's playback position into the seek bar and time label, then reposts the
 * activity's seekUpdater after 1000 ms while the service reports playing, so updates stop on their
 * own when playback stops.
 */
package com.CyleRia.OumKalthoum;

final class ProgressUpdateRunnable5 implements Runnable {
    final Audio95493 activity;

    ProgressUpdateRunnable5(Audio95493 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (this.activity.audioService != null) {
            if (this.activity.seekBar != null) {
                int playerPosition = this.activity.audioService.getCurrentPosition();
                // A position of -1 still goes to the seek bar, but the label shows 0:00.
                if (playerPosition != -1) {
                    this.activity.seekBar.setProgress(playerPosition);
                    this.activity.setCurrentTimeText(TimeFormatter.format(playerPosition));
                } else {
                    this.activity.seekBar.setProgress(playerPosition);
                    this.activity.setCurrentTimeText("0:00");
                }
                if (this.activity.audioService.isPlaying()) {
                    this.activity.seekBar.postDelayed(this.activity.seekUpdater, 1000);
                }
            }
        }
    }
}
