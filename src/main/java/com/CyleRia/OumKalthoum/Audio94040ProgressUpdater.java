/*
 * Self-rescheduling refresh loop for Audio94040. Each run reads the service position, writes it to
 * the seek bar and the current-time label, then posts itself again on the seek bar one second
 * later while the service reports playing.
 */
package com.CyleRia.OumKalthoum;

/**
 * Refreshes the seek bar each second while playing; it stops rescheduling once playback stops.
 */
final class Audio94040ProgressUpdater implements Runnable {
    final Audio94040 audio;

    Audio94040ProgressUpdater(Audio94040 audio2) {
        this.audio = audio2;
    }

    @Override
    public final void run() {
        int position;

        // A null service or seek bar ends the loop without rescheduling, so some other call must
        // post the updater again once both exist.
        if (this.audio.audioService != null) {
            if (this.audio.seekBar != null) {
                position = this.audio.audioService.getCurrentPosition();
                // -1 means no position is known; the bar still gets -1 but the label shows "0:00"
                // instead of a formatted time.
                if (position != -1) {
                    this.audio.seekBar.setProgress(position);
                    // The label and the bar use the same position value, so the bar's max must be
                    // set in the same unit that getCurrentPosition returns.
                    this.audio.setCurrentTimeText(TimeFormatter.format(position));
                } else {
                    this.audio.seekBar.setProgress(position);
                    this.audio.setCurrentTimeText("0:00");
                }
                if (this.audio.audioService.isPlaying()) {
                    // Posting on the seek bar ties the loop to the view, so it only repeats while
                    // isPlaying is true.
                    this.audio.seekBar.postDelayed(this.audio.progressUpdater, 1000);
                }
            }
        }
    }
}
