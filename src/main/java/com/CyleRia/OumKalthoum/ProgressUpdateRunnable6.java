package com.CyleRia.OumKalthoum;

/**
 * Refreshes the progress bar and time label, reposting itself every second while playing.
 */
final class ProgressUpdateRunnable6 implements Runnable {
    final Audio95494 activity;

    ProgressUpdateRunnable6(Audio95494 activity) {
        this.activity = activity;
    }

    public final void run() {
        if (this.activity.audioService == null) {
            return;
        }
        // Without a progress bar the view is rebuilt instead and the loop stops.
        if (this.activity.progressBar == null) {
            Audio95494.updatePlayerView();
            return;
        }
        int i = this.activity.audioService.getPosition();
        // A position of -1 means no position is known, so the label shows 0:00.
        if (i != -1) {
            this.activity.progressBar.setProgress(i);
            this.activity.setTimeText(Audio95494.formatTime(i));
        } else {
            this.activity.progressBar.setProgress(i);
            this.activity.setTimeText("0:00");
        }
        // The loop ends when playback stops; something else must post it again to restart.
        if (this.activity.audioService.isPlaying()) {
            this.activity.progressBar.postDelayed(this.activity.progressUpdater, 1000L);
        }
    }
}
