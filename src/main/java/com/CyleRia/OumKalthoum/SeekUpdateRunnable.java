/*
 * Keeps Audio95499's seek bar and elapsed-time label following the bound service, formatting with
 * Audio95499.formatTime rather than TimeFormatter. Each run reads the position once and reposts
 * owner.seekUpdater after one second, but only while the service reports playing.
 */
package com.CyleRia.OumKalthoum;

/** Updates the SeekBar position and elapsed time label, repeating every second while playing. */
final class SeekUpdateRunnable implements Runnable {
    final Audio95499 owner;

    SeekUpdateRunnable(Audio95499 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // With no bound service nothing is updated and the one-second loop ends.
        if (owner.audioService == null) {
            return;
        }
        // A missing seek bar skips both the update and the repost, so the loop also ends here.
        if (owner.seekBar != null) {
            // Read once, so the bar and the label show the same value.
            int currentPosition = owner.audioService.getCurrentPosition();
            // -1 shows "0:00" instead of a formatted time.
            if (currentPosition != -1) {
                owner.seekBar.setProgress(currentPosition);
                owner.setTimeCurrent(Audio95499.formatTime(currentPosition));
            } else {
                owner.seekBar.setProgress(currentPosition);
                owner.setTimeCurrent("0:00");
            }
            // Posts the next tick only while playing, so pausing or stopping ends the loop.
            if (owner.audioService.isPlaying()) {
                // Posts owner.seekUpdater, so the loop goes on only while that field holds this
                // runnable.
                owner.seekBar.postDelayed(owner.seekUpdater, 1000L);
            }
        }
    }
}
