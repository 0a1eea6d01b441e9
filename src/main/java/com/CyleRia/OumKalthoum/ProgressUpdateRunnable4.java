/*
 * Syncs Audio95487's seek bar and time label with the service position. While playback continues
 * it repeats once a second.
 */
package com.CyleRia.OumKalthoum;

final class ProgressUpdateRunnable4 implements Runnable {
    final Audio95487 audio;

    ProgressUpdateRunnable4(Audio95487 audio) {
        this.audio = audio;
    }

    public final void run() {
        if (this.audio.audioService != null) {
            if (this.audio.seekBar != null) {
                int position = this.audio.audioService.getCurrentPosition();
                // A position of -1 still goes to the seek bar, but the label shows 0:00 instead of
                // a formatted -1.
                if (position != -1) {
                    this.audio.seekBar.setProgress(position);
                    this.audio.setCurrentTime(Audio95487.formatTime(position));
                } else {
                    this.audio.seekBar.setProgress(position);
                    this.audio.setCurrentTime("0:00");
                }
                // progressRunnable is posted again after 1000 ms only while playing, so the
                // updates stop once playback stops.
                if (this.audio.audioService.isPlaying()) {
                    this.audio.seekBar.postDelayed(this.audio.progressRunnable, 1000);
                }
            }
        }
    }
}
